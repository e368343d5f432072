/*
 * Lists client appraisals one page at a time for the identifier passed in the "id" extra, which is
 * sent as laPhone. pageIndex drives the paging: pull-down resets it to 1, load-more increments it,
 * and getData posts it with the id. The response callback clears the list on page 1, appends each
 * returned item, and steps pageIndex back when a later page fails. onResult hides both the loading
 * dialog and the refresh indicator after each request.
 */
package com.dralalia.quickanswerlawyer.ui.lawyerCard;

import android.support.v7.widget.RecyclerView;

import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.bean.Appraise;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.VerticalLinearRecyclerViewActivity;
import com.dralalia.xldutils.adapter.BaseRecyclerAdapter;
import com.dralalia.xldutils.adapter.HeaderAndFooterRecyclerAdapter;
import com.dralalia.xldutils.network.HttpUtils;
import com.dralalia.xldutils.utils.DensityUtil;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppraiseListActivity extends VerticalLinearRecyclerViewActivity {
    /**
     * Page currently requested; starts at 1 and is sent as a string.
     */
    private int pageIndex = 1;
    private List<Appraise> appraises = new ArrayList<>();
    private HeaderAndFooterRecyclerAdapter<Appraise> adapter;
    private String id;

    @Override
    protected void initView() {
        super.initView();
        setTitle("客户评价");
        setItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(getResources().getColor(R.color.dividing_line_color)).margin(DensityUtil.dip2px(this, 16)).build());
        id = getIntent().getStringExtra("id");
        // A missing extra becomes an empty string, so the request always carries laPhone.
        id = id == null ? "" : id;
        // Shown for the first load only; onResult dismisses it.
        showDialog();
        getData();
    }

    @Override
    protected RecyclerView.Adapter setAdapter() {
        adapter = new HeaderAndFooterRecyclerAdapter<Appraise>(appraises, R.layout.item_appraise) {
            @Override
            public void onBind(int position, Appraise appraise, BaseRecyclerAdapter.ViewHolder holder) {

                holder.setText(R.id.tv_content, appraise.getContent());
                holder.setText(R.id.tv_time, appraise.getTime());
            }
        };

        return adapter;
    }

    @Override
    protected void pullDownRefresh() {

        // Restarting at page 1 makes the response replace the list instead of appending to it.
        pageIndex = 1;
        getData();
    }

    @Override
    protected void loadMore() {

        // Incremented before the request; the callbacks undo this if the page fails.
        pageIndex++;
        getData();
    }

    private void getData() {

        Map<String, String> params = new HashMap<>();
        params.put("laPhone", id);
        params.put("pageIndex", String.valueOf(pageIndex));

        HttpUtils.postAsyn(NetworkConst.APPRAISE_LIST, params, new HttpUtils.ResultCallback<JSONObject>() {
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

                // A non-zero or missing code (read as -1) leaves the list as it was and steps a
                // later page back, as onError does.
                int code = response.optInt("code", -1);
                if (code == 0) {

                    JSONArray list = response.optJSONArray("evaluateList");
                    // A code 0 response without evaluateList changes nothing, and pageIndex is not
                    // stepped back in that case.
                    if (list != null) {

                        // Page 1 replaces the list, so a refresh does not duplicate items already
                        // shown.
                        if (pageIndex == 1) {

                            appraises.clear();
                        }

                        // An empty page only sets the footer text: past page 1 it means the end
                        // was reached, and on page 1 it means there are no appraisals at all.
                        if (list.length() <= 0) {

                            if (pageIndex > 1) {

                                setLoadMoreText("没有更多了！");
                            } else {
                                setLoadMoreText("暂无评价！");
                            }
                        }

                        for (int i = 0; i < list.length(); i++) {

                            JSONObject obj = list.optJSONObject(i);
                            Appraise appraise = new Appraise();
                            appraise.setContent(obj.optString("content"));
                            // A missing date is shown as an empty string.
                            appraise.setTime(obj.optString("evaluateDate", ""));

                            appraises.add(appraise);
                        }
                        adapter.notifyDataSetChanged();

                    }
                } else if (pageIndex > 1) {
                    pageIndex--;
                }
            }

            @Override
            public void onResult() {
                // Runs after either outcome, so the dialog and the refresh spinner are always
                // cleared.
                dismissDialog();
                setRefreshing(false);
            }
        });
    }
}
