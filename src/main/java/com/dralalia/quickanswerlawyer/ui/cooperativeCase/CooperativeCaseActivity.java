/*
 * Shows a paged list of cooperation cases and lets the user open one or publish a new one. getData
 * posts the current pageIndex, and on success it rebuilds or extends caseNeeds, the list handed to
 * the adapter, then notifies the adapter. Pull-to-refresh and RESULT_OK from the screens it starts
 * reset pageIndex to 1. Load-more advances it, and a failed page is stepped back so it is asked
 * for again. Publishing needs the stored login flag and a userRank of at least 2; lower ranks get
 * a prompt to get certified instead.
 */
package com.dralalia.quickanswerlawyer.ui.cooperativeCase;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.bean.CaseNeeds;
import com.dralalia.quickanswerlawyer.ui.LoginActivity;
import com.dralalia.quickanswerlawyer.ui.qualificationCertification.PersonalCertificationActivity;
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

/**
 * class: 合作办案
 */

public class CooperativeCaseActivity extends VerticalLinearRecyclerViewActivity implements BaseRecyclerAdapter.OnItemClickListener {

    private BaseRecyclerAdapter<CaseNeeds> listAdapter;
    /**
     * Shared by getData, which fills it, the adapter, which draws rows from it, and onItemClick,
     * which reads ids from it.
     */
    private List<CaseNeeds> caseNeeds = new ArrayList<>();

    //获取合作列表的页数下标
    private int pageIndex = 1;

