/*
 * Shows a dialog-style offer for an incoming order, with the caller, time and place taken from the
 * intent and a 60-second countdown bar. If nobody acts, the timer closes the dialog. Cancel closes
 * it at once, and the back key does nothing. Accepting posts the stored phone and the order
 * number. On code 0 the server's domain, phone and avatar URL are bundled with the intent data,
 * and TakeOrderActivity opens in place of this dialog.
 */
package com.dralalia.quickanswerlawyer.ui.order;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.DialogActivity;
import com.dralalia.xldutils.network.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewOrderActivity extends DialogActivity implements View.OnClickListener {

    private ProgressBar bar;

    private String address;
    private String time;
    private String userName;
    private String orderNumber;

    /**
     * 60,000 ms with a tick every 100 ms gives a progress value that runs from about 600 toward 0;
     * for example, 45,000 ms left sets 450.
     */
    private CountDownTimer timer = new CountDownTimer(60000L, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
            bar.setProgress((int) (millisUntilFinished / 100));
        }

        @Override
        public void onFinish() {
            // When time runs out the offer closes without sending any request.
            finish();
        }
    };

    @Override
    protected int exitAnim() {
        return R.anim.fade_out;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is 80% of the screen width, for example 864 px on a 1080 px screen, and its
        // height wraps the content.
        getWindow().setLayout((int) (mScreenWidth * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.activity_new_order);

        // Touches outside do not close the offer, so only the buttons or the countdown end it.
        setCancelOnTouchOutside(false);

        address = getIntent().getStringExtra("address");
        time = getIntent().getStringExtra("callDateTime");
        userName = getIntent().getStringExtra("userName");
        orderNumber = getIntent().getStringExtra("orderNumber");

        bar = bind(R.id.pb);
        bind(R.id.btn_cancel).setOnClickListener(this);
        bind(R.id.btn_take_order).setOnClickListener(this);

        mHolder.setText(R.id.tv_name, String.format("呼叫人　%s", userName));
        mHolder.setText(R.id.tv_time, String.format("呼叫时间　%s", time));
        mHolder.setText(R.id.tv_address, String.format("呼叫地点　%s", address));

        timer.start();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onTick and onFinish from running after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void tookOrder() {
        Map<String, String> params = new HashMap<>();
        params.put("lawyerPhone", getStringSharedPreferences("userPhone"));
        params.put("orderNumber", orderNumber);
        HttpUtils.postAsyn(NetworkConst.TOOK_ORDER, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                // The server message is shown whether the take succeeded or not.
                showToast(response.optString("message"));
                if (code == 0) {
                    // Missing fields come back as empty strings; domain is passed on under the key
                    // "type".
                    String domain = response.optString("domain");
                    String userPhone = response.optString("userPhone");
                    String headUrl = response.optString("headPortraitsUrl");

                    Bundle bundle = new Bundle();
                    bundle.putString("orderNumber", orderNumber);
                    bundle.putString("userName", userName);
                    bundle.putString("address", address);
                    bundle.putString("time", time);
                    bundle.putString("type", domain);
                    bundle.putString("userPhone", userPhone);
                    bundle.putString("headUrl", headUrl);
                    goActivity(TakeOrderActivity.class, bundle);
                    // Closing after starting TakeOrderActivity drops the offer from the back
                    // stack.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_take_order:
                // Opened here and dismissed in tookOrder's onResult after either outcome.
                showDialog();
                tookOrder();
                break;
            default:
                break;
        }
    }
}
