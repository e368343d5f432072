/*
 * Loads the account figures for the stored userPhone, shows the balance, total income and total
 * expenditure, and keeps the balance so the action button can pass it to the withdrawal screen.
 * getData runs on start and again when the withdrawal screen returns RESULT_OK, so the figures
 * refresh after a withdrawal.
 */
package com.dralalia.quickanswerlawyer.ui.userCenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.network.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyAccountActivity extends TitleBarActivity implements View.OnClickListener {

    /**
     * Last balance from a successful load; it is 0.0 before that or when the response omits it,
     * and that value is what the withdrawal screen receives.
     */
    private double allBalance;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_my_account;
    }

    @Override
    protected void initView() {
        setTitle("我的帐户");
        mHolder.setOnClickListener(R.id.tv_action, this);
        getData();
    }

    /**
     * 获取账户资金
     */
    private void getData() {
        // The dialog is shown here rather than by callers, so the refresh after a withdrawal shows
        // it too.
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("laPhone", getStringSharedPreferences("userPhone"));
        HttpUtils.postAsyn(NetworkConst.MY_ACCOUNT, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                // Any other code, or a missing one, leaves the shown figures and allBalance
                // unchanged.
                if (code == 0) {
                    allBalance = response.optDouble("allBalance", 0.0);
                    // Income and expenditure are shown as the server's strings; a missing field
                    // shows "0".
                    String allIncome = response.optString("allIncome", "0");
                    String allExpenditure = response.optString("allExpenditure", "0");
                    mHolder.setText(R.id.tv_balance, String.valueOf(allBalance));
                    mHolder.setText(R.id.tv_allIncome, allIncome);
                    mHolder.setText(R.id.tv_allExpenditure, allExpenditure);
                }
            }

            @Override
            public void onResult() {
                dismissDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the withdrawal; RESULT_OK there means the balance changed.
        if (resultCode == RESULT_OK && requestCode == 0) {
            getData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_action:
                Bundle bundle = new Bundle();
                bundle.putDouble("balance", allBalance);
                goActivityForResult(WithdrawCashActivity.class, bundle, 0);
                break;
        }
    }
}
