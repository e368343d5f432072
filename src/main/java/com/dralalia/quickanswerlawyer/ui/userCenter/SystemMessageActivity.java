/*
 * Lists system messages for the stored userPhone in pages: pull-down reloads page 1 and load-more
 * requests the next page. Each row shows the content, the time and an unread marker, plus a delete
 * button that posts the message id at once and drops the row on success. Tapping a row records its
 * index and opens the detail screen with the whole message. When that screen returns RESULT_OK,
 * the recorded row's read flag is set to 0 and its marker hidden.
 */
package com.dralalia.quickanswerlawyer.ui.userCenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.bean.SystemMessage;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.VerticalLinearRecyclerViewActivity;
import com.dralalia.xldutils.adapter.BaseRecyclerAdapter;
import com.dralalia.xldutils.network.HttpUtils;
import com.dralalia.xldutils.utils.DensityUtil;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemMessageActivity extends VerticalLinearRecyclerViewActivity
        implements BaseRecyclerAdapter.OnItemClickListener {
    private List<SystemMessage> systemMessages = new ArrayList<>();
    private BaseRecyclerAdapter<SystemMessage> messageBaseRecyclerAdapter;
    /**
     * 1-based page the next getData asks for; loadMore raises it, and the callbacks step it back
     * when a later page fails.
     */
    private int pageIndex = 1;
    /**
     * It is -1 until a row is tapped; onActivityResult checks it against the current list size
     * because the list may have been reloaded meanwhile.
     */
    private int position = -1;//记录点击的索引

    @Override
    protected void initView() {
        super.initView();
        setTitle("系统消息");
        setItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(this.getResources().getColor(R.color.dividing_line_color))
                .margin(DensityUtil.dip2px(this, 20), DensityUtil.dip2px(this, 20))
                .build());
        // Only the first load shows the progress dialog; onResult dismisses it and stops the
        // refresh spinner.
        showDialog();
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 0) {
            if (position >= 0 && position < systemMessages.size()) {
                systemMessages.get(position).setIsRead(0);
                messageBaseRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 获取消息列表
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("laPhone", getStringSharedPreferences("userPhone"));
        params.put("pageIndex", String.valueOf(pageIndex));
        HttpUtils.postAsyn(NetworkConst.NEWS_LIST, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
                // A failed later page steps back, so the next load-more asks for it again.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                // A non-zero or missing code steps a later page back; code 0 with no newList array
                // changes nothing.
                if (code == 0) {
                    JSONArray newsArray = response.optJSONArray("newList");
                    if (newsArray != null) {
                        // Page 1 replaces the list and later pages append; an empty later page
                        // adds nothing but still notifies the adapter.
                        if (pageIndex == 1) {
                            systemMessages.clear();
                        }
                        for (int i = 0; i < newsArray.length(); i++) {
                            JSONObject jsonObject;
                            // A non-object entry becomes an empty JSONObject, so its row is added
                            // with empty strings and isRead 0.
                            if (newsArray.optJSONObject(i) == null) {
                                jsonObject = new JSONObject();
                            } else {
                                jsonObject = newsArray.optJSONObject(i);
                            }
                            SystemMessage systemMessage = new SystemMessage();
                            systemMessage.setTime(jsonObject.optString("publishDate", ""));
                            systemMessage.setContent(jsonObject.optString("content"));
                            systemMessage.setId(jsonObject.optString("id"));
                            // A missing isRead reads as 0, which onBind treats like a read
                            // message.
                            systemMessage.setIsRead(jsonObject.optInt("isRead"));
                            systemMessages.add(systemMessage);
                        }

                        messageBaseRecyclerAdapter.notifyDataSetChanged();
                    }
                } else if (pageIndex > 1) {
                    pageIndex--;
                }
            }

            @Override
            public void onResult() {
                dismissDialog();
                setRefreshing(false);
            }
        });
    }

    @Override
    protected RecyclerView.Adapter setAdapter() {
        messageBaseRecyclerAdapter = new BaseRecyclerAdapter<SystemMessage>(systemMessages, R.layout.item_system_message) {
            @Override
            public void onBind(int position, final SystemMessage systemMessage, ViewHolder holder) {
                // isRead 0 hides the marker, and any other value shows it.
                holder.bind(R.id.isRead).setVisibility(systemMessage.getIsRead() == 0 ? View.GONE : View.VISIBLE);
                holder.setText(R.id.tv_content, systemMessage.getContent());
                holder.setText(R.id.tv_time, systemMessage.getTime());
                holder.bind(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes straight away, with no confirmation step.
                        deleteMessage(systemMessage);
                    }
                });
            }
        };
        messageBaseRecyclerAdapter.setOnItemClickListener(this);
        return messageBaseRecyclerAdapter;
    }

    /**
     * 删除消息
     *
     * @param systemMessage
     */
    private void deleteMessage(final SystemMessage systemMessage) {
        showDialog("删除中...");
        Map<String, String> params = new HashMap<>();
        // Only the message id is posted; the user's phone is not sent.
        params.put("id", systemMessage.getId());
        HttpUtils.postAsyn(NetworkConst.DELETE_NEWS, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                // Only code 0 removes the row; the list is not reloaded, and no server message is
                // shown.
                if (code == 0) {
                    systemMessages.remove(systemMessage);
                    messageBaseRecyclerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResult() {
                dismissDialog();
            }
        });
    }

    @Override
    protected void pullDownRefresh() {
        // Resetting to 1 makes getData clear the list before adding the answer.
        pageIndex = 1;
        getData();
    }

    @Override
    protected void loadMore() {
        pageIndex++;
        getData();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions at or past the list size are ignored.
        if (position < systemMessages.size()) {
            Bundle bundle = new Bundle();
            // The whole SystemMessage goes under the key id, which SystemMessageDetailActivity
            // reads back as a serializable.
            bundle.putSerializable("id", systemMessages.get(position));
            this.position = position;
            // Request code 0 matches the check in onActivityResult.
            goActivityForResult(SystemMessageDetailActivity.class, bundle, 0);
        }
    }
}
