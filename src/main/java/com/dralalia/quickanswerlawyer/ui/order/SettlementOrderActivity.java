/*
 * Lets a user settle an order by choosing a settlement type with two radio buttons, entering an
 * amount and pressing one of two action views. A text watcher caps the amount while it is typed.
 * goSettlementOrder checks the shared type and amount fields again and posts them with the order
 * id and stored phone to the settlement endpoint. When the server answers with code 0, the screen
 * returns RESULT_OK and closes.
 */
package com.dralalia.quickanswerlawyer.ui.order;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.network.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettlementOrderActivity extends TitleBarActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private EditText et_money;
    private RadioButton rb_1, rb_2;
    /**
     * type holds the checked button's tag text and stays null until a button is checked, which
     * blocks submission. money is read again from the field on each submit.
     */
    private String type, money;
    private String id;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_settlement_order;
    }

    @Override
    protected void initView() {
        setTitle("订单结算");
        // A missing "id" extra becomes "", so the "number" parameter is never null.
        id = getIntent().getStringExtra("id") == null ? "" : getIntent().getStringExtra("id");
        et_money = bind(R.id.et_money);
        rb_1 = bind(R.id.rb_1);
        rb_2 = bind(R.id.rb_2);
        rb_1.setOnCheckedChangeListener(this);
        rb_2.setOnCheckedChangeListener(this);
        bind(R.id.tv_byCash).setOnClickListener(this);
        bind(R.id.tv_byOnline).setOnClickListener(this);
        et_money.addTextChangedListener(new TextWatcher() {
            // changeTime belongs to this single watcher and starts at 0, so the first edit is
            // always checked.
            private long changeTime = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                long nowTime = System.currentTimeMillis();
                //距上次校验超过1200毫秒才再次校验金额
                if (nowTime - changeTime > 1200) {
                    if (!TextUtils.isEmpty(s)) {
                        double m;
                        // A leading dot gets a "0" prefix before parsing, so ".5" is read as 0.5.
                        if (s.toString().startsWith(".")) {
                            m = Double.parseDouble("0" + s.toString().trim());
                        } else {
                            m = Double.parseDouble(s.toString().trim());
                        }
                        // An amount over the limit is replaced by it, and the cursor is moved to
                        // the end. The setText call fires this watcher again, but the limit is in
                        // range, so nothing more changes. The lower limit is checked on submit, as
                        // an amount being typed may start with 0.
                        if (m > 9999999) {
                            showToast("金额不能超过9999999");
                            String my_modify_money = "9999999";
                            et_money.setText(my_modify_money);
                            et_money.setSelection(my_modify_money.length());
                        }
                    }
                    // changeTime moves only when a check runs, so edits within 1200 ms of the last
                    // check are skipped. For example, with a check at t=0, an edit at t=800 is
                    // skipped and one at t=1500 is checked.
                    changeTime = nowTime;
                }
            }
        });
    }

    /**
     * 提交结算
     */
    private void goSettlementOrder(String actionType) {
        // Type is checked before amount, and the request goes out only when both are set and the
        // amount is within its limits (checked again here, as the watcher skips quick edits).
        money = et_money.getText().toString().trim();
        if (TextUtils.isEmpty(type)) {
            showToast("您还未选择结算类型！");
        } else if (TextUtils.isEmpty(money)) {
            showToast("金额不能为空！");
        } else if (Double.parseDouble("0" + money) > 9999999) {
            showToast("金额不能超过9999999");
        } else if (Double.parseDouble("0" + money) < 0.01) {
            showToast("金额不能小于0.01");
        } else {
            // The dialog opened here is closed in onResult below.
            showDialog();
            Map<String, String> params = new HashMap<>();
            params.put("laPhone", getStringSharedPreferences("userPhone"));
            params.put("number", id);
            params.put("orderType", type);
            params.put("money", money);
            params.put("type", actionType);
            HttpUtils.postAsyn(NetworkConst.SETTLEMENT_ORDER, params, new HttpUtils.ResultCallback<JSONObject>() {
                @Override
                public void onError(Request request, String e) {
                    showToast(e);
                }

                @Override
                public void onResponse(JSONObject response) {
                    // A missing code becomes -1, so only an explicit 0 counts as success. The
                    // server message is shown either way.
                    int code = response.optInt("code", -1);
                    showToast(response.optString("message"));
                    if (code == 0) {
                        // RESULT_OK tells the screen that started this one for a result that the
                        // settlement went through.
                        setResult(RESULT_OK);
                        SettlementOrderActivity.this.finish();
                    }
                }

                @Override
                public void onResult() {
                    dismissDialog();
                }
            });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Only the newly checked button sets type, so the uncheck event from the other button
            // in the pair is ignored. Its tag becomes the "orderType" parameter.
            type = buttonView.getTag().toString();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_byCash:
                // The view decides the "type" parameter: tv_byCash sends "1" and tv_byOnline sends
                // "2".
                goSettlementOrder("1");
                break;
            case R.id.tv_byOnline:
                goSettlementOrder("2");
                break;
        }
    }
}
