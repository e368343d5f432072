/*
 * Second registration step. It gathers optional profile details (education, foreign language, home
 * region, social post, landline, email and WeChat), writes them into the field map received from
 * the previous step, and forwards that map to RegisterStepThreeActivity. Education and language
 * come from list dialogs and the region from SelectAddressActivity's result. The other details
 * come from text fields, which are read only when Save and Next is pressed. When step three
 * reports success with RESULT_OK, this screen finishes with RESULT_OK too, so the result travels
 * back along the chain.
 */
package com.dralalia.quickanswerlawyer.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.bean.SerializableMap;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.adapter.ArrayAdapter;
import com.dralalia.xldutils.view.utils.ViewHolder;

public class RegisterStepTwoActivity extends TitleBarActivity implements View.OnClickListener {

    private ArrayAdapter<String> listAdapter, languageAdapter;
    private SerializableMap serializableMap;
    /**
     * 数据
     */

    private String[] educationals;
    private String[] languages;

    /**
     * 输入框
     */
    private EditText jobView, zipCodeView, telView, emailView, weixinView;

    /**
     * 输入框所对应的值
     */
    private String address = "",educational = "", language = "", job = "";
    /**
     * All selection values start as empty strings, so TextUtils.isEmpty treats an untouched choice
     * as absent.
     */
    private String zipCode = "", tel = "", email = "", weiXin = "";

    @Override
    protected int setContentLayout() {
        return R.layout.activity_register_step_two;
    }

    @Override
    protected void initView() {
        setTitle("注册");
        // Map of fields from the previous step, read from the "map" extra; getInputData writes
        // into it before it is passed on.
        serializableMap = (SerializableMap) getIntent().getSerializableExtra("map");
        educationals = getResources().getStringArray(R.array.educational);
        languages = getResources().getStringArray(R.array.foreign_language);

        jobView = bind(R.id.et_job);
        zipCodeView = bind(R.id.et_ZipCode);
        telView = bind(R.id.et_telNumber);
        emailView = bind(R.id.et_email);
        weixinView = bind(R.id.et_WeiXinNumber);

        mHolder.setOnClickListener(R.id.select_educational, this);
        mHolder.setOnClickListener(R.id.select_foreign_language, this);
        mHolder.setOnClickListener(R.id.select_area, this);
        mHolder.setOnClickListener(R.id.save_and_next, this);

        listAdapter = new ArrayAdapter<String>(this, educationals, R.layout.item_type_select_list) {
            @Override
            protected void onBind(int position, String data, ViewHolder holder) {
                holder.setText(R.id.tv_content, data);
            }
        };

        languageAdapter = new ArrayAdapter<String>(this, languages, R.layout.item_type_select_list) {
            @Override
            protected void onBind(int position, String data, ViewHolder holder) {
                holder.setText(R.id.tv_content, data);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 0 is RegisterStepThreeActivity, whose RESULT_OK means registration
            // succeeded; code 1 is SelectAddressActivity returning the joined address string.
            if (requestCode == 0) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == 1) {
                if (data != null) {
                    // An empty address (returned when no province was chosen) is stored here too,
                    // and getInputData then removes the key.
                    address = data.getStringExtra("address");
                    mHolder.setText(R.id.select_area, address);
                }
            }
        }
    }

    /**
     * 显示list的Dialog
     *
     * @param type
     */
    private void showListDialog(int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Type 0 shows the education list; any other value shows the foreign-language list, and
        // the clicked index is looked up in the same array that backs that adapter.
        if (type == 0) {
            builder.setTitle("学历");
            builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mHolder.setText(R.id.select_educational, educationals[which]);
                    educational = educationals[which];
                }
            });
        } else {
            builder.setTitle("外语");
            builder.setAdapter(languageAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mHolder.setText(R.id.select_foreign_language, languages[which]);
                    language = languages[which];
                }
            });
        }
        builder.create().show();
    }

    private void getInputData() {
        // Text fields are read here at submit time, whereas the dialog and address choices were
        // already stored in fields when picked.
        job = jobView.getText().toString().trim();
        zipCode = zipCodeView.getText().toString().trim();
        tel = telView.getText().toString().trim();
        email = emailView.getText().toString().trim();
        weiXin = weixinView.getText().toString().trim();

        // Each optional field is put when non-empty and removed otherwise, so going back from step
        // three and clearing a value also drops it from the map sent on.
        if(!TextUtils.isEmpty(address)){
            serializableMap.getMap().put("ancestralHmeAddress",address);
        }else{
            serializableMap.getMap().remove("ancestralHmeAddress");
        }

        if (!TextUtils.isEmpty(educational)) {
            serializableMap.getMap().put("educationBckground", educational);
        } else {
            serializableMap.getMap().remove("educationBckground");
        }

        if (!TextUtils.isEmpty(language)) {
            serializableMap.getMap().put("foreignLnguage", language);
        } else {
            serializableMap.getMap().remove("foreignLnguage");
        }

        if (!TextUtils.isEmpty(job)) {
            serializableMap.getMap().put("societyPost", job);
        } else {
            serializableMap.getMap().remove("societyPost");
        }

        // The landline is sent only when both parts are filled: zip code "010" and number
        // "12345678" give "010-12345678"; if either is empty the key is removed.
        if (!TextUtils.isEmpty(zipCode) && !TextUtils.isEmpty(tel)) {
            serializableMap.getMap().put("telephone", zipCode + "-" + tel);
        } else {
            serializableMap.getMap().remove("telephone");
        }

        if (!TextUtils.isEmpty(email)) {
            serializableMap.getMap().put("mailbox", email);
        } else {
            serializableMap.getMap().remove("mailbox");
        }

        if (!TextUtils.isEmpty(weiXin)) {
            serializableMap.getMap().put("weChat", weiXin);
        } else {
            serializableMap.getMap().remove("weChat");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_educational:
                showListDialog(0);
                break;
            case R.id.select_foreign_language:
                showListDialog(1);
                break;
            case R.id.select_area:
                goActivityForResult(SelectAddressActivity.class, 1);
                break;
            case R.id.save_and_next:
                // The map is updated before it goes into the bundle, since step three reads its
                // fields from this extra.
                getInputData();
                Bundle bundle = new Bundle();
                bundle.putSerializable("map", serializableMap);
                // Request code 0 ties step three's result back to onActivityResult above.
                goActivityForResult(RegisterStepThreeActivity.class, bundle, 0);
                break;
        }
    }
}
