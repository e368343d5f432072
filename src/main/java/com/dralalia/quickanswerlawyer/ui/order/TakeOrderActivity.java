/*
 * Shows an incoming order's details, taken from intent extras, and offers four actions: call the
 * user, chat with them, confirm the order, or cancel it. Confirming posts the stored phone and
 * order number to the confirm endpoint and closes the screen on code 0. Cancelling opens
 * CancelOrderActivity with request code 0. When that screen returns RESULT_OK, onActivityResult
 * closes this one as well.
 */
package com.dralalia.quickanswerlawyer.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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

public class TakeOrderActivity extends TitleBarActivity implements View.OnClickListener {

    /**
     * userId holds the "userPhone" extra. It is both the number dialled by tv_call and the id used
     * for the chat user and ChatActivity.
     */
    private String userId;
    private String orderNumber;
    private String userName;
    private String headUrl;
    private ChatUserDao chatUserDao;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_take_order;
    }

    @Override
    protected void initView() {
        setTitle("接单");
        chatUserDao = new ChatUserDao(this);
        userId = getIntent().getStringExtra("userPhone");
        String address = getIntent().getStringExtra("address");
        String time = getIntent().getStringExtra("time");
        userName = getIntent().getStringExtra("userName");
        orderNumber = getIntent().getStringExtra("orderNumber");
        String type = getIntent().getStringExtra("type");
        headUrl = getIntent().getStringExtra("headUrl");
        // Each value is filled into a format string resource. address, time and type are used only
        // for display, so they are kept as locals.
        mHolder.setText(R.id.tv_name, getString(R.string.string_order_user_name, userName));
        mHolder.setText(R.id.tv_address, getString(R.string.string_order_address, address));
        mHolder.setText(R.id.tv_time, getString(R.string.string_order_time, time));
        mHolder.setText(R.id.tv_type, getString(R.string.string_order_type, type));
        mHolder.setOnClickListener(R.id.tv_call, this);
        mHolder.setOnClickListener(R.id.tv_im, this);
        mHolder.setOnClickListener(R.id.tv_sure_order, this);
        mHolder.setOnClickListener(R.id.tv_cancel_order, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 0 comes only from the cancel action, so a confirmed cancel closes this
            // order screen too.
            if (requestCode == 0) {
                finish();
            }
        }
    }

    private void sureOrder() {
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("laPhone", getStringSharedPreferences("userPhone"));
        params.put("number", orderNumber);
        HttpUtils.postAsyn(NetworkConst.SURE_SERVICE, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                // A missing code becomes -1, so only an explicit 0 closes the screen. The server
                // message is shown in both cases.
                int code = response.optInt("code", -1);
                showToast(response.optString("message"));
                if (code == 0) {
                    TakeOrderActivity.this.finish();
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
                Utils.callPhone(this, userId);
                break;
            case R.id.tv_im:
                ChatUser chatUser = new ChatUser();
                chatUser.setHeadUrl(headUrl);
                chatUser.setUserId(userId);
                chatUser.setName(userName);
                // The user's name and head URL are saved under userId before ChatActivity opens
                // with that same id.
                chatUserDao.saveUser(chatUser);
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                goActivity(ChatActivity.class, bundle);
                break;
            case R.id.tv_sure_order:
                sureOrder();
                break;
            case R.id.tv_cancel_order:
                Bundle extra = new Bundle();
                extra.putString("number", orderNumber);
                // Request code 0 is the value that onActivityResult checks for.
                goActivityForResult(CancelOrderActivity.class, extra, 0);
                break;
        }
    }
}
