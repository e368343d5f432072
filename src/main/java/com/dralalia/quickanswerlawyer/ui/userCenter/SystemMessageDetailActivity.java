/*
 * Shows one system message passed in the intent and posts its id to mark it read. The time and
 * content come from the passed object. The network call sets isRead only on code 0, and only then
 * does finish report RESULT_OK to the list screen.
 */
package com.dralalia.quickanswerlawyer.ui.userCenter;

import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.bean.SystemMessage;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.network.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SystemMessageDetailActivity extends TitleBarActivity {
    private SystemMessage message;
    /**
     * Set only by a successful read call; finish checks it to decide the result.
     */
    private boolean isRead = false;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_system_message_detail;
    }

    @Override
    protected void initView() {
        setTitle("消息详情");
        // Without the extra, a new empty SystemMessage is used instead of casting null.
        message = getIntent().getSerializableExtra("id") == null ? new SystemMessage() :
                (SystemMessage) getIntent().getSerializableExtra("id");
        // The time and content come with the message, so they show whatever the read mark gets.
        mHolder.setText(R.id.tv_time, message.getTime());
        mHolder.setText(R.id.tv_content, message.getContent());
        // The dialog covers the read call and is dismissed in onResult.
        showDialog();
        getData();
    }

    /**
     * 设置消息为已读
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("id", message.getId());
        HttpUtils.postAsyn(NetworkConst.NEWS_IS_READ, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                if (code == 0) {
                    isRead = true;
                }
            }

            @Override
            public void onResult() {
                dismissDialog();
            }
        });
    }

    @Override
    public void finish() {
        // Leaving before the read call succeeds sets no result, so the list keeps the unread
        // marker.
        if (isRead) {
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
