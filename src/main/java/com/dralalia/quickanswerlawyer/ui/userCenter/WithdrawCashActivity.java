/*
 * Collects a withdrawal amount, a cardholder name and a bank card number, checks them against the
 * balance passed in the intent, and posts them to the withdraw endpoint. The single button calls
 * uploadData. uploadData stops at the first failed check with a toast. On server code 0 the screen
 * returns RESULT_OK and closes.
 */
package com.dralalia.quickanswerlawyer.ui.userCenter;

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

public class WithdrawCashActivity extends TitleBarActivity implements View.OnClickListener {
    /**
     * Read once in initView from the balance extra. It is 0 when the extra is absent, and then
     * every withdrawal is refused.
     */
    private double balance;
    private String money;
    private EditText et_money, et_name, et_card_number;
    private String name;
    private String cardNumber;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_withdraw_cash;
    }

    @Override
    protected void initView() {
        setTitle("申请提现");
        balance = getIntent().getDoubleExtra("balance", 0);
        et_name = bind(R.id.et_name);
        et_money = bind(R.id.et_money);
        et_card_number = bind(R.id.et_bankCard_id);
        mHolder.setText(R.id.tv_balance, getString(R.string.string_balance, balance));
        // %s prints the double as is, so a balance of 100 gives the hint 本次最多提现100.0元.
        et_money.setHint(String.format("本次最多提现%s元", balance));
        mHolder.setOnClickListener(R.id.btn_action, this);
    }

    private void uploadData() {
        money = et_money.getText().toString().trim();
        // The checks run in order: balance, then empty amount, then format, then limit. Name and
        // card number are read only after the amount passes.
        if (balance <= 0.00) {
            showToast("当前余额小于等于零，不能提现！");
        } else if (TextUtils.isEmpty(money)) {
            showToast("提现金额不能为空！");
        } else if (!money.matches("\\d+\\.?\\d*|\\.\\d+")) {
            showToast("请输入正确的提现金额！");
        } else if (Double.parseDouble(money) > balance && balance > 0.00) {
            showToast("提现金额不能大于余额！");
        } else {
            name = et_name.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                showToast("持卡人姓名不能为空！");
            } else {
                cardNumber = et_card_number.getText().toString().trim();
                if (TextUtils.isEmpty(cardNumber)) {
                    showToast("银行卡卡号不能为空！");
                } else {
                    showDialog();
                    Map<String, String> params = new HashMap<>();
                    params.put("laPhone", getStringSharedPreferences("userPhone"));
                    // The trimmed text is sent as typed, so "12." or ".5" reach the server
                    // unchanged.
                    params.put("money", money);
                    params.put("cardholderName", name);
                    params.put("bankCardNumber", cardNumber);
                    HttpUtils.postAsyn(NetworkConst.WITHDRAW_CASH, params, new HttpUtils.ResultCallback<JSONObject>() {
                        @Override
                        public void onError(Request request, String error) {
                            showToast(error);
                        }

                        @Override
                        public void onResponse(JSONObject response) {
                            int code = response.optInt("code", -1);
                            showToast(response.optString("message"));
                            // The server message is toasted in both cases; only code 0 reports
                            // success and closes the screen.
                            if (code == 0) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }

                        @Override
                        public void onResult() {
                            // Closes the dialog shown just before the request.
                            dismissDialog();
                        }
                    });
                }
            }
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_action:
                uploadData();
                break;
        }
    }
}
