/*
 * Submits a report against the lawyer whose phone number arrives in the "id" extra. Ten radio
 * buttons each carry a reason in their view tag, and onCheckedChanged keeps the tag of whichever
 * one becomes checked. The title bar's submit button runs uploadData, which posts the reporter's
 * stored phone, the reported phone and that reason, and closes the screen when the server returns
 * code 0.
 */
package com.dralalia.quickanswerlawyer.ui.lawyerCard;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.network.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能描述：举报
 **/
public class ReportLawyerActivity extends TitleBarActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * reason stays null until a radio button is checked, and uploadData refuses to send while it
     * is empty.
     */
    private String phone, reason;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_report_lawyer;
    }

    @Override
    protected void initView() {
        // A missing extra becomes an empty string rather than null in the request.
        phone = getIntent().getStringExtra("id") == null ? "" : getIntent().getStringExtra("id");
        RadioButton rb_1 = bind(R.id.rb_1);
        RadioButton rb_2 = bind(R.id.rb_2);
        RadioButton rb_3 = bind(R.id.rb_3);
        RadioButton rb_4 = bind(R.id.rb_4);
        RadioButton rb_5 = bind(R.id.rb_5);
        RadioButton rb_6 = bind(R.id.rb_6);
        RadioButton rb_7 = bind(R.id.rb_7);
        RadioButton rb_8 = bind(R.id.rb_8);
        RadioButton rb_9 = bind(R.id.rb_9);
        RadioButton rb_10 = bind(R.id.rb_10);
        setTitle("举报");
        setRightButton("提交", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadData();
            }
        });
        rb_1.setOnCheckedChangeListener(this);
        rb_2.setOnCheckedChangeListener(this);
        rb_3.setOnCheckedChangeListener(this);
        rb_4.setOnCheckedChangeListener(this);
        rb_5.setOnCheckedChangeListener(this);
        rb_6.setOnCheckedChangeListener(this);
        rb_7.setOnCheckedChangeListener(this);
        rb_8.setOnCheckedChangeListener(this);
        rb_9.setOnCheckedChangeListener(this);
        rb_10.setOnCheckedChangeListener(this);
    }

    private void uploadData() {
        // No reason has been picked yet, so nothing is sent.
        if (TextUtils.isEmpty(reason)) {
            showToast("请选择举报原因！");
            return;
        }

        showDialog("提交中...");

        Map<String, String> params = new HashMap<>();
        params.put("lawyerPhone", getStringSharedPreferences("userPhone"));
        params.put("byLawyerPhone", phone);
        params.put("reason", reason);
        HttpUtils.postAsyn(NetworkConst.LAWYER_COMPLAIN, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                showToast(response.optString("message"));
                // The screen closes only on code 0, so the user can pick another reason and
                // resubmit after a failure.
                if (code == 0) {
                    finish();
                }
            }

            @Override
            public void onResult() {
                dismissDialog();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking events are ignored, so reason always holds the newly checked button's tag.
        // Each button needs a tag in the layout, because getTag() would otherwise return null.
        if (isChecked) {
            reason = buttonView.getTag().toString();
        }
    }
}
