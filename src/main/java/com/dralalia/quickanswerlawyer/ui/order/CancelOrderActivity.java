/*
 * Lets the user type a reason and post a cancellation for one order, then tells the screen that
 * started it whether it worked. The order number is read once in initView from the "number" extra.
 * A button click trims the reason and rejects an empty one; only a non-empty reason reaches
 * cancelOrder, which sends the stored user phone, the number and the reason. A reply with code 0
 * sets RESULT_OK and closes, so a caller waiting for a result can react.
 */
package com.dralalia.quickanswerlawyer.ui.order;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.network.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CancelOrderActivity extends TitleBarActivity implements View.OnClickListener {
    private EditText et_content;

    private String content;
    private String orderNumber;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_cancel_order;
    }

    @Override
    protected void initView() {
        setTitle("消单");
        // A missing extra becomes an empty string, so the request map never holds a null number.
        orderNumber = getIntent().getStringExtra("number") == null ? "" : getIntent().getStringExtra("number");

        et_content = bind(R.id.et_content);
        mHolder.setOnClickListener(R.id.btn_cancel, this);
    }

    private void cancelOrder() {
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("laPhone", getStringSharedPreferences("userPhone"));
        params.put("number", orderNumber);
        // content is set in onClick just before this call, so here it is the trimmed, non-empty
        // text.
        params.put("cancelReason", content);
        HttpUtils.postAsyn(NetworkConst.CANCEL_ORDER, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                // A missing or non-numeric code reads as -1 and counts as failure; the server
                // message is shown either way.
                int code = response.optInt("code", -1);
                showToast(response.optString("message"));
                if (code == 0) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onResult() {
                // The dialog opened at the start of cancelOrder is dismissed here rather than in
                // onError or onResponse.
                dismissDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Trimming first means a reason made only of spaces counts as empty and sends no
                // request.
                content = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入消单原因!");
                } else {
                    cancelOrder();
                }
                break;
            default:
        }
    }
}
