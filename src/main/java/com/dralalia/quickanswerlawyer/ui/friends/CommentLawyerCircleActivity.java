/*
 * Full-screen comment entry for one post: the post id and a list position come from the launching
 * intent, and the send button stays disabled until the trimmed text is non-empty. Sending posts
 * the comment with the stored user phone. When the reply code is 0, the comment list in the reply
 * is parsed and returned with the position as a RESULT_OK result, and the screen closes. Tapping
 * rootView closes the screen without setting a result.
 */
package com.dralalia.quickanswerlawyer.ui.friends;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.bean.Comment;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.BaseActivity;
import com.dralalia.xldutils.network.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentLawyerCircleActivity extends BaseActivity implements View.OnClickListener{
    private EditText et_content;
    private String id;
    /**
     * Holds the last trimmed text, written by canClick on every edit; sendCommentData sends this
     * value rather than re-reading the field.
     */
    private String content;
    /**
     * Falls back to 0 when the launching intent carries no "position" extra; it is only echoed
     * back in the result bundle.
     */
    private int position;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_lawyer_circle);
        // Forces the window to match parent in both directions so rootView spans the whole screen
        // and a tap anywhere outside the input area reaches the close handler.
        getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        // A missing id becomes an empty string, so the "addDateMillis" request parameter is never
        // null.
        id = getIntent().getStringExtra("id") == null ? "" : getIntent().getStringExtra("id");
        position = getIntent().getIntExtra("position",0);
        et_content = bind(R.id.et_content);
        mHolder.setOnClickListener(R.id.rootView, this);
        // bottom has no case in onClick, so taps on it do nothing instead of falling through to
        // rootView and closing the screen.
        mHolder.setOnClickListener(R.id.bottom, this);
        bind(R.id.btn_send).setOnClickListener(this);
        // Starts disabled because the field is empty; afterTextChanged re-evaluates it after every
        // edit.
        bind(R.id.btn_send).setEnabled(false);

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                bind(R.id.btn_send).setEnabled(canClick());
            }
        });
    }

    /**
     * Returns true only when the trimmed text has at least one character, so input of only spaces
     * keeps the button disabled. As a side effect it updates content.
     */
    private boolean canClick() {
        boolean canClick = false;
        content = et_content.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            canClick = true;
        }
        return canClick;
    }

    private void sendCommentData() {
        showDialog("发送中...");
        Map<String, String> params = new HashMap<>();
        params.put("addDateMillis", id);
        params.put("laPhone", getStringSharedPreferences("userPhone"));
        params.put("content", content);
        HttpUtils.postAsyn(NetworkConst.LAWYER_FRIENDS_CIRCLE_COMMENT, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                // A reply without "code" yields -1 and takes the failure branch, which shows the
                // server message.
                int code = response.optInt("code", -1);
                if (code == 0) {
                    ArrayList<Comment> comments = new ArrayList<Comment>();
                    JSONArray lawyerCircleCommentList = response.optJSONArray("lawyerCircleCommentList");
                    if (lawyerCircleCommentList != null){
                        for (int i = 0; i < lawyerCircleCommentList.length(); i++) {
                            // A null array element is replaced by an empty object, giving a
                            // Comment whose name and content are empty strings.
                            JSONObject data = lawyerCircleCommentList.optJSONObject(i) == null ? new JSONObject() : lawyerCircleCommentList.optJSONObject(i);
                            Comment comment = new Comment();
                            comment.setName(data.optString("lawyerName"));
                            comment.setContent(data.optString("content"));
                            comments.add(comment);
                        }
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The comment list goes under the "data" key, which the caller reads with
                    // getParcelableArrayListExtra("data").
                    bundle.putParcelableArrayList("data", comments);
                    bundle.putInt("position",position);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast(response.optString("message"));
                }
            }

            @Override
            public void onResult() {
                dismissDialog();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after every finish, including the rootView tap and a successful send, and turns off
        // the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rootView: {
                finish();
                break;
            }
            case R.id.btn_send: {
                sendCommentData();
                break;
            }
        }
    }
}
