/*
 * Loads one lawyer's card data from the server and draws a fixed set of labelled rows into a
 * container, then passes the raw JSON to an optional listener. onCreate reads the profile id from
 * the arguments, and onCreateView inflates the layout and starts the request. The response
 * callback fills the rows and then notifies the listener. The request also sends the viewer's own
 * phone, read from shared preferences. The UI steps check getActivity() first, because the
 * response can arrive after the fragment has left its activity.
 */
package com.dralalia.quickanswerlawyer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.network.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 律师名片首页
 */
public class LawyerCardFragment extends Fragment {

    /**
     * Lets the host screen receive the full response after the rows are drawn, for data this
     * fragment does not show.
     */
    public interface DataLoadListener {
        void onDataLoaded(JSONObject response);
    }

    /**
     * Each pair is a row label and the JSON key it reads. Rows appear in this order, and adding a
     * pair adds a row.
     */
    private static final String[][] FIELDS = {
            {"个人简介", "intro"}, {"擅长领域", "beGoodAtCannelName"}, {"联系电话", "telephone"},
            {"电子邮箱", "mailbox"}, {"微信", "weChat"}, {"年龄", "age"}, {"学历", "educationBckground"},
            {"外语", "foreignLnguage"}, {"籍贯", "ancestralHmeAddress"}};

    private String userId;
    private DataLoadListener listener;
    private LinearLayout ll_card_info;

    public static LawyerCardFragment newInstance(String id) {
        LawyerCardFragment fragment = new LawyerCardFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDataLoadListener(DataLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments() == null ? "" : getArguments().getString("id", "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lawyer_card, container, false);
        // The container is looked up before getData is called, so showInfo has a place to draw the
        // rows when the response arrives.
        ll_card_info = view.findViewById(R.id.ll_card_info);
        getData();
        return view;
    }

    /**
     * 获取名片首页信息
     */
    public void getData() {
        if (getActivity() == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("lawyerPhone", userId);
        // The viewer's stored phone is sent next to the shown profile's id; it is an empty string
        // when none is stored.
        params.put("lawyerAttentionPhone", getActivity().getSharedPreferences("quick_lawyers", Context.MODE_PRIVATE)
                .getString("userPhone", ""));
        HttpUtils.postAsyn(NetworkConst.LAWYER_CARD_HOME_PAGE, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                // Only a code of exactly 0 is success; a missing code reads as -1 and shows the
                // server message.
                if (response.optInt("code", -1) != 0) {
                    showToast(response.optString("message"));
                    return;
                }
                // Rows are drawn before the listener is called, so the listener sees an already
                // filled card.
                showInfo(response);
                if (listener != null) {
                    listener.onDataLoaded(response);
                }
            }

            @Override
            public void onResult() {
            }
        });
    }

    private void showInfo(JSONObject response) {
        if (getActivity() == null || ll_card_info == null) {
            return;
        }
        // Old rows are removed first, so calling getData again redraws the card instead of adding
        // a second set of rows.
        ll_card_info.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (String[] field : FIELDS) {
            View row = inflater.inflate(R.layout.item_lawyer_card_info, ll_card_info, false);
            // optString gives an empty string for a missing key, which the row then shows as the
            // placeholder text.
            String value = response.optString(field[1]);
            ((TextView) row.findViewById(R.id.tv_info_label)).setText(field[0]);
            ((TextView) row.findViewById(R.id.tv_info_value)).setText(TextUtils.isEmpty(value) ? "未填写" : value);
            ll_card_info.addView(row);
        }
    }

    private void showToast(String msg) {
        // Skips the toast when the fragment is detached or the message is null or empty.
        if (getActivity() != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