    @Override
    protected void initView() {
        super.initView();
        setTitle("合作办案");
        setRightButton("发布需求", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked before rank, so a logged-out user goes to the login screen
                // without seeing the certification prompt.
                if (!getBooleanSharedPreferences("isLogin")) {
                    goActivity(LoginActivity.class);
                    return;
                }
                // Ranks below 2 get the certification prompt instead of the form. Request code 0
                // ties the form's RESULT_OK back to onActivityResult.
                if (getIntSharedPreferences("userRank") < 2) {
                    showNoticeDialog();
                } else {
                    goActivityForResult(AddNewCaseActivity.class, 0);
                }
            }
        });
        setItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.dividing_line_color))
                .margin(DensityUtil.dip2px(this, 16), DensityUtil.dip2px(this, 16)).build());

        //展示等待框 并去拿数据
        showDialog();
        // The dialog shown here is closed in getData's onResult callback.
        getData();
    }

    @Override
    protected RecyclerView.Adapter setAdapter() {
        listAdapter = new HeaderAndFooterRecyclerAdapter<CaseNeeds>(caseNeeds, R.layout.item_cooperative_case) {
            @Override
            public void onBind(int position, CaseNeeds caseNeed, ViewHolder holder) {
                holder.setText(R.id.tv_name, caseNeed.getName());
                holder.setText(R.id.tv_area, String.format("办案地区:%s", caseNeed.getArea()));
                holder.setText(R.id.tv_time, String.format("有效期至:%s", caseNeed.getTime()));
                // The price is already a double here because getData maps a missing or non-numeric
                // price to 0.
                holder.setText(R.id.tv_price, getPriceString(caseNeed.getPrice()));
            }
        };
        listAdapter.setOnItemClickListener(this);
        return listAdapter;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the publish form and the detail screen are started with request code 0, so
        // RESULT_OK from either reloads from the first page.
        if (resultCode == RESULT_OK && requestCode == 0) {
            pageIndex = 1;
            getData();
        }
    }

    /**
     * 获取 价格显示条目
     *
     * @param price:获取的价格
     * @return 价格为0时返回协商，否则返回带单位的价格
     */
    private String getPriceString(double price) {
        // The symbol and unit are built before the zero check, and a zero price discards them.
        // 25000 gives ¥2.5万元／次, and 500 gives ¥500.0元／次 because appending a double adds a decimal.
        StringBuilder sb = new StringBuilder();
        sb.append("¥");
        if (price >= 10000) {
            sb.append(price / 10000.00);
            sb.append("万元");
        } else {
            sb.append(price);
            sb.append("元");
        }
        sb.append("／次");
        // Zero, which is also what unparseable prices become, is shown as negotiable instead of an
        // amount.
        if (price == 0) {
            return "¥：协商";
        } else {
            return sb.toString();
        }
    }

    //下拉刷新 重新拿取数据
    @Override
    protected void pullDownRefresh() {
        pageIndex = 1;
        getData();
    }

    //加载更多 获取来自服务器的数据
    @Override
    protected void loadMore() {
        // Advanced before the request. onError and a non-zero code undo this, so the next
        // load-more asks for the same page again.
        pageIndex++;
        getData();
    }


    //向服务器申请获取数据
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("pageIndex", String.valueOf(pageIndex));
        HttpUtils.postAsyn(NetworkConst.GET_COLLABORATIVE_LIST, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
                //失败的页在下次加载更多时重新获取
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                if (code == 0) {
                    JSONArray getCollaborativeList = response.optJSONArray("getCollaborativeList");
                    if (getCollaborativeList != null) {
                        // The list is cleared only after a non-null array arrives, so the old rows
                        // stay on screen if a page-1 request fails.
                        if (pageIndex == 1) {
                            caseNeeds.clear();
                        }
                        // An empty first page still notifies the adapter so the cleared rows
                        // disappear, and shows an empty-data message. An empty later page leaves
                        // the list as it is and shows an end-of-list message.
                        if (pageIndex == 1 && getCollaborativeList.length() <= 0) {
                            listAdapter.notifyDataSetChanged();
                            setLoadMoreText("暂无数据！");
                        } else if (pageIndex > 1 && getCollaborativeList.length() <= 0) {
                            setLoadMoreText("没有更多了！");
                        } else {
                            for (int i = 0; i < getCollaborativeList.length(); i++) {
                                //获取服务器返回的对象
                                //找到对应的字段更新 listAdapter
                                JSONObject object = null;
                                // An entry that is not an object becomes an empty object, so it
                                // still adds a row with empty strings and a price of 0.
                                if (getCollaborativeList.optJSONObject(i) == null) {
                                    object = new JSONObject();
                                } else {
                                    object = getCollaborativeList.optJSONObject(i);
                                }
                                CaseNeeds caseNeed = new CaseNeeds();
                                caseNeed.setName(object.optString("title"));
                                caseNeed.setTime(object.optString("validityDate"));
                                // A missing or non-numeric price, such as the 协商 the publish form
                                // sends, falls back to 0 and displays as negotiable.
                                caseNeed.setPrice(object.optDouble("price", 0));
                                caseNeed.setArea(object.optString("transactArea"));
                                caseNeed.setId(object.optString("id"));
                                caseNeeds.add(caseNeed);
                            }
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (pageIndex > 1) {
                    pageIndex--;
                }
            }

            @Override
            public void onResult() {
                dismissDialog();
                // Clears both the initial-load dialog and the pull-to-refresh indicator, whichever
                // one started this request.
                setRefreshing(false);
            }
        });
    }

    /**
     * 认证提示弹框
     */
    private void showNoticeDialog() {
        // The positive button opens the certification screen, and the negative one only closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请注意");
        builder.setMessage("您未资格认证不能发布信息，请认证后再发布信息。");
        builder.setPositiveButton("去认证", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goActivity(PersonalCertificationActivity.class);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    //跳转到 合作办案详情界面--------------------------------
    @Override
    public void onItemClick(View view, int position) {
        // Positions outside caseNeeds are ignored, so rows beyond the loaded data open nothing.
        if (position < caseNeeds.size()) {
            Bundle extras = new Bundle();
            extras.putString("id", caseNeeds.get(position).getId());
            // Only the case id is passed, and the detail screen loads the rest itself.
            goActivityForResult(CooperativeCaseDetailActivity.class, extras, 0);
        }
    }
}
