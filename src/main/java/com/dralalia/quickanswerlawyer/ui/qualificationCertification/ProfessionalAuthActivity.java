/*
 * Lets the user pick up to three specialty categories from a list fetched from the server, then
 * submits the picks along with the trade number passed in by the caller. On start, the
 * comma-separated good_at string held by QAApplication is split into types before the list request
 * goes out. When the list arrives, any category whose name matches an entry in types is
 * preselected. The selected flag on each LitigationType and the selectedNames list are kept in
 * step by the item click handler, and the names are joined with commas on upload. Tapping the tips
 * view runs the load again, and a successful upload returns RESULT_OK to the caller.
 */
package com.dralalia.quickanswerlawyer.ui.qualificationCertification;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.application.QAApplication;
import com.dralalia.quickanswerlawyer.bean.LitigationType;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.adapter.BaseRecyclerAdapter;
import com.dralalia.xldutils.network.HttpUtils;
import com.dralalia.xldutils.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfessionalAuthActivity extends TitleBarActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private BaseRecyclerAdapter<LitigationType> recyclerAdapter;
    /**
     * Backing list for recyclerAdapter. It is cleared and refilled in place on each load, so the
     * adapter keeps the same list reference.
     */
    private List<LitigationType> litigationTypes = new ArrayList<>();
    /**
     * Names currently chosen, in the order they were picked. This order is the order they are sent
     * in. The click handler caps the list at three entries, but preselection from types does not
     * check that cap.
     */
    private List<String> selectedNames = new ArrayList<>();
    /**
     * Trade number from the launching Intent, or an empty string when the extra is absent. It is
     * sent as payNumber.
     */
    private String tradeNum;
    /**
     * Specialties the user already holds, split from QAApplication.good_at. It stays null when
     * that string is empty, which skips preselection.
     */
    private String[] types;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_professional_auth;
    }

    @Override
    protected void initView() {
        setTitle("专业认证");

        // Normalising a missing extra to an empty string means params never gets a null payNumber.
        tradeNum = getIntent().getStringExtra("tradeNum") == null ? "" : getIntent().getStringExtra("tradeNum");

        mRecyclerView = bind(R.id.mRecyclerView);
        // Three columns per row; resetLayout sizes the list height with the same divisor.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        mHolder.setOnClickListener(R.id.tips, this);
        mHolder.setOnClickListener(R.id.tv_action, this);

        // types must be filled before getData's response is handled so the matching categories can
        // be preselected.
        getUserTypes();
        initAdapter();
        getData();
    }

    /**
     * 类型列表适配器初始化
     */
    private void initAdapter() {
        recyclerAdapter = new BaseRecyclerAdapter<LitigationType>(litigationTypes, R.layout.item_litigation_type) {
            @Override
            public void onBind(int position, final LitigationType litigationType, ViewHolder holder) {
                holder.setText(R.id.tv_name, litigationType.getName());
                TextView textView = holder.bind(R.id.tv_name);
                textView.setSelected(litigationType.isSelected());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view's current selected state, set from the model in onBind, decides
                        // whether this tap adds or removes the item.
                        boolean isSelected = v.isSelected();
                        if (!isSelected) {
                            // Adding a fourth item is refused with a toast, and neither the model
                            // nor the list changes.
                            if (selectedNames.size() >= 3) {
                                showToast("最多选择3项");
                                return;
                            }
                            selectedNames.add(litigationType.getName());
                        } else {
                            // Removal is by name, so it removes the first entry with an equal
                            // name.
                            selectedNames.remove(litigationType.getName());
                        }
                        // Toggling the model and rebinding everything keeps each TextView's
                        // selected state in line with its LitigationType.
                        litigationType.setSelected(!isSelected);
                        notifyDataSetChanged();
                    }
                });
            }
        };
        mRecyclerView.setAdapter(recyclerAdapter);
    }

    /**
     * 获取预设的类别以及已选择的类别
     */
    private void getData() {
        showDialog();
        Map<String, String> params = new HashMap<>();
        // Posts with an empty parameter map. The dialog shown above is closed in onResult.
        HttpUtils.postAsyn(NetworkConst.CHANNEL_LIST, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                // A missing code defaults to -1, so only an explicit 0 counts as success. Other
                // codes, or a missing channelList, leave the list unchanged.
                int code = response.optInt("code", -1);
                if (code == 0) {
                    JSONArray jsonArray = response.optJSONArray("channelList");
                    if (jsonArray != null) {
                        // Hides the retry tips view once a list has been received.
                        bind(R.id.tips).setVisibility(View.GONE);
                        litigationTypes.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject optJSONObject = null;
                            // A null or non-object array element becomes an empty JSONObject, so
                            // it still yields an item whose name is optString's empty default.
                            if (jsonArray.optJSONObject(i) == null) {
                                optJSONObject = new JSONObject();
                            } else {
                                optJSONObject = jsonArray.optJSONObject(i);
                            }
                            LitigationType litigationType = new LitigationType();
                            String name = optJSONObject.optString("channelName");
                            litigationType.setName(name);

                            if (types != null) {
                                for (String type : types) {
                                    // Matches only when the preset name equals the channel name
                                    // exactly and is non-empty. The break stops after the first
                                    // match, so duplicate entries in types select the item once.
                                    if (type.equals(name) && !TextUtils.isEmpty(type)) {
                                        litigationType.setSelected(true);
                                        selectedNames.add(name);
                                        break;
                                    }
                                }
                            }

                            litigationTypes.add(litigationType);
                        }
                        // The height is recomputed before the adapter is notified, so the new row
                        // count has matching space.
                        resetLayout();
                        recyclerAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onResult() {
                dismissDialog();
            }
        });
    }

    /**
     * 重新设置recyclerview高度
     */
    private void resetLayout() {
        if (litigationTypes.size() > 0) {
            // This is the ceiling of size / 3: 7 items give 7/3 = 2, the remainder 1 adds a line,
            // so 3 lines.
            int line = litigationTypes.size() / 3;
            line = line + (litigationTypes.size() % 3 == 0 ? 0 : 1);
            // Row height is 40dp for the item plus 8dp above and below, 56dp in all, converted to
            // pixels. With 3 lines the list is set to 168dp.
            int h = DensityUtil.dip2px(this, 40) + DensityUtil.dip2px(this, 8) * 2;
            // An empty list leaves the previous height unchanged, because of the size check above.
            mRecyclerView.getLayoutParams().height = line * h;
            mRecyclerView.requestLayout();
        }
    }

    private void getUserTypes() {
        if (!TextUtils.isEmpty(QAApplication.good_at)) {
            // A value such as "A,B" becomes {"A","B"}. Spaces around commas are kept, so they
            // would stop the exact match in getData.
            types = QAApplication.good_at.split(",");
        }
    }

    /**
     * 用户上传数据
     */
    private void uploadData() {
        // Upload needs at least one selection.
        if (selectedNames.size() == 0) {
            showToast("请至少选择一项擅长专业！");
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (String name : selectedNames) {
            builder.append(name);
            builder.append(",");
        }
        // Removes the trailing comma: ["A","B"] builds "A,B," and is sent as "A,B".
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("laPhone", getStringSharedPreferences("userPhone"));
        params.put("beGoodAtCannelName", builder.toString());
        params.put("payNumber", tradeNum);
        HttpUtils.postAsyn(NetworkConst.PROFESSIONAL_AUTHENTICATION, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                String message = response.optString("message");
                showToast(message);
                // The server's message is shown whatever the code is. Only code 0 closes the
                // screen with RESULT_OK.
                if (code == 0) {
                    setResult(RESULT_OK);
                    finish();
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
            case R.id.tips:
                // Retries the channel list load from the tips view.
                getData();
                break;
            case R.id.tv_action:
                uploadData();
                break;
        }
    }
}
