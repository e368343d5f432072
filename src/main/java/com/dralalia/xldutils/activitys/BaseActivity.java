/*
 * Common base for the app's activities, offering view lookup, starting activities with optional
 * extras, one reusable progress dialog, toasts, hiding the keyboard, and typed access to a single
 * shared preferences file. setContentView rebuilds mHolder over the window's decor view each time
 * content is set. onDestroy marks the activity destroyed before dismissing the dialog, so later
 * showDialog calls do nothing. Preference reads return false, "" or 0 for a missing key, and
 * writes use apply, so they reach disk asynchronously.
 */
package com.dralalia.xldutils.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dralalia.xldutils.view.utils.ViewHolder;

import java.util.Map;

public class BaseActivity extends AppCompatActivity {
    /** Preferences file shared with LawyerLocationService. */
    public static final String PREFERENCES_NAME = "quick_lawyers";

    /**
     * Wraps the whole decor view, so it is null until setContentView runs and then covers
     * everything in the window.
     */
    protected ViewHolder mHolder;
    /**
     * Screen width in pixels, read once in onCreate.
     */
    protected int mScreenWidth;
    /**
     * Set in onDestroy; showDialog checks it so no dialog is shown on a destroyed activity.
     */
    protected boolean isDestroy;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mHolder = new ViewHolder(getWindow().getDecorView());
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        mHolder = new ViewHolder(getWindow().getDecorView());
    }

    @Override
    protected void onDestroy() {
        isDestroy = true;
        dismissDialog();
        super.onDestroy();
    }

    /**
     * The generic return lets callers assign without a cast; a wrong type surfaces as a
     * ClassCastException at the assignment.
     */
    protected <T extends View> T bind(int id) {
        return findViewById(id);
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        // Throws NullPointerException if id isn't in the current layout.
        bind(id).setOnClickListener(listener);
    }

    public void goActivity(Class<?> cls) {
        goActivity(cls, null);
    }

    public void goActivity(Class<?> cls, Bundle extras) {
        startActivity(intent(cls, extras));
    }

    public void goActivityForResult(Class<?> cls, int requestCode) {
        goActivityForResult(cls, null, requestCode);
    }

    public void goActivityForResult(Class<?> cls, Bundle extras, int requestCode) {
        startActivityForResult(intent(cls, extras), requestCode);
    }

    /**
     * Null extras just give a plain explicit intent.
     */
    private Intent intent(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    public void showToast(String msg) {
        // Null or empty messages are skipped, so callers may pass an error text that might be
        // missing.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showDialog() {
        showDialog("加载中...");
    }

    public void showDialog(String msg) {
        showDialog(msg, true);
    }

    /** One progress dialog per activity: a second call only changes its text. */
    public void showDialog(String msg, boolean cancelable) {
        // Returns silently while finishing or after onDestroy, when the window may already be
        // gone.
        if (isFinishing() || isDestroy) {
            return;
        }
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            // Touching outside never dismisses it; only the cancelable flag decides whether Back
            // does.
            mDialog.setCanceledOnTouchOutside(false);
        }
        mDialog.setMessage(msg);
        mDialog.setCancelable(cancelable);
        // Skips show when the dialog is already visible, so repeated calls just update the text
        // and the flag.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void hideSoftWindow(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private SharedPreferences preferences() {
        // Every preference helper goes through this one private file.
        return getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    }

    public boolean getBooleanSharedPreferences(String key) {
        return getBooleanSharedPreferences(key, false);
    }

    public boolean getBooleanSharedPreferences(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public String getStringSharedPreferences(String key) {
        return preferences().getString(key, "");
    }

    public int getIntSharedPreferences(String key) {
        return preferences().getInt(key, 0);
    }

    public void saveBooleanSharedPreferences(String key, boolean value) {
        // apply writes asynchronously, but a read right after still sees the new value from
        // memory.
        preferences().edit().putBoolean(key, value).apply();
    }

    public void saveIntSharedPreferences(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    /** Stores each value by its type: Boolean, Integer, or its text; a null value removes the key. */
    public void saveSharedPreferences(Map<String, Object> map) {
        SharedPreferences.Editor editor = preferences().edit();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            // Values are stored by type, e.g. {"a": true, "b": 3, "c": 5L, "d": null} stores a as
            // a boolean, b as an int, c as the string "5", and removes d.
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value == null) {
                editor.remove(entry.getKey());
            } else {
                editor.putString(entry.getKey(), value.toString());
            }
        }
        editor.apply();
    }

    public void removeSharedPreferences(String... keys) {
        SharedPreferences.Editor editor = preferences().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
