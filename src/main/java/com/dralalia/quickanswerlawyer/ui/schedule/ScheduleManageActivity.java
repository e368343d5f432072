/*
 * Shows the schedules for the phone number stored under userPhone as a paged list, with a header
 * holding a type filter popup and a time-sort toggle. Every reload (first start, filter pick, sort
 * toggle, pull-down, or a RESULT_OK return from the detail screen) resets pageIndex to 1 and calls
 * getData. getData posts the phone, page, order and type, then rebuilds or extends the schedules
 * list that recyclerAdapter reads. Load-more raises pageIndex first and steps it back if that page
 * fails. A row's delete button asks for confirmation, posts the removal and drops the row on
 * success.
 */
package com.dralalia.quickanswerlawyer.ui.schedule;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.bean.Schedule;
import com.dralalia.quickanswerlawyer.bean.ScheduleType;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.VerticalLinearRecyclerViewActivity;
import com.dralalia.xldutils.adapter.BaseRecyclerAdapter;
import com.dralalia.xldutils.adapter.HeaderAndFooterRecyclerAdapter;
import com.dralalia.xldutils.adapter.ListAdapter;
import com.dralalia.xldutils.network.HttpUtils;
import com.dralalia.xldutils.utils.DensityUtil;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleManageActivity extends VerticalLinearRecyclerViewActivity
        implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Filter choices built once in initTypeList and bound by the popup adapter; at most one is
     * flagged selected at a time.
     */
    private List<ScheduleType> types = new ArrayList<>();
    /**
     * Rows read by recyclerAdapter: getData clears it on page 1 and appends on later pages, and
     * deleteSchedule removes from it.
     */
    private List<Schedule> schedules = new ArrayList<>();
    private HeaderAndFooterRecyclerAdapter<Schedule> recyclerAdapter;

    private ListPopupWindow listPopupWindow;
    private ListAdapter<ScheduleType> listAdapter;

    /**
     * 1-based page the next getData asks for; set before each request and stepped back by the
     * callbacks when a later page fails.
     */
    private int pageIndex = 1;
    /**
     * Name of the chosen filter entry, sent as the key parameter; it starts as the first entry's
     * name, which initTypeList marks selected.
     */
    private String type = "不限";
    /**
     * Sort code sent as order; the time-sort click flips it between "1" and "2".
     */
    private String order = "1";

    @Override
    protected void initView() {
        super.initView();
        setTitle("日程管理");
        setItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.dividing_line_color))
                .margin(DensityUtil.dip2px(this, 16))
                .build());
        View view = View.inflate(this, R.layout.activity_schedule_manage, null);
        // The header goes in before initTypeList and the click wiring, which look up ll_filter,
        // tv_type and tv_timeSort by id.
        addView(2, view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initTypeList();
        mHolder.setOnClickListener(R.id.tv_timeSort, this);
        mHolder.setOnClickListener(R.id.tv_type, this);
        // The first load, filter picks and sort toggles show the progress dialog; pull-down and
        // load-more do not, and getData's onResult dismisses it.
        showDialog();
        getData();
    }

    @Override
    protected RecyclerView.Adapter setAdapter() {
        recyclerAdapter = new HeaderAndFooterRecyclerAdapter<Schedule>(
                schedules, R.layout.item_schedule_manage_list) {
            @Override
            public void onBind(int position, final Schedule schedule, ViewHolder holder) {
                holder.setText(R.id.tv_time, schedule.getTime());
                holder.setText(R.id.tv_address, schedule.getAddress());
                holder.setText(R.id.tv_type, schedule.getTypeName());
                // The listener captures this row's Schedule object, so the delete acts on that
                // item even if rows shift later.
                holder.bind(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog(schedule);
                    }
                });
            }
        };
        recyclerAdapter.setOnItemClickListener(this);
        return recyclerAdapter;
    }

    @Override
    protected void pullDownRefresh() {
        pageIndex = 1;
        getData();
    }

    @Override
    protected void loadMore() {
        // Raised before the request; getData undoes it if this page errors or returns a non-zero
        // code.
        pageIndex++;
        getData();
    }

    /**
     * 获取日程列表
     */
    private void getData() {
        String userPhone = getStringSharedPreferences("userPhone");
        Map<String, String> params = new HashMap<>();
        params.put("laPhone", userPhone);
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("order", order);
        params.put("key", type);
        // The page this request is for. Example: load-more sets pageIndex to 3, then a pull-down
        // sets it to 1 before page 3 answers; the page-3 callbacks see 3 != 1 and neither append
        // nor decrement.
        final int page = pageIndex;
        HttpUtils.postAsyn(NetworkConst.LAWYER_SCHEDULE, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
                // A failed later page steps back, so the next load-more asks for it again.
                if (page > 1 && page == pageIndex) {
                    pageIndex--;
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                // A missing code reads as -1, so only an explicit 0 counts as success. An answer
                // for a page no longer asked for (the list was reloaded meanwhile) is dropped.
                int code = response.optInt("code", -1);
                if (code == 0 && page == pageIndex) {
                    JSONArray lawyerScheduleList = response.optJSONArray("lawyerScheduleList");
                    if (lawyerScheduleList != null) {
                        // The old rows are cleared first on page 1, so an empty first page leaves
                        // an empty list on screen.
                        if (pageIndex == 1) {
                            schedules.clear();
                        }
                        // An empty later page only shows the end-of-list text and leaves the rows
                        // as they are.
                        if (pageIndex > 1 && lawyerScheduleList.length() <= 0) {
                            setLoadMoreText("没有更多了！");
                        } else {
                            for (int i = 0; i < lawyerScheduleList.length(); i++) {
                                JSONObject jsonObject;
                                // A non-object element becomes an empty JSONObject, so its row is
                                // still added, with every field an empty string from optString.
                                if (lawyerScheduleList.optJSONObject(i) == null) {
                                    jsonObject = new JSONObject();
                                } else {
                                    jsonObject = lawyerScheduleList.optJSONObject(i);
                                }
                                Schedule schedule = new Schedule();
                                // addDateMillis serves as the schedule's id: deleteSchedule sends
                                // it back under that name, and a row tap passes it to the detail
                                // screen as id.
                                schedule.setId(jsonObject.optString("addDateMillis"));
                                schedule.setTime(jsonObject.optString("dateDue"));
                                schedule.setAddress(jsonObject.optString("address"));
                                schedule.setTypeName(jsonObject.optString("proceeding"));
                                schedules.add(schedule);
                            }
                            recyclerAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (page > 1 && page == pageIndex) {
                    pageIndex--;
                }
            }

            @Override
            public void onResult() {
                dismissDialog();
                // Stops the pull-down spinner whatever the outcome.
                setRefreshing(false);
            }
        });
    }

    /**
     * 显示删除的弹框
     *
     * @param schedule
     */
    private void showDeleteDialog(final Schedule schedule) {
        // Nothing is sent until the positive button is pressed; the negative button only closes
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("注意");
        builder.setMessage("确认删除该日程？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteSchedule(schedule);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 删除日程
     *
     * @param schedule
     */
    private void deleteSchedule(final Schedule schedule) {
        showDialog("删除中...");
        Map<String, String> params = new HashMap<>();
        params.put("addDateMillis", schedule.getId());
        params.put("laPhone", getStringSharedPreferences("userPhone"));
        // The server message is shown for any parsed response, but only code 0 removes the row
        // from schedules, with no reload from the server.
        HttpUtils.postAsyn(NetworkConst.DELETE_SCHEDULE, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                showToast(response.optString("message"));
                if (code == 0) {
                    schedules.remove(schedule);
                    recyclerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResult() {
                dismissDialog();
            }
        });
    }

    /**
     * 初始化类型列表
     */
    private void initTypeList() {
        // Ids run 0 to 4 in list order; only the first entry starts selected, which matches the
        // initial type field.
        ScheduleType scheduleType = new ScheduleType();
        scheduleType.setId("0");
        scheduleType.setName("不限");
        scheduleType.setSelected(true);
        types.add(scheduleType);
        ScheduleType openCourt = new ScheduleType();
        openCourt.setId("1");
        openCourt.setName("开庭");
        types.add(openCourt);
        ScheduleType business = new ScheduleType();
        business.setId("2");
        business.setName("办事");
        types.add(business);
        ScheduleType meeting = new ScheduleType();
        meeting.setId("3");
        meeting.setName("会见");
        types.add(meeting);
        ScheduleType other = new ScheduleType();
        other.setId("4");
        other.setName("其他");
        types.add(other);


        // The popup is modal, spans the screen width and hangs under the filter bar.
        listPopupWindow = new ListPopupWindow(this);
        //设置宽高
        listPopupWindow.setContentWidth(mScreenWidth);
        listPopupWindow.setAnchorView(bind(R.id.ll_filter));
        listPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        Drawable dr = getResources().getDrawable(R.drawable.list_popu_bg);
        listPopupWindow.setBackgroundDrawable(dr);
        listPopupWindow.setModal(true);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the five entries are ignored; a valid pick clears every flag
                // before setting the chosen one, then reloads from page 1 filtered by that entry's
                // name.
                if (position >= 0 && position < types.size()) {
                    resetOrderTypeListState();
                    types.get(position).setSelected(true);
                    ((TextView) bind(R.id.tv_type)).setText(types.get(position).getName());
                    type = types.get(position).getName();
                    listPopupWindow.dismiss();
                    showDialog();
                    pageIndex = 1;
                    getData();
                }
            }
        });
        // Each popup row's text view takes its selected state from the entry's flag.
        listAdapter = new ListAdapter<ScheduleType>(this, types, R.layout.item_type_select_list) {
            @Override
            protected void onBind(int position, ScheduleType data, com.dralalia.xldutils.view.utils.ViewHolder holder) {
                holder.setText(R.id.tv_content, data.getName());
                holder.bind(R.id.tv_content).setSelected(data.isSelected());
            }
        };
        listPopupWindow.setAdapter(listAdapter);
    }

    /**
     * 重置列表状态--非选中状态
     */
    private void resetOrderTypeListState() {
        for (ScheduleType type : types) {
            type.setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_type:
                // Opens the popup only if it is not already showing.
                if (listPopupWindow != null && !listPopupWindow.isShowing()) {
                    listPopupWindow.show();
                }
                break;
            case R.id.tv_timeSort:
                // Worked case: an unselected sort view sets order "2" and becomes selected; the
                // next tap sets "1" and clears it. Either way the list reloads from page 1.
                boolean isSelected = v.isSelected();
                order = isSelected ? "1" : "2";
                v.setSelected(!isSelected);
                showDialog();
                pageIndex = 1;
                getData();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the detail screen; RESULT_OK there means the schedule was saved.
        if (resultCode == RESULT_OK && requestCode == 0) {
            pullDownRefresh();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions at or past the list size are ignored.
        if (position < schedules.size()) {
            Bundle bundle = new Bundle();
            bundle.putString("id", schedules.get(position).getId());
            // Request code 0 is the one onActivityResult checks before refreshing.
            goActivityForResult(ScheduleDetailActivity.class, bundle, 0);
        }
    }
}
