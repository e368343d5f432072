/*
 * Password-reset screen: the user enters an 11-character phone number, requests a verification
 * code, then sets a new password of at least 6 characters twice. Every field's watcher calls
 * canClick first, which refreshes the shared phone, code, password and confirmPassword fields and
 * toggles the OK button. The watchers' error checks and both network calls then read those fields.
 * A successful reset (code 0) stores the returned profile and the hashed password in shared
 * preferences, saves a chat user keyed by the phone, and finishes with RESULT_OK.
 */
package com.dralalia.quickanswerlawyer.ui;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.bean.ChatUser;
import com.dralalia.quickanswerlawyer.db.ChatUserDao;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.network.HttpUtils;
import com.dralalia.xldutils.utils.Md5;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends TitleBarActivity implements View.OnClickListener {
    private EditText phoneEditView, codeEditView, passwordEditView, confirmPasswordEditView;
    /**
     * Trimmed copies of the inputs, written only by canClick and read by the watchers, getCode and
     * resetPassword.
     */
    private String phone, code, password, confirmPassword;
    /**
     * Error displays for the four inputs; each watcher either sets an error text and enables it,
     * or disables it to clear the error.
     */
    private TextInputLayout textPhoneLayout, textCodeLayout, textPasswordLayout, textConfirmPasswordLayout;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initView() {
        setTitle("忘记密码");

        textPhoneLayout = bind(R.id.textPhoneLayout);
        textCodeLayout = bind(R.id.textCodeLayout);
        textPasswordLayout = bind(R.id.textPasswordLayout);
        textConfirmPasswordLayout = bind(R.id.textConfirmPasswordLayout);

        phoneEditView = bind(R.id.phone);
        codeEditView = bind(R.id.code);
        passwordEditView = bind(R.id.password);
        confirmPasswordEditView = bind(R.id.confirmPassword);

        initTextWatcher();

        // Both clicks are handled in onClick below. The get-code view is enabled only by the phone
        // watcher.
        mHolder.setOnClickListener(R.id.tv_getCode, this);
        mHolder.setOnClickListener(R.id.btn_ok, this);
    }

    private void initTextWatcher() {
        phoneEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs first so that phone is current before the get-code view can be pressed.
                bind(R.id.btn_ok).setEnabled(canClick());
                // The length check uses the raw text while canClick trims it, so a 10-digit number
                // followed by a space enables get-code but not OK.
                if (TextUtils.isEmpty(s) || s.length() != 11) {
                    bind(R.id.tv_getCode).setEnabled(false);
                    textPhoneLayout.setError("请输入正确的手机号");
                    textPhoneLayout.setErrorEnabled(true);
                } else {
                    bind(R.id.tv_getCode).setEnabled(true);
                    textPhoneLayout.setErrorEnabled(false);
                }
            }
        });

        codeEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                bind(R.id.btn_ok).setEnabled(canClick());
                // Shows only the empty-code error; the code's value is checked by the server.
                if (TextUtils.isEmpty(s)) {
                    textCodeLayout.setError("验证码不能为空");
                    textCodeLayout.setErrorEnabled(true);
                } else
                    textCodeLayout.setErrorEnabled(false);
            }
        });

        passwordEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Strips tabs and newlines and trims as the user types. Rewriting the text fires
                // this watcher again, but the second pass finds nothing to change, so it stops.
                String text = passwordEditView.getText().toString();
                String filtered = StringFilter(text);
                if (!text.equals(filtered)) {
                    passwordEditView.setText(filtered);
                    //设置新的光标所在位置
                    passwordEditView.setSelection(filtered.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Refreshes password and confirmPassword, which the branches below read instead of
                // s.
                bind(R.id.btn_ok).setEnabled(canClick());
                if (TextUtils.isEmpty(s)) {
                    textPasswordLayout.setError("密码不能为空");
                    textPasswordLayout.setErrorEnabled(true);
                } else if (password.length() < 6) {
                    textPasswordLayout.setError("密码不能小于6位");
                    textPasswordLayout.setErrorEnabled(true);
                } else if (password.equals(confirmPassword)) {
                    textPasswordLayout.setErrorEnabled(false);
                    textConfirmPasswordLayout.setErrorEnabled(false);
                } else {
                    textPasswordLayout.setErrorEnabled(false);
                }
            }
        });

        confirmPasswordEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = confirmPasswordEditView.getText().toString();
                String filtered = StringFilter(text);
                if (!text.equals(filtered)) {
                    confirmPasswordEditView.setText(filtered);
                    //设置新的光标所在位置
                    confirmPasswordEditView.setSelection(filtered.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                bind(R.id.btn_ok).setEnabled(canClick());
                // An empty confirmation takes precedence over the mismatch message.
                if (TextUtils.isEmpty(s)) {
                    textConfirmPasswordLayout.setError("确认密码不能为空");
                    textConfirmPasswordLayout.setErrorEnabled(true);
                } else if (!password.equals(confirmPassword)) {
                    textConfirmPasswordLayout.setError("两次密码不一致");
                    textConfirmPasswordLayout.setErrorEnabled(true);
                } else {
                    textConfirmPasswordLayout.setErrorEnabled(false);
                }
            }
        });
    }


    /**
     * 过滤换行和制表符，并去掉首尾空白
     */
    public static String StringFilter(String str) throws PatternSyntaxException {
        // For example, " ab\tc \n" loses the tab and newline to give " abc ", and trim then
        // returns "abc".
        String regEx = "[\n\t]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }


    /**
     * True only when the phone has 11 characters, the code is non-empty, the password has at least
     * 6 characters and the confirmation equals it. An empty string would fail the length checks
     * anyway.
     */
    private boolean canClick() {
        phone = phoneEditView.getText().toString().trim();
        code = codeEditView.getText().toString().trim();
        password = passwordEditView.getText().toString().trim();
        confirmPassword = confirmPasswordEditView.getText().toString().trim();
        return !TextUtils.isEmpty(phone) && phone.length() == 11 && !TextUtils.isEmpty(code)
                && !TextUtils.isEmpty(password)
                && password.length() >= 6 && !TextUtils.isEmpty(confirmPassword) && password.equals(confirmPassword);
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // Relies on phone having been refreshed by canClick, which the phone watcher runs before
        // it enables the get-code view.
        showDialog("发送中...");

        Map<String, String> params = new HashMap<>();

        params.put("phone", phone);
        params.put("type", "2");

        // The message is toasted whatever the response code, and onResult dismisses the dialog.
        HttpUtils.postAsyn(NetworkConst.VERIFICATION_CODE_URL, params, new HttpUtils.ResultCallback<JSONObject>() {

            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                showToast(response.optString("message"));
            }

            @Override
            public void onResult() {
                dismissDialog();
            }
        });
    }

    private void resetPassword() {
        showDialog("重置中...");
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // The password is sent as its Md5 hash, the same value that is stored as userPwd on
        // success.
        params.put("newPwd", Md5.getMd5Value(password));
        params.put("checkCode", code);
        HttpUtils.postAsyn(NetworkConst.RESET_PASSWORD, params, new HttpUtils.ResultCallback<JSONObject>() {

            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                showToast(response.optString("message"));
                // This local int shadows the verification-code field. A missing code reads as -1
                // and is treated as failure.
                int code = response.optInt("code", -1);
                if (code == 0) {
                    // Fields the server does not send become empty strings through optString.
                    String headPortraitsUrl = response.optString("headPortraitsUrl");
                    String isTrraceOrder = response.optString("isTrraceOrder");
                    String nickName = response.optString("lawyerName");

                    Map<String, Object> map = new HashMap<>();
                    // The stored phone comes from the response and is empty if absent, while the
                    // chat user below uses the phone that was entered.
                    map.put("userPhone", response.optString("phone", ""));
                    map.put("isLogin", true);
                    map.put("userName", nickName);
                    map.put("userHead", headPortraitsUrl);
                    map.put("userPwd", Md5.getMd5Value(password));
                    map.put("isTraceOrder", isTrraceOrder);
                    // A missing rank is stored as -1.
                    map.put("userRank", response.optInt("rank", -1));
                    saveSharedPreferences(map);

                    ChatUserDao chatUserDao = new ChatUserDao(ForgetPasswordActivity.this);
                    ChatUser user = new ChatUser();
                    user.setUserId(phone);
                    user.setHeadUrl(headPortraitsUrl);
                    user.setName(nickName);
                    chatUserDao.saveUser(user);


                    // RESULT_OK is set only on this success path; any other outcome leaves the
                    // screen open.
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
        // Clicks from views other than these two are ignored.
        switch (v.getId()) {
            case R.id.tv_getCode:
                getCode();
                break;
            case R.id.btn_ok:
                resetPassword();
                break;
        }
    }
}
