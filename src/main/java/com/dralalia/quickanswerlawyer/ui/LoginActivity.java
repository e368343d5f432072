/*
 * Phone-and-password sign-in screen that keeps the sign-in button enabled only while canClick
 * passes; watchers on both fields and all three checkboxes re-run that check. Signing in posts the
 * phone and an MD5 of the password to the login endpoint. On code 0 it stores profile fields in
 * shared preferences, saves a chat user record, logs into the EaseMob chat service with the same
 * hash and finishes. When the registration or password-reset screen returns RESULT_OK, the chat
 * login uses the values stored under userPhone and userPwd. The remaining links open bundled or
 * remote pages in WebViewActivity.
 */
package com.dralalia.quickanswerlawyer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.bean.ChatUser;
import com.dralalia.quickanswerlawyer.db.ChatUserDao;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.network.HttpUtils;
import com.dralalia.xldutils.utils.Md5;
import com.dralalia.xldutils.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends TitleBarActivity implements View.OnClickListener {

    /**
     * Result code given to this activity's caller after registration returns successfully.
     */
    public static final int REGIST_OK = 5;

    private EditText mPhoneView, mPasswordView;
    private TextInputLayout textPhoneLayout, textPasswordLayout;
    private CheckBox checkBox0, checkBox1, checkBox2;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        setTitle("登录");
        mPhoneView = bind(R.id.phone);
        textPhoneLayout = bind(R.id.textPhoneLayout);
        textPasswordLayout = bind(R.id.textPasswordLayout);
        checkBox0 = bind(R.id.checkBox0);
        checkBox1 = bind(R.id.checkBox1);
        checkBox2 = bind(R.id.checkBox2);
        mPasswordView = bind(R.id.password);
        // The boxes are checked before their listeners are attached, so this triggers no canClick;
        // the button's starting state comes from the layout.
        checkBox0.setChecked(true);
        checkBox1.setChecked(true);
        checkBox2.setChecked(true);
        // Returning true consumes the login action and the Enter key (IME_NULL) without starting a
        // login; any other action id gets default handling.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    return true;
                }
                return false;
            }
        });

        mPhoneView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void afterTextChanged(Editable s) {
                // Only the length is checked, not the characters, so "1380000000" with 10
                // characters shows the error and 11 letters would not.
                if (TextUtils.isEmpty(s) || s.length() != 11) {
                    textPhoneLayout.setErrorEnabled(true);
                    textPhoneLayout.setError("请输入正确的手机号");
                } else {
                    textPhoneLayout.setErrorEnabled(false);
                }
                // Re-running canClick also refreshes the phone and password fields that login()
                // later sends.
                bind(R.id.sign_in_button).setEnabled(canClick());
            }
        });

        mPasswordView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The whole text is filtered on each change; when StringFilter removes anything,
                // the text is replaced, which calls this watcher again, and that nested pass stops
                // once the filter returns its input unchanged.
                String text = mPasswordView.getText().toString();
                String filtered = StringUtils.StringFilter(text);
                if (!text.equals(filtered)) {
                    mPasswordView.setText(filtered);
                    // Puts the cursor after the last character so typing continues at the end of
                    // the replaced text.
                    mPasswordView.setSelection(filtered.length());
                }

            }

            public void afterTextChanged(Editable s) {
                // This checks the untrimmed text, so a password of only spaces clears the error
                // here, but canClick trims it and keeps the button disabled.
                if (TextUtils.isEmpty(s)) {
                    textPasswordLayout.setError("密码不能为空");
                    textPasswordLayout.setErrorEnabled(true);
                } else {
                    textPasswordLayout.setErrorEnabled(false);
                }
                bind(R.id.sign_in_button).setEnabled(canClick());
            }
        });

        // Unchecking any of the three boxes disables sign in, because canClick requires all of
        // them.
        checkBox0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bind(R.id.sign_in_button).setEnabled(canClick());
            }
        });
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bind(R.id.sign_in_button).setEnabled(canClick());
            }
        });
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bind(R.id.sign_in_button).setEnabled(canClick());
            }
        });

        Button mSignInButton = bind(R.id.sign_in_button);
        mSignInButton.setOnClickListener(this);
        // Clicks on these views go to onClick below, the same as the sign-in button.
        mHolder.setOnClickListener(R.id.register, this);
        mHolder.setOnClickListener(R.id.forget_password, this);
        mHolder.setOnClickListener(R.id.downApp, this);
        mHolder.setOnClickListener(R.id.tv_service_agreement, this);
        mHolder.setOnClickListener(R.id.tv_PrivacyPolicy, this);

    }

    @Override
    public void onClick(View v) {
        // Request codes 0 (register) and 1010 (forgot password) must match the checks in
        // onActivityResult.
        switch (v.getId()) {
            case R.id.tv_service_agreement:
                Bundle args = new Bundle();
                args.putString("url", "file:///android_asset/fuwuxieyi.html");
                goActivity(WebViewActivity.class, args);
                break;
            case R.id.tv_PrivacyPolicy:
                Bundle privacyArgs = new Bundle();
                privacyArgs.putString("url", "file:///android_asset/yinsizhengce.html");
                goActivity(WebViewActivity.class, privacyArgs);
                break;
            case R.id.sign_in_button:
                login();
                break;
            case R.id.register:
                goActivityForResult(RegisterStepOneActivity.class, 0);
                break;
            case R.id.forget_password:
                goActivityForResult(ForgetPasswordActivity.class, 1010);
                break;
            case R.id.downApp:
                Bundle extras = new Bundle();
                // Builds the remote download page address by inserting the path into the base URL.
                extras.putString("url", String.format("http://www.app.example/%s", "web/lawyer/todown"));
                goActivity(WebViewActivity.class, extras);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. After registration this activity also reports REGIST_OK to
        // its own caller; after a password reset it only logs into chat and finishes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                setResult(REGIST_OK);
                String phone = getStringSharedPreferences("userPhone");
                String password = getStringSharedPreferences("userPwd");
                initLoginIM(phone, password);
                finish();
            } else if (requestCode == 1010) {
                String phone = getStringSharedPreferences("userPhone");
                String password = getStringSharedPreferences("userPwd");
                initLoginIM(phone, password);
                finish();
            }
        }
    }

    /**
     * Trimmed values cached by the last canClick call; login and its response callback read them,
     * so they are current only because the button is enabled solely after canClick succeeds.
     */
    private String phone, password;

    /**
     * Trims both inputs and requires an 11-character phone, a non-empty password and all three
     * boxes checked. As a side effect it overwrites the phone and password fields.
     */
    private boolean canClick() {
        phone = mPhoneView.getText().toString().trim();
        password = mPasswordView.getText().toString().trim();
        return !TextUtils.isEmpty(phone)
                && phone.length() == 11
                && !TextUtils.isEmpty(password)
                && checkBox0.isChecked()
                && checkBox1.isChecked()
                && checkBox2.isChecked();
    }


    /**
     * Shows a progress dialog that the callback's onResult dismisses. Only the MD5 of the password
     * is sent.
     */
    private void login() {
        showDialog("登录中...");
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", Md5.getMd5Value(password));
        // Asynchronous post; the activity stays open until a code 0 response or a chat login path
        // calls finish.
        HttpUtils.postAsyn(NetworkConst.LOGIN_URL, params, new HttpUtils.ResultCallback<JSONObject>() {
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
                // A missing code defaults to -1 and is handled as a failure, so the server's
                // message is shown.
                int code = response.optInt("code", -1);
                if (code == 0) {
                    showToast("登录成功！");
                    String url = response.optString("headPortraitsUrl");
                    String isTrraceOrder = response.optString("isTrraceOrder");
                    int unreadNews = response.optInt("unreadNews", 0);
                    String orderNumber = response.optString("orderNumber");
                    String userName = response.optString("lawyerName");
                    int rank = response.optInt("rank", -1);

                    Map<String, Object> map = new HashMap<>();
                    // The stored phone comes from the response (empty if absent), while the chat
                    // user and chat login use the phone the user typed.
                    map.put("userPhone", response.optString("phone", ""));
                    map.put("isLogin", true);
                    map.put("userName", userName);
                    map.put("userHead", url);
                    // The preference holds the hash, not the typed password, matching what is
                    // passed to initLoginIM below.
                    map.put("userPwd", Md5.getMd5Value(password));
                    map.put("isTraceOrder", isTrraceOrder);
                    map.put("userRank", rank);
                    // Preferences must be saved before initLoginIM, because its success callback
                    // reads userName from them to set the chat nickname.
                    saveSharedPreferences(map);

                    ChatUserDao userDao = new ChatUserDao(LoginActivity.this);
                    ChatUser user = new ChatUser();
                    user.setUserId(phone);
                    user.setHeadUrl(url);
                    user.setName(userName);
                    userDao.saveUser(user);

                    // The activity finishes right away; the chat login result arrives later
                    // through the callbacks in initLoginIM.
                    initLoginIM(phone, Md5.getMd5Value(password));
                    finish();
                } else {
                    showToast(response.optString("message"));
                }
            }
        });
    }


    /**
     * IM登录
     */
    private void initLoginIM(String phone, String password) {
        // Login is asynchronous. On success it loads all groups and conversations, then sets the
        // nickname; failures are reported through runOnUiThread because toasts are shown from the
        // callback.
        EMChatManager.getInstance().login(phone, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                try {
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                } catch (Exception e) {
                    e.printStackTrace();
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.login_failure_failed));
                        }
                    });
                    // Returning here skips the nickname update when loading groups or
                    // conversations throws.
                    return;
                }
                // Nickname comes from the userName preference; on the registration and reset paths
                // it is whatever that preference already holds.
                EMChatManager.getInstance().updateCurrentUserNick(getStringSharedPreferences("userName"));
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, final String s) {
                LoginActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        showToast(getString(R.string.Login_failed) + s);
                    }
                });
            }
        });
    }

}
