/*
 * Lets the user pick Alipay or WeChat with two radio buttons, then fetches server-prepared order
 * data for that method and hands it to the payment SDK. Amount, order id and rank come from the
 * launching intent, and rank chooses the subject text sent to the server. Alipay's pay call runs
 * on a background thread and comes back to mHandler as an SDK_PAY_FLAG message, which
 * handleMessage turns into a toast and, on success, RESULT_OK and finish. A second exit path is
 * the "quick_answer_lawyer_pay_action" broadcast. Its receiver is registered in initView and
 * unregistered in onDestroy.
 */
package com.dralalia.quickanswerlawyer.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.alipay.sdk.app.PayTask;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.ui.alipay.PayResult;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.quickanswerlawyer.utils.TPayUtil;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.network.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayActivity extends TitleBarActivity implements Handler.Callback, CompoundButton.OnCheckedChangeListener, View.OnClickListener
{
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * Created in initView with this activity as its callback, so messages sent from the pay thread
     * are handled on the thread that ran initView.
     */
    private Handler mHandler;
    private RadioButton rb_aliPay, rb_weChatPay;
    private int payType = 0;     // 0未选择 1支付宝 2微信
    /**
     * money stays the string from the intent: Alipay receives it unchanged, and the WeChat request
     * converts it to an integer count of hundredths.
     */
    private String money, orderNumber;
    private int rank;
    private IWXAPI iwxapi;
    /**
     * The default subject, kept when rank is not 1, 2 or 3.
     */
    private String subject = "律师认证费用";
    /**
     * Any broadcast with the pay action marks the result OK and closes this screen, whichever
     * method was chosen.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("quick_answer_lawyer_pay_action"))
            {
                ((Activity) context).setResult(RESULT_OK);
                PayActivity.this.finish();
            }
        }
    };

    @Override
    protected int setContentLayout()
    {
        return R.layout.activity_pay;
    }

    @Override
    protected void initView()
    {
        setTitle("去支付");
        registerReceiver(receiver, new IntentFilter("quick_answer_lawyer_pay_action"));
        mHandler = new Handler(this);
        iwxapi = TPayUtil.initWeChatPay(this);
        // A missing "money" extra becomes "0" and a missing "id" becomes "", so the request
        // parameters are never null.
        money = getIntent().getStringExtra("money") == null ? "0" : getIntent().getStringExtra("money");
        orderNumber = getIntent().getStringExtra("id") == null ? "" : getIntent().getStringExtra("id");
        rank = getIntent().getIntExtra("rank", 0);
        if (rank == 1)
        {
            subject = "律师资格认证费用";
        }
        else if (rank == 2)
        {
            subject = "律师专业认证费用";
        }
        else if (rank == 3)
        {
            subject = "律师经验认证费用";
        }
        rb_aliPay = bind(R.id.rb_aliPay);
        rb_weChatPay = bind(R.id.rb_weChatPay);
        mHolder.setText(R.id.tv_money, String.format("需支付金额：%s　元", money));
        setOnClickListener(R.id.tv_action, this);
        // Both buttons share one listener, and each button's tag tells onCheckedChanged which
        // payType it stands for.
        rb_aliPay.setOnCheckedChangeListener(this);
        rb_weChatPay.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Shows the progress dialog, posts the order fields, and on code 0 passes the returned payInfo
     * string to aliPay. onResult dismisses the dialog.
     */
    private void getAliPayInfo()
    {
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("subject", subject);
        params.put("body", "支付认证费用");
        params.put("price", money);
        params.put("out_trade_no", orderNumber);
        HttpUtils.postAsyn(NetworkConst.GET_PAY_INFO, params, new HttpUtils.ResultCallback<JSONObject>()
        {
            @Override
            public void onError(Request request, String e)
            {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response)
            {
                // A response with no "code" defaults to -1 and is treated as a failure, so its
                // message is shown.
                int code = response.optInt("code", -1);
                if (code == 0)
                {
                    aliPay(response.optString("payInfo", ""));
                }
                else
                {
                    showToast(response.optString("message"));
                }
            }

            @Override
            public void onResult()
            {
                dismissDialog();
            }
        });
    }

    private void getWeChatPayInfo()
    {
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("body", subject);
        // If parsing fails, p keeps the raw money string. Otherwise "12.5" becomes 1250, and the
        // int cast drops anything finer, so "1.234" becomes 123.
        String p = money;
        try
        {
            int mPrice = (int) (Double.parseDouble(money) * 100);
            p = String.valueOf(mPrice);
        }
        catch (Exception e)
        {
        }
        params.put("total_fee", p);
        params.put("out_trade_no", orderNumber);
        HttpUtils.postAsyn(NetworkConst.GET_WECHAT_PAY_INFO, params, new HttpUtils.ResultCallback<JSONObject>()
        {
            @Override
            public void onError(Request request, String e)
            {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response)
            {
                // Skips starting WeChat or showing a toast once the activity has been destroyed.
                if (!isDestroy)
                {
                    int code = response.optInt("code", -1);
                    if (code == 0)
                    {
                        // optJSONObject yields null if "return_data" is absent, and that null is
                        // passed on to TPayUtil.weChatPay.
                        JSONObject return_data = response.optJSONObject("return_data");
                        TPayUtil.weChatPay(PayActivity.this, return_data);
                    }
                    else
                    {
                        showToast(response.optString("message"));
                    }
                }
            }

            @Override
            public void onResult()
            {
                dismissDialog();
            }
        });
    }

    private void aliPay(final String payInfo)
    {
        // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread and posts
        // its raw result string back through mHandler.
        Runnable payRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                PayTask alipay = new PayTask(PayActivity.this);
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
        {
            // The tag must hold an integer string. Only the checked event is acted on, so payType
            // follows the most recently checked button.
            payType = Integer.parseInt(buttonView.getTag().toString());
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_action:
                // 0 means no method was chosen yet. The server is contacted only after the
                // matching app check passes.
                if (payType == 0)
                {
                    showToast("请选择支付方式！");
                }
                else if (payType == 1)
                {
                    boolean isInstall = TPayUtil.checkAliPayState(this);
                    if (isInstall)
                    {
                        getAliPayInfo();
                    }
                    else
                    {
                        showToast("请安装支付宝！");
                    }
                }
                else if (payType == 2)
                {
                    // Pay is allowed only when the API level the WeChat app reports is at least
                    // this constant.
                    boolean isPaySupported = iwxapi.getWXAppSupportAPI() >= 570425345;
                    if (isPaySupported)
                    {
                        getWeChatPayInfo();
                    }
                    else
                    {
                        showToast("请先安装微信！");
                    }
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case SDK_PAY_FLAG:
                // The raw result string is parsed into a status. "9000" shows success, sets
                // RESULT_OK and finishes. "8000" shows a pending message and keeps the screen
                // open. Any other status is reported as failure.
                PayResult payResult = new PayResult((String) msg.obj);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                if (TextUtils.equals(resultStatus, "9000"))
                {
                    showToast("支付成功");
                    setResult(RESULT_OK);
                    PayActivity.this.finish();
                }
                else if (TextUtils.equals(resultStatus, "8000"))
                {
                    showToast("支付结果确认中");
                }
                else
                {
                    showToast("支付失败");
                }
                break;
            case SDK_CHECK_FLAG:
                showToast("检查结果为：" + msg.obj);
                break;
            default:
                break;
        }
        // Returning true marks every message as handled, including unknown codes.
        return true;
    }
}
