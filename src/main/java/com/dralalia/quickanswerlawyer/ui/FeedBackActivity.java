/*
 * Screen that lets a user type feedback and post it with their stored phone number, or dial a
 * fixed number instead. Each text change trims the input into content and enables the submit
 * button only when the result is non-empty, so feedBack sends the last checked text. A response
 * with code 0 closes the screen.
 */
package com.dralalia.quickanswerlawyer.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.network.HttpUtils;
import com.dralalia.xldutils.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedBackActivity extends TitleBarActivity {

    private EditText et_content;
    private String content;


    @Override
    protected int setContentLayout() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void initView() {
        setTitle("反馈");
        setRightButton("提交", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedBack();
            }
        });

        et_content = bind(R.id.et_content);
        // Starts disabled because the watcher below only runs after the text changes, so an empty
        // field could otherwise be submitted.
        enabledRightButton(false);
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                enabledRightButton(canClick());
            }
        });

        bind(R.id.call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.callPhone(FeedBackActivity.this, "4000000000");
            }
        });
    }

    /**
     * Refreshes the content field as a side effect, and feedBack relies on this having run on the
     * latest edit; for example, "  hi " is stored as "hi" and enables the button.
     */
    private boolean canClick() {

        content = et_content.getText().toString().trim();

        return !TextUtils.isEmpty(content);
    }


    private void feedBack() {
        showDialog("提交中...");
        Map<String, String> params = new HashMap<>();
        params.put("phone", getStringSharedPreferences("userPhone"));
        params.put("content", content);

        // onResult dismisses the progress dialog. The server message is toasted for any code, but
        // only code 0 finishes the screen; a missing code reads as -1.
        HttpUtils.postAsyn(NetworkConst.FEED_BACK, params, new HttpUtils.ResultCallback<JSONObject>() {

            @Override
            public void onResult() {
                dismissDialog();
            }

            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                showToast(response.optString("message"));
                if (code == 0) {
                    finish();
                }
            }
        });

    }
}
