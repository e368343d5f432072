/*
 * Shows one order, loaded by the number in the "id" extra, and offers actions that depend on the
 * server's numeric orderStateFigure. getData fills the labels and keeps the phone, name and avatar
 * URL for the call and chat buttons. It then sets up the action button for states 0, 1, 2 and 4.
 * Settlement, confirming service and cancelling set isEdit, and the overridden finish turns that
 * flag into RESULT_OK so the list screen reloads. Settlement is started with request code 0 and
 * cancellation with 1, and onActivityResult tells the two apart.
 */
package com.dralalia.quickanswerlawyer.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.bean.ChatUser;
import com.dralalia.quickanswerlawyer.db.ChatUserDao;
import com.dralalia.quickanswerlawyer.ui.chat.ChatActivity;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.network.HttpUtils;
import com.dralalia.xldutils.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderDetailActivity extends TitleBarActivity implements View.OnClickListener {

    private String id;
    private String phone;
    private String name;
    private String headUrl;
    /**
     * Stays -1 until a load succeeds; tv_action acts only on 1 and 4, so a tap before loading does
     * nothing.
     */
    private int orderStateFigure = -1;
    /**
     * Set by any change and never cleared, so a single change makes finish report RESULT_OK.
     */
    private boolean isEdit = false;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void initView() {
        setTitle("订单详情");
        id = getIntent().getStringExtra("id") == null ? "" : getIntent().getStringExtra("id");
        showDialog();
        getData();
        mHolder.setOnClickListener(R.id.tv_action, this);
        mHolder.setOnClickListener(R.id.tv_call, this);
        mHolder.setOnClickListener(R.id.tv_im, this);
        mHolder.setOnClickListener(R.id.tv_cancel_order, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished settlement (code 0) reloads this screen in place; a finished cancellation
        // (code 1) closes it too, passing RESULT_OK up.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                isEdit = true;
                showDialog();
                getData();
            } else if (requestCode == 1) {
                isEdit = true;
                finish();
            }
        }
    }

    @Override
    public void finish() {
        // Setting the result inside finish covers every way out, including the back key, from one
        // place.
        if (isEdit) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("number", id);
        HttpUtils.postAsyn(NetworkConst.ORDER_DETAIL, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                if (code == 0) {
                    phone = response.optString("userPhone");
                    name = response.optString("userName");
                    headUrl = response.optString("headPortraitsUrl");
                    // phone, name and headUrl are kept in fields so tv_call and tv_im use the last
                    // loaded values; before the first load they are null.
                    mHolder.setText(R.id.tv_name, getString(R.string.string_order_user_name, name));
                    mHolder.setText(R.id.tv_type, getString(R.string.string_order_type, response.optString("domain")));
                    mHolder.setText(R.id.tv_time, getString(R.string.string_order_time, response.optString("addDate")));
                    mHolder.setText(R.id.tv_address, getString(R.string.string_order_address, response.optString("orderPlaceName")));

                    orderStateFigure = response.optInt("orderStateFigure", -1);
                    TextView tv_action = mHolder.bind(R.id.tv_action);
                    TextView tv_cancel_order = mHolder.bind(R.id.tv_cancel_order);
                    // Hidden on every load and shown again only for state 4, so a reload after a
                    // state change hides it.
                    tv_cancel_order.setVisibility(View.GONE);

                    // Other values, such as -1 from a missing key, leave tv_action as it was
                    // before this response.
                    if (orderStateFigure == 0) {
                        tv_action.setVisibility(View.GONE);
                    } else if (orderStateFigure == 1) {
                        tv_action.setVisibility(View.VISIBLE);
                        tv_action.setBackgroundColor(getResources().getColor(R.color.orange));
                        tv_action.setText("去结算");
                        tv_action.setEnabled(true);
                    } else if (orderStateFigure == 2) { // 客户支付中
                        tv_action.setVisibility(View.VISIBLE);
                        tv_action.setBackgroundColor(getResources().getColor(R.color.disabledColor));
                        tv_action.setText("客户支付中");
                        tv_action.setEnabled(false);
                    } else if (orderStateFigure == 4) {
                        tv_action.setVisibility(View.VISIBLE);
                        tv_action.setText("确认服务");
                        tv_action.setBackgroundColor(getResources().getColor(R.color.orange));
                        tv_cancel_order.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onResult() {
                dismissDialog();
            }
        });
    }

    private void sureOrder() {
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("laPhone", getStringSharedPreferences("userPhone"));
        params.put("number", id);
        HttpUtils.postAsyn(NetworkConst.SURE_SERVICE, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                showToast(response.optString("message"));
                // After confirming, the reload makes the buttons follow the new state, and isEdit
                // makes the list refresh on exit.
                if (code == 0) {
                    isEdit = true;
                    showDialog();
                    getData();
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
            case R.id.tv_call:
                Utils.callPhone(this, phone);
                break;
            case R.id.tv_action:
                // Only states 1 and 4 have an action; in state 2 the view is disabled and sends no
                // clicks.
                if (orderStateFigure == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", id);
                    goActivityForResult(SettlementOrderActivity.class, bundle, 0);
                } else if (orderStateFigure == 4) {
                    sureOrder();
                }
                break;
            case R.id.tv_im:
                // The chat partner is saved locally with the phone as user id, and the same phone
                // goes to ChatActivity as "userId".
                ChatUser user = new ChatUser();
                user.setName(name);
                user.setUserId(phone);
                user.setHeadUrl(headUrl);
                ChatUserDao chatUserDao = new ChatUserDao(this);
                chatUserDao.saveUser(user);
                Bundle bundle = new Bundle();
                bundle.putString("userId", phone);
                goActivity(ChatActivity.class, bundle);
                break;
            case R.id.tv_cancel_order:
                Bundle extra = new Bundle();
                // CancelOrderActivity reads this as "number"; code 1 sends its RESULT_OK to the
                // branch that closes this screen.
                extra.putString("number", id);
                goActivityForResult(CancelOrderActivity.class, extra, 1);
                break;
            default:
                break;
        }
    }
}
