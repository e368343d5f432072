/*
 * Edits a lawyer's card. Intent extras prefill five text fields and three labels. Two list dialogs
 * pick education and foreign language from string-array resources, and SelectAddressActivity,
 * started with request code 1, returns the address. The chosen values live in the String fields;
 * saveData re-reads the five text fields, posts everything keyed by the lawyer id and, when the
 * server returns code 0, finishes with RESULT_OK.
 */
package com.dralalia.quickanswerlawyer.ui.lawyerCard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.ui.SelectAddressActivity;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.adapter.ArrayAdapter;
import com.dralalia.xldutils.network.HttpUtils;
import com.dralalia.xldutils.view.utils.ViewHolder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditLawyerCardActivity extends TitleBarActivity implements View.OnClickListener {

    private EditText et_intro;
    private EditText et_telPhone;
    private EditText et_email;
    private EditText et_weiXin;
    private EditText et_age;
    /**
     * Sent as lawyerPhone; it is the only extra defaulted to an empty string when absent.
     */
    private String id;
    /**
     * These empty-string defaults are replaced in initView by the intent extras, which are null
     * when an extra is missing.
     */
    private String intro = "";
    private String phone = "";
    private String email = "";
    private String weiXin = "";
    private String age = "";
    private String address = "";
    private String educational = "";
    private String language = "";

    /**
     * Adapter for the education list shown by the type 0 dialog.
     */
    private ArrayAdapter<String> listAdapter;

    /**
     * Loaded from resources in initView; each dialog reads the picked item from the same array its
     * adapter shows.
     */
    private String[] educationals;
    private String[] languages;
    private ArrayAdapter<String> languageAdapter;

    @Override
    protected
    int setContentLayout() {
        return R.layout.activity_edit_lawyer_card;
    }

    @Override
    protected void initView() {
        setTitle("编辑名片");
        setRightButton("保存", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveData();
            }
        });
        id = getIntent().getStringExtra("id") == null ? "" : getIntent().getStringExtra("id");
        intro = getIntent().getStringExtra("intro");
        phone = getIntent().getStringExtra("telPhone");
        email = getIntent().getStringExtra("email");
        weiXin = getIntent().getStringExtra("weiXin");
        age = getIntent().getStringExtra("age");
        address = getIntent().getStringExtra("address");
        educational = getIntent().getStringExtra("educational");
        language = getIntent().getStringExtra("language");

        et_intro = bind(R.id.et_intro);
        et_telPhone = bind(R.id.et_telPhone);
        et_email = bind(R.id.et_email);
        et_weiXin = bind(R.id.et_weiXin);
        et_age = bind(R.id.et_age);

        et_intro.setText(intro);
        et_telPhone.setText(phone);
        et_email.setText(email);
        et_weiXin.setText(weiXin);
        et_age.setText(age);

        // The labels show the values passed in until a dialog or the address picker replaces them.
        mHolder.setText(R.id.tv_education, educational);
        mHolder.setText(R.id.tv_foreignLanguage, language);
        mHolder.setText(R.id.tv_address, address);

        educationals = getResources().getStringArray(R.array.educational);
        languages = getResources().getStringArray(R.array.foreign_language);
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

        // The activity itself is the listener; onClick routes each row by its id.
        mHolder.setOnClickListener(R.id.select_educational, this);
        mHolder.setOnClickListener(R.id.select_foreign_language, this);
        mHolder.setOnClickListener(R.id.select_area, this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onClick uses to start SelectAddressActivity.
        if (resultCode == RESULT_OK && requestCode == 1) {

            if (data == null) {
                return;
            }
            // Only the address changes here; the other fields keep their current values.
            address = data.getStringExtra("address");
            mHolder.setText(R.id.tv_address, address);

        }
    }

    /**
     * type 0 opens the education list; any other value opens the language list.
     */
    private void showListDialog(int type) {

        AlertDialog.Builder listDialog = new AlertDialog.Builder(this);
        if (type == 0) {

            listDialog.setTitle("请选择学历");
            listDialog.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // which indexes the same array the adapter was built from, so the label and
                    // the value later sent by saveData match.
                    mHolder.setText(R.id.tv_education, educationals[which]);
                    educational = educationals[which];
                }
            });
        } else {

            listDialog.setTitle("请选择外语");
            listDialog.setAdapter(languageAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    mHolder.setText(R.id.tv_foreignLanguage, languages[which]);
                    language = languages[which];
                }
            });
        }
        listDialog.create().show();
    }

    private void saveData() {

        // The text fields are read again at save time, so edits typed after the screen opened are
        // sent; education, language and address come from the fields set earlier.
        intro = et_intro.getText().toString().trim();
        phone = et_telPhone.getText().toString().trim();
        email = et_email.getText().toString().trim();
        weiXin = et_weiXin.getText().toString().trim();
        age = et_age.getText().toString().trim();

        showDialog();

        // Each field goes under the key the LAWYER_CARD_EDIT_INFO endpoint reads.
        Map<String, String> params = new HashMap<>();
        params.put("lawyerPhone", id);
        params.put("intro", intro);
        params.put("telephone", phone);
        params.put("mailbox", email);
        params.put("weChat", weiXin);
        params.put("age", age);
        params.put("educationBckground", educational);
        params.put("foreignLnguage", language);
        params.put("ancestralHmeAddress", address);

        HttpUtils.postAsyn(NetworkConst.LAWYER_CARD_EDIT_INFO, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {

                // A missing code reads as -1, so only an explicit 0 counts as success.
                int code = response.optInt("code", -1);
                showToast(response.optString("message"));
                if (code == 0) {

                    // RESULT_OK tells the calling screen that the card was saved.
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onResult() {
                // Dismisses the dialog shown at the start of saveData after either outcome.
                dismissDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles the three selector rows registered in initView; ids not listed fall through to
        // default and do nothing.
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

            default:
                break;
        }
    }


}
