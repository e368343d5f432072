/*
 * Final registration step. It collects the lowest commission fee, the lowest consulting fee,
 * whether the lawyer takes orders, and a free-text introduction. These are merged into the field
 * map carried over from the earlier steps, and the whole map is posted to the register endpoint.
 * Fee choices come from two list dialogs and the order flag from a pair of radio buttons; all are
 * held in fields until the register button is pressed. On a response with code 0 it stores the
 * returned profile in shared preferences, sets RESULT_OK and finishes, which lets the step-two
 * screen close too.
 */
package com.dralalia.quickanswerlawyer.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.bean.SerializableMap;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.adapter.ArrayAdapter;
import com.dralalia.xldutils.network.HttpUtils;
import com.dralalia.xldutils.view.utils.ViewHolder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterStepThreeActivity extends TitleBarActivity implements View.OnClickListener, RadioButton.OnCheckedChangeListener {

    /**
     * Field map passed in under the "map" extra; an empty one is created when none arrives, so the
     * later puts in registerLawyer never hit null.
     */
    private SerializableMap serializableMap;
    /**
     * 调整类型选择的list
     */
    private ArrayAdapter<String> listAdapter,consultAdapter;

    /**
     * 可选的收费
     */
    private String[] commissionCharges;
    private String[] consultingFees;

    /**
     * 委托Ids
     */
    private String[] commissionChargesIds = {"-1","10000", "30000", "50000", "100000"};


    /**
     * Chosen fee values: commissionCharge holds the ID string from commissionChargesIds, while
     * consultingFee holds the label text itself; both stay null until a dialog item is picked.
     */
    private String commissionCharge, consultingFee;
    private String content;
    /**
     * Order flag sent as isTrraceOrder; it is 1 until a radio button is checked, with rb_agree
     * setting 0 and rb_disagree setting 1.
     */
    private int isReceive = 1;

    private EditText et_content;
    private RadioButton rb_disagree, rb_agree;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_register_step_three;
    }

    @Override
    protected void initView() {
        setTitle("注册");
        serializableMap = (SerializableMap) getIntent().getSerializableExtra("map");
        if (serializableMap == null) {
            serializableMap = new SerializableMap();
        }
        // These two arrays back both the dialog adapters and the lookup by clicked index in
        // showListDialog, so the index a dialog reports always matches the label shown.
        commissionCharges = getResources().getStringArray(R.array.commissionCharges);
        consultingFees=getResources().getStringArray(R.array.consultingFees);
        et_content = bind(R.id.et_content);
        rb_disagree = bind(R.id.rb_disagree);
        rb_agree = bind(R.id.rb_agree);

        mHolder.setOnClickListener(R.id.tv_commissionCharge, this);
        mHolder.setOnClickListener(R.id.tv_consultingFees,this);
        mHolder.setOnClickListener(R.id.register, this);
        rb_agree.setOnCheckedChangeListener(this);
        rb_disagree.setOnCheckedChangeListener(this);

        listAdapter = new ArrayAdapter<String>(this, commissionCharges, R.layout.item_type_select_list) {
            @Override
            protected void onBind(int position, String data, ViewHolder holder) {
                holder.setText(R.id.tv_content, data);
            }
        };

        consultAdapter=new ArrayAdapter<String>(this,consultingFees,R.layout.item_type_select_list){
            @Override
            protected void onBind(int position, String data, ViewHolder holder) {
                holder.setText(R.id.tv_content,data);
            }
        };
    }

    /**
     * 注册律师接口
     */
    private void registerLawyer() {
        // The progress dialog opened here is closed by dismissDialog in the callback's onResult.
        showDialog("注册中...");
        content = et_content.getText().toString().trim();

        //如果委托最低收费金额有选，那么把ID放进去
        if (!TextUtils.isEmpty(commissionCharge)) {
            // Fee keys are only added when a choice was made; with no choice the map keeps
            // whatever the earlier steps put under them.
            serializableMap.getMap().put("chargingSandard", commissionCharge);
        }

        if (!TextUtils.isEmpty(consultingFee)) {
            serializableMap.getMap().put("counselSandard", consultingFee);
        }
        // Always sent, as "0" or "1", because isReceive has a default value.
        serializableMap.getMap().put("isTrraceOrder", String.valueOf(isReceive));

        if (!TextUtils.isEmpty(content)) {
            serializableMap.getMap().put("intro", content);
        } else {
            // Removing the key clears an introduction left in the map by an earlier attempt that
            // had one.
            serializableMap.getMap().remove("intro");
        }

        HttpUtils.postAsyn(NetworkConst.REGISTER, serializableMap.getMap(), new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                // A missing code reads as -1, so a response without one goes down the failure
                // branch and shows its message, which optString returns as an empty string when
                // absent.
                int code = response.optInt("code", -1);
                if (code == 0) {
                    showToast("注册成功！");

                    String phone = response.optString("phone");
                    String nickName = response.optString("lawyerName");
                    String headPortraitsUrl = response.optString("headPortraitsUrl");
                    int rank = response.optInt("rank", -1);
                    String isTrraceOrder=response.optString("isTrraceOrder");

                    // Login state saved after success, built from the profile fields in the
                    // response, the password from the submitted map and the order flag as the
                    // server returned it; note the saved key is isTraceOrder, not the request's
                    // isTrraceOrder.
                    Map<String, Object> map = new HashMap<>();
                    map.put("isLogin", true);
                    map.put("userName", nickName);
                    map.put("userPhone", phone);
                    map.put("userHead", headPortraitsUrl);
                    map.put("userPwd", serializableMap.getMap().get("password"));
                    map.put("userRank", rank);
                    map.put("isTraceOrder",isTrraceOrder);
                    saveSharedPreferences(map);
                    // RESULT_OK reaches RegisterStepTwoActivity's onActivityResult for request
                    // code 0, which then finishes with RESULT_OK as well.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(response.optString("message"));
                }
            }

            @Override
            public void onResult() {
                dismissDialog();
            }
        });
    }

    private void showListDialog(int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Type 0 picks the commission fee; any other value picks the consulting fee.
        if (type == 0) {
            builder.setTitle("委托最低收费");
            builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mHolder.setText(R.id.tv_commissionCharge, commissionCharges[which]);
                    // Stores the ID at the same index rather than the label: picking item 1 shows
                    // commissionCharges[1] and later sends "10000".
                    commissionCharge = commissionChargesIds[which];
                }
            });
        } else {
            builder.setTitle("咨询最低收费");
            builder.setAdapter(consultAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mHolder.setText(R.id.tv_consultingFees,consultingFees[which]);
                    // The consulting fee is sent as the label text itself.
                    consultingFee=consultingFees[which];
                }
            });
        }

        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commissionCharge:
                showListDialog(0);
                break;
            case R.id.tv_consultingFees:
                showListDialog(1);
                break;
            case R.id.register:
                registerLawyer();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked button counts; the uncheck event of the other button is ignored,
        // so it cannot overwrite the value just set.
        if (isChecked) {
            if (buttonView == rb_agree) {
                this.isReceive = 0;//接受
            } else if (buttonView == rb_disagree) {
                this.isReceive = 1;//不接受
            }
        }
    }

}
