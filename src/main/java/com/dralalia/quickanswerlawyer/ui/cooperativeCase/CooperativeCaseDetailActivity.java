/*
 * Loads one cooperation case by the id passed in the intent and fills the screen from a single
 * asynchronous POST. The contact phone and call button are shown only when the stored userRank is
 * at least 2, the same rank rule that gates publishing. Tapping the call button dials the phone
 * number kept from the last successful response.
 */
package com.dralalia.quickanswerlawyer.ui.cooperativeCase;

import android.text.TextUtils;
import android.view.View;

import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.network.HttpUtils;
import com.dralalia.xldutils.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * class: 合作办案详情
 */

public class CooperativeCaseDetailActivity extends TitleBarActivity implements View.OnClickListener {

    private String id;//合作办案的id
    /**
     * Stays empty until a successful response stores the lawyer's phone, and onClick dials
     * whatever it holds at that moment.
     */
    private String phone = "";//联系电话

    //返回 内容区域资源文件-----------
    @Override
    protected int setContentLayout() {
        return R.layout.activity_cooperative_case_detail;
    }

    @Override
    protected void initView() {
        setTitle("合作办案详情");
        id = getIntent().getStringExtra("id");
        // A missing or empty extra is sent as an empty id rather than null.
        if (TextUtils.isEmpty(id)) {
            id = "";
        }
        mHolder.setOnClickListener(R.id.tv_call, this);

        //去拿数据
        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        HttpUtils.postAsyn(NetworkConst.GET_COLLABORATIVE_DETAIL, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                if (code == 0) {
                    mHolder.setText(R.id.tv_name, String.format("题目：%s", response.optString("title")));
                    String price = response.optString("price");
                    // The publish form sends 协商 for an empty price, so that value is shown bare.
                    // Any other value gets the unit appended, so 800 becomes 价格：800元／次.
                    if (TextUtils.equals("协商", price)) {
                        mHolder.setText(R.id.tv_price, String.format("价格：%s", price));
                    } else {
                        mHolder.setText(R.id.tv_price, String.format("价格：%s元／次", price));
                    }
                    mHolder.setText(R.id.tv_publish_date, String.format("发布日期：%s", response.optString("addDate")));
                    mHolder.setText(R.id.tv_deadline_date, String.format("有效期至：%s", response.optString("validityDate")));
                    mHolder.setText(R.id.tv_area, String.format("案件办理地区：%s", response.optString("transactArea")));
                    mHolder.setText(R.id.tv_contact, String.format("联系人：%s", response.optString("lawyerName")));
                    phone = response.optString("lawyerPhone");
                    mHolder.setText(R.id.tv_call_number, String.format("联系电话：%s", phone));
                    //未认证的用户不显示联系电话
                    if (getIntSharedPreferences("userRank") < 2) {
                        bind(R.id.tv_call_number).setVisibility(View.GONE);
                        bind(R.id.tv_call).setVisibility(View.GONE);
                    } else {
                        bind(R.id.tv_call_number).setVisibility(View.VISIBLE);
                        bind(R.id.tv_call).setVisibility(View.VISIBLE);
                    }
                    String specification = response.optString("specification", "");
                    // An empty requirements text is shown as 无.
                    mHolder.setText(R.id.tv_content, TextUtils.isEmpty(specification) ? "无" : specification);
                } else {
                    // A non-zero or missing code leaves the fields as they were and shows the
                    // server message.
                    showToast(response.optString("message"));
                }
            }

            @Override
            public void onResult() {
                dismissDialog();
            }
        });
    }



    //打电话的方法--------------------------
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_call://打电话
                Utils.callPhone(this, phone);
                break;
        }
    }
}
