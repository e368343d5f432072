/*
 * Shows the signed-in user's orders as a paged, pull-to-refresh list, and lets completed orders be
 * deleted. Paging lives in pageIndex: pullDownRefresh sets it to 1, loadMore adds one, and getData
 * posts it with the stored phone. The response then replaces the list on page 1 or appends to it
 * on later pages. The adapter reads the shared orders list directly, so each change to it is
 * followed by notifyDataSetChanged. Tapping a row opens OrderDetailActivity with request code 0,
 * and a RESULT_OK back reloads from page 1.
 */
package com.dralalia.quickanswerlawyer.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.bean.Order;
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

public class MyOrdersListActivity extends VerticalLinearRecyclerViewActivity
        implements BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Shared backing list: the adapter reads it, getData fills it and deleteOrder removes from it.
     */
    private List<Order> orders = new ArrayList<>();
    private HeaderAndFooterRecyclerAdapter<Order> orderAdapter;
    /**
     * Page number sent to the server, starting at 1. Page 1 means replace the list and any higher
     * page means append.
     */
    private int pageIndex = 1;

    @Override
    protected void initView() {
        super.initView();
        setTitle("我的订单");
        setItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.dividing_line_color))
                .margin(DensityUtil.dip2px(this, 16))
                .build());
        // First load of page 1 behind a dialog; later loads come only from refresh or load-more.
        showDialog();
        getData();
    }

    @Override
    protected RecyclerView.Adapter setAdapter() {
        orderAdapter = new HeaderAndFooterRecyclerAdapter<Order>(orders, R.layout.item_order_list) {
            @Override
            public void onBind(int position, final Order order, BaseRecyclerAdapter.ViewHolder holder) {
                holder.setText(R.id.tv_name, String.format("客户名称：%s", order.getUserName()));

                holder.setText(R.id.tv_time, order.getTime());

                final TextView tv_state = holder.bind(R.id.tv_state);
                tv_state.setText(order.getState());

                TextView delete = holder.bind(R.id.tv_delete);
                // Only orders whose state equals this fixed string show the delete button and an
                // unselected state label; every other state hides it and selects the label. Orders
                // built in getData never have a null state, because optString returns an empty
                // string for a missing key.
                if (order.getState().equals("已完成")) {
                    tv_state.setSelected(false);
                    delete.setVisibility(View.VISIBLE);
                } else {
                    tv_state.setSelected(true);
                    delete.setVisibility(View.INVISIBLE);
                }
                // The listener is reset on every bind, even while the button is invisible, so a
                // recycled row always deletes its current order.
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteOrder(order);
                    }
                });

            }
        };
        orderAdapter.setOnItemClickListener(this);
        return orderAdapter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the detail screen is started with code 0, and it returns RESULT_OK after changing
        // an order, so the list reloads from the first page.
        if (resultCode == RESULT_OK && requestCode == 0) {
            pullDownRefresh();
        }
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("laPhone", getStringSharedPreferences("userPhone"));
        params.put("pageIndex", String.valueOf(pageIndex));
        HttpUtils.postAsyn(NetworkConst.MY_ORDERS, params, new HttpUtils.ResultCallback<JSONObject>() {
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
                if (code == 0) {
                    JSONArray ordersList = response.optJSONArray("orders");
                    if (ordersList != null) {
                        // The old rows are cleared only once a page-1 reply arrives, so a failed
                        // refresh keeps what was shown.
                        if (pageIndex == 1) {
                            orders.clear();
                            if (ordersList.length() == 0) {
                                setLoadMoreText("暂无数据！");
                            }
                        }

                        if (pageIndex > 1 && ordersList.length() == 0) {
                            setLoadMoreText("没有更多了！");
                        }
                        for (int i = 0; i < ordersList.length(); i++) {
                            JSONObject object;
                            // A non-object element becomes an empty JSONObject, so it still adds
                            // an Order whose fields are all empty strings.
                            if (ordersList.optJSONObject(i) == null) {
                                object = new JSONObject();
                            } else {
                                object = ordersList.optJSONObject(i);
                            }

                            Order order = new Order();
                            // The order number serves as the id; deleteOrder and onItemClick both
                            // send it back to the server or the detail screen.
                            order.setId(object.optString("number"));
                            order.setUserName(object.optString("userName"));
                            order.setTime(object.optString("addDate"));
                            order.setState(object.optString("state"));
                            orders.add(order);
                        }
                        orderAdapter.notifyDataSetChanged();
                    }
                } else if (pageIndex > 1) {
                    pageIndex--;
                }
            }

            @Override
            public void onResult() {
                dismissDialog();
                // Stops the pull-down or load-more spinner whatever the outcome.
                setRefreshing(false);
            }
        });
    }

    private void deleteOrder(final Order order) {
        showDialog("删除中...");
        Map<String, String> params = new HashMap<>();
        params.put("number", order.getId());
        HttpUtils.postAsyn(NetworkConst.DELETE_ORDER, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                if (code == 0) {
                    // The same Order instance captured at bind time is removed, then the whole
                    // list is redrawn.
                    orders.remove(order);
                    orderAdapter.notifyDataSetChanged();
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
        // Resetting to 1 makes getData clear and reload instead of append.
        pageIndex = 1;
        getData();
    }

    @Override
    protected void loadMore() {
        // The page is advanced before the request; onError and a non-zero code undo this step.
        pageIndex++;
        getData();
    }

    @Override
    public void onItemClick(View view, int position) {
        Bundle extras = new Bundle();
        // The order number goes out as "id", the key OrderDetailActivity reads, and code 0 matches
        // the check in onActivityResult.
        extras.putString("id", orders.get(position).getId());
        goActivityForResult(OrderDetailActivity.class, extras, 0);
    }
}
