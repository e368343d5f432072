/*
 * Shows a paged list of the lawyers one user follows, fetched from the server as JSON and bound
 * straight from JSONObject items without a model class. The first time the fragment becomes
 * visible, it adds a divider, shows a progress dialog and loads page 1. Pull-down resets to page
 * 1, and load-more moves to the next page. Every load goes through getData, whose callback either
 * replaces the list (page 1) or appends to it, and steps the page number back on failure. The
 * adapter wraps the same lawyers list, so changes to it appear after notifyDataSetChanged.
 */
package com.dralalia.quickanswerlawyer.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.ui.lawyerCard.LawyerCardActivity;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.adapter.BaseRecyclerAdapter;
import com.dralalia.xldutils.adapter.HeaderAndFooterRecyclerAdapter;
import com.dralalia.xldutils.fragment.VerticalLinearRecyclerViewFragment;
import com.dralalia.xldutils.network.HttpUtils;
import com.dralalia.xldutils.utils.DensityUtil;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 律师关注的律师列表
 */
public class LawyerAttentionListFragment extends VerticalLinearRecyclerViewFragment {

    /**
     * Shared with the adapter. It is cleared and refilled in place and never reassigned, so the
     * adapter always sees the current contents.
     */
    private List<JSONObject> lawyers = new ArrayList<>();
    private HeaderAndFooterRecyclerAdapter<JSONObject> adapter;
    /**
     * One-based page number; getData reads it when building the request, and the callbacks read it
     * again to decide between clearing and appending.
     */
    private int pageIndex = 1;
    private String userId;

    public static LawyerAttentionListFragment newInstance(String id) {
        LawyerAttentionListFragment fragment = new LawyerAttentionListFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument bundle or id becomes an empty string, which is then sent as
        // lawyerPhone.
        userId = getArguments() == null ? "" : getArguments().getString("id", "");
    }

    @Override
    protected void onFirstVisibleToUser() {
        setItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .color(Color.parseColor("#E5E5E5")).margin(DensityUtil.dip2px(context, 16)).build());
        showDialog();
        getData();
    }

    @Override
    protected RecyclerView.Adapter setAdapter() {
        adapter = new HeaderAndFooterRecyclerAdapter<JSONObject>(lawyers, R.layout.item_lawyer_attention) {
            @Override
            public void onBind(int position, JSONObject data, BaseRecyclerAdapter.ViewHolder holder) {
                SimpleDraweeView dv_head = holder.bind(R.id.dv_head);
                // BASE_URL is used as a format string, and the item's relative head image path is
                // put into it to form the full URL.
                dv_head.setImageURI(Uri.parse(String.format(NetworkConst.BASE_URL, data.optString("headPortraitsUrl"))));
                holder.setText(R.id.tv_attention_name, data.optString("lawyerName"));
                holder.setText(R.id.tv_attention_good_at, data.optString("beGoodAtCannelName"));
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // The click position indexes the lawyers list directly, and that entry's phone is
                // passed on as the card screen's id.
                bundle.putString("id", lawyers.get(position).optString("phone"));
                goActivity(LawyerCardActivity.class, bundle);
            }
        });
        return adapter;
    }

    @Override
    protected void pullDownRefresh() {
        pageIndex = 1;
        getData();
    }

    @Override
    protected void loadMore() {
        // Advanced before the request goes out; for example, a load-more on page 3 asks for page
        // 4.
        pageIndex++;
        getData();
    }

    @Override
    protected void onVisibleToUser() {
    }

    @Override
    protected void onInvisibleToUser() {
    }

    /**
     * 获取关注的律师
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("lawyerPhone", userId);
        map.put("pageIndex", String.valueOf(pageIndex));
        HttpUtils.postAsyn(NetworkConst.LAWYER_ATTENTION_LIST, map, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String errorMsg) {
                showToast(errorMsg);
                // A failed later page steps back, so the next load-more asks for it again.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }

            @Override
            public void onResponse(JSONObject result) {
                // A missing code reads as -1, so only an explicit 0 counts as success.
                if (result.optInt("code", -1) != 0) {
                    showToast(result.optString("message"));
                    // Same step-back as in onError, with page 1 as the lowest page it returns to.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    return;
                }
                JSONArray array = result.optJSONArray("myAttentions");
                // Without the array, the list stays unchanged and the page number is not stepped
                // back.
                if (array == null) {
                    return;
                }
                // Clearing only on page 1 makes a refresh replace the list, while later pages
                // append to it.
                if (pageIndex == 1) {
                    lawyers.clear();
                }
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // A non-object entry becomes an empty JSONObject, so positions still match the
                    // array; its fields then bind as empty strings.
                    lawyers.add(item == null ? new JSONObject() : item);
                }
                // An empty page shows the no-follows text on page 1 and the no-more text on later
                // pages.
                if (array.length() == 0) {
                    setLoadMoreText(pageIndex == 1 ? "暂无关注！" : "没有更多了！");
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onResult() {
                // Hides the dialog shown in onFirstVisibleToUser and stops the pull-down spinner.
                dismissDialog();
                setRefreshing(false);
            }
        });
    }
}
