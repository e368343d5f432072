/*
 * Drives a lawyer's step-by-step certification. getData asks the server for the three fees and for
 * the rank and identify state, then fills the fee labels, highlights one label, shows check icons
 * for finished levels and sets the text and enabled state of tv_action. A click on tv_action,
 * depending on identify, either asks for a trade number and opens PayActivity (request 11) or
 * opens the form for the current rank (requests 1 and 2). Any of these screens returning RESULT_OK
 * reloads the state through getData. The response handlers and the click handler share rank,
 * identify, the fees and alipayTradeNum.
 */
package com.dralalia.quickanswerlawyer.ui.qualificationCertification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.ui.PayActivity;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.network.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人认证
 */
public class PersonalCertificationActivity extends TitleBarActivity implements View.OnClickListener {

    private final String default_action = "去支付认证费用";
    /**
     * The %s is filled with the name of the section still to be completed.
     */
    private final String pay = "已支付，去完善%s信息";
    private TextView rb_qualification_auth, rb_professional_auth, rb_experience_auth;
    /**
     * These hold the response's zgrz, zyrz and jyrz values. They are shown in the three labels and
     * passed as "money" to PayActivity.
     */
    String zgrz, zyrz, jyrz;
    private TextView tv_action;
    /**
     * Starts from the stored "userRank" value until a response replaces it. Per the branches, 1
     * means no fee paid and 2 or 3 mean the first one or two levels are paid. At 4 or above, with
     * identify 3, all certification is complete.
     */
    private int rank = 1;
    /**
     * Decides what tv_action does: 3 starts a payment, 2 does nothing, and 1 opens the form for
     * the current rank.
     */
    private int identify = 3;
    private String alipayTradeNum;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_personal_certification;
    }

    @Override
    protected void initView() {
        setTitle("个人认证");
        tv_action = bind(R.id.tv_action);
        rb_qualification_auth = bind(R.id.rb_qualification_auth);
        rb_professional_auth = bind(R.id.rb_professional_auth);
        rb_experience_auth = bind(R.id.rb_experience_auth);
        tv_action.setOnClickListener(this);
        // Stays disabled until getData's response enables it for the current state.
        tv_action.setEnabled(false);
        rank = getIntSharedPreferences("userRank");
        // The dialog is closed in getData's onResult.
        showDialog();
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1 and 2 come from the forms and 11 from payment. Each of them reloads the
        // state, so the labels and button match the server.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // 资格认证
                showDialog();
                getData();
            } else if (requestCode == 2) {
                // 专业认证
                showDialog();
                getData();
            } else if (requestCode == 11) {
                showDialog();
                getData();
            }
        }
    }

    /**
     * 查询认证等级价钱
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("lawyerPhone", getStringSharedPreferences("userPhone"));
        HttpUtils.postAsyn(NetworkConst.AUTH_PRICE_AND_STATE, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                // When code is not 0, nothing is updated and the screen keeps its previous state.
                // On the first load, tv_action therefore stays disabled.
                if (code == 0) {
                    zyrz = response.optString("zyrz");
                    zgrz = response.optString("zgrz");
                    jyrz = response.optString("jyrz");
                    rb_qualification_auth.setText(getString(R.string.string_qualification_auth, zgrz));
                    rb_professional_auth.setText(getString(R.string.string_professional_auth, zyrz));
                    rb_experience_auth.setText(getString(R.string.string_experience_auth, jyrz));

                    // optInt gives 0 when a key is missing.
                    rank = response.optInt("rank");
                    identify = response.optInt("identify");
                    alipayTradeNum = response.optString("alipayTradeNum");
                    // Clearing all three first means each response leaves at most one label
                    // highlighted.
                    rb_qualification_auth.setSelected(false);
                    rb_professional_auth.setSelected(false);
                    rb_experience_auth.setSelected(false);
                    if (identify == 3) {
                        // 没认证 或 认证没有通过
                        if (rank >= 4) {
                            //认证通过
                            tv_action.setEnabled(false);
                            tv_action.setText("你已完成所有认证！");
                            bind(R.id.iv_qualification_auth).setVisibility(View.VISIBLE);
                            bind(R.id.iv_professional_auth).setVisibility(View.VISIBLE);
                            bind(R.id.iv_experience_auth).setVisibility(View.VISIBLE);
                        } else {
                            // 认证没有通过
                            tv_action.setEnabled(true);
                            tv_action.setText(default_action);
                            // Rank n highlights label n and shows check icons only for the levels
                            // below it. For example, rank 2 highlights the professional label and
                            // shows only the qualification icon.
                            if (rank == 1) {
                                // 没有交任何认证费
                                rb_qualification_auth.setSelected(true);
                                bind(R.id.iv_qualification_auth).setVisibility(View.GONE);
                                bind(R.id.iv_professional_auth).setVisibility(View.GONE);
                                bind(R.id.iv_experience_auth).setVisibility(View.GONE);
                            } else if (rank == 2) {
                                // 只交了资格认证费
                                rb_professional_auth.setSelected(true);
                                bind(R.id.iv_qualification_auth).setVisibility(View.VISIBLE);
                                bind(R.id.iv_professional_auth).setVisibility(View.GONE);
                                bind(R.id.iv_experience_auth).setVisibility(View.GONE);
                            } else if (rank == 3) {
                                // 只交了资格认证费、专业认证费
                                rb_experience_auth.setSelected(true);
                                bind(R.id.iv_qualification_auth).setVisibility(View.VISIBLE);
                                bind(R.id.iv_professional_auth).setVisibility(View.VISIBLE);
                                bind(R.id.iv_experience_auth).setVisibility(View.GONE);
                            }
                        }
                    } else if (identify == 2) {
                        // 认证审核中
                        if (rank == 1) {
                            rb_qualification_auth.setSelected(true);
                            bind(R.id.iv_qualification_auth).setVisibility(View.GONE);
                            bind(R.id.iv_professional_auth).setVisibility(View.GONE);
                            bind(R.id.iv_experience_auth).setVisibility(View.GONE);
                        } else if (rank == 2) {
                            rb_professional_auth.setSelected(true);
                            bind(R.id.iv_qualification_auth).setVisibility(View.VISIBLE);
                            bind(R.id.iv_professional_auth).setVisibility(View.GONE);
                            bind(R.id.iv_experience_auth).setVisibility(View.GONE);
                        } else if (rank == 3) {
                            rb_experience_auth.setSelected(true);
                            bind(R.id.iv_qualification_auth).setVisibility(View.VISIBLE);
                            bind(R.id.iv_professional_auth).setVisibility(View.VISIBLE);
                            bind(R.id.iv_experience_auth).setVisibility(View.GONE);
                        } else if (rank == 4) {
                            bind(R.id.iv_qualification_auth).setVisibility(View.VISIBLE);
                            bind(R.id.iv_professional_auth).setVisibility(View.VISIBLE);
                            bind(R.id.iv_experience_auth).setVisibility(View.VISIBLE);
                        }
                        tv_action.setEnabled(false);
                        tv_action.setText("资料审核中...");
                    } else if (identify == 1) {
                        // The button is enabled, and the pay format is filled with the section
                        // that matches rank. Rank 4 shows all icons but leaves the text unchanged.
                        tv_action.setEnabled(true);
                        if (rank == 1) {
                            rb_qualification_auth.setSelected(true);
                            bind(R.id.iv_qualification_auth).setVisibility(View.GONE);
                            bind(R.id.iv_professional_auth).setVisibility(View.GONE);
                            bind(R.id.iv_experience_auth).setVisibility(View.GONE);
                            tv_action.setText(String.format(pay, "资格认证"));
                        } else if (rank == 2) {
                            rb_professional_auth.setSelected(true);
                            bind(R.id.iv_qualification_auth).setVisibility(View.VISIBLE);
                            bind(R.id.iv_professional_auth).setVisibility(View.GONE);
                            bind(R.id.iv_experience_auth).setVisibility(View.GONE);
                            tv_action.setText(String.format(pay, "专业认证"));
                        } else if (rank == 3) {
                            rb_experience_auth.setSelected(true);
                            bind(R.id.iv_qualification_auth).setVisibility(View.VISIBLE);
                            bind(R.id.iv_professional_auth).setVisibility(View.VISIBLE);
                            bind(R.id.iv_experience_auth).setVisibility(View.GONE);
                            tv_action.setText(String.format(pay, "经验认证"));
                        } else if (rank == 4) {
                            bind(R.id.iv_qualification_auth).setVisibility(View.VISIBLE);
                            bind(R.id.iv_professional_auth).setVisibility(View.VISIBLE);
                            bind(R.id.iv_experience_auth).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onResult() {
                dismissDialog();
            }
        });
    }

    /**
     * 获取交易流水号
     */
    private void getTradeNumber() {
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("lawyerPhone", getStringSharedPreferences("userPhone"));
        // The requested level is one above the current rank, so rank 1 sends "2".
        params.put("identify", String.valueOf(rank + 1));
        HttpUtils.postAsyn(NetworkConst.GET_TRADE_NUMBER, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                if (code == 0) {
                    // A missing tradeNum becomes "", which is passed on as the id.
                    String number = response.optString("tradeNum", "");
                    Bundle bundle = new Bundle();
                    bundle.putString("id", number);
                    // The fee passed is the one for the level being paid: rank 1 gives zgrz, 2
                    // gives zyrz and 3 gives jyrz. Any other rank puts no money key in the bundle.
                    if (rank == 1) {
                        bundle.putString("money", zgrz);
                    } else if (rank == 2) {
                        bundle.putString("money", zyrz);
                    } else if (rank == 3) {
                        bundle.putString("money", jyrz);
                    }
                    bundle.putInt("rank", rank);
                    // Request code 11 makes onActivityResult reload the state when payment returns
                    // RESULT_OK.
                    goActivityForResult(PayActivity.class, bundle, 11);
                } else {
                    // The server message is shown only when the request fails with a non-zero
                    // code.
                    showToast(response.optString("message"));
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
            case R.id.tv_action:
                // identify comes from the last getData response, or is still the default 3 before
                // any response. tv_action is disabled until that response, though.
                if (identify == 3) {
                    getTradeNumber();
                } else if (identify == 2) {
                } else if (identify == 1) {
                    Bundle bundle = new Bundle();
                    // The forms receive the alipayTradeNum from the last getData response.
                    bundle.putString("tradeNum", alipayTradeNum);
                    if (rank == 1) {
                        // 资格认证
                        goActivityForResult(QualificationAuthActivity.class, bundle, 1);
                    } else if (rank == 2) {
                        // 专业认证
                        goActivityForResult(ProfessionalAuthActivity.class, bundle, 2);
                    } else if (rank == 3) {
                        // 经验认证
                    }
                }
                break;
        }
    }
}
