/*
 * Collects a cooperation-case request from a form and posts it to the server. The area comes back
 * from SelectAddressActivity through onActivityResult, and the deadline comes from a date picker
 * dialog. The other fields are read from the text inputs when the submit button is tapped.
 * publishCollaborative checks the required fields in order, stops at the first empty one with a
 * toast, then sends everything in one asynchronous POST. A response with code 0 sets RESULT_OK and
 * finishes, which lets the starting list screen reload.
 */
package com.dralalia.quickanswerlawyer.ui.cooperativeCase;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.ui.SelectAddressActivity;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.network.HttpUtils;
import com.dralalia.xldutils.widget.MyDatePickerDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * class: 发布合作办案界面
 */

public class AddNewCaseActivity extends TitleBarActivity implements View.OnClickListener {

    private EditText et_title;
    private EditText et_price;
    private EditText et_name;
    private EditText et_phone;
    private EditText et_needs;

    private String title = "";//标题
    private String price = "";//价格
    /**
     * Zero means no date has been picked yet, and publishCollaborative refuses to submit while it
     * is zero or below; the date picker replaces it with the chosen day in milliseconds.
     */
    private long deadline = 0;//有效期
    /**
     * Set only from the address picker result, not from a text field, so it stays empty until a
     * selection returns.
     */
    private String address = "";//办案地区
    private String contactUser = "";//联系人
    private String telPhone = "";//联系电话
    private String content = "";//具体要求

    @Override
    protected int setContentLayout() {
        return R.layout.activity_add_new_case;
    }

    @Override
    protected void initView() {
        setTitle("发布需求");
        et_title = bind(R.id.et_title);
        et_price = bind(R.id.et_price);
        et_name = bind(R.id.et_name);
        et_phone = bind(R.id.et_phone);
        et_needs = bind(R.id.et_needs);
        mHolder.setOnClickListener(R.id.tv_district, this);
        mHolder.setOnClickListener(R.id.tv_deadline, this);
        mHolder.setOnClickListener(R.id.btn_ok, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the one onClick uses to open SelectAddressActivity; a cancelled
        // pick or a null intent leaves the earlier area unchanged.
        if (resultCode == RESULT_OK && requestCode == 0 && data != null) {
            address = data.getStringExtra("address");
            mHolder.setText(R.id.tv_district, address);
        }
    }

    /**
     * 截止日期选择弹框
     */
    private void showTimeDialog() {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // 获取当前年份
        int mMonth = c.get(Calendar.MONTH);// 获取当前月份
        int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
        // The picker opens on today's year, month and day taken from the calendar above.
        MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(this,
                R.style.DatePickDialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so it is shifted by one for display only: a picked
                // month of 2 with day 5 shows as ...-03-05.
                String deadlineText = String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                // The calendar keeps the zero-based month and sets no time fields, so deadline
                // becomes midnight of the chosen day in the device's default time zone.
                GregorianCalendar date = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                deadline = date.getTimeInMillis();
                mHolder.setText(R.id.tv_deadline, deadlineText);
            }
        }, mYear, mMonth, mDay);
        datePickerDialog.setCanceledOnTouchOutside(false);
        datePickerDialog.show();
    }

    /**
     * 发布合作办案
     */
    private void publishCollaborative() {
        // Required checks run in this order: title, deadline, area, contact name, phone. The first
        // failure shows its toast and nothing is sent, while price and requirements may stay
        // empty.
        title = et_title.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            showToast("标题不能为空！");
            return;
        }
        price = et_price.getText().toString().trim();
        if (deadline <= 0) {
            showToast("有效期不能为空！");
            return;
        }
        if (TextUtils.isEmpty(address)) {
            showToast("办案地区不能为空！");
            return;
        }
        contactUser = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(contactUser)) {
            showToast("联系人不能为空！");
            return;
        }
        telPhone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(telPhone)) {
            showToast("联系电话不能为空！");
            return;
        }
        content = et_needs.getText().toString().trim();

        //发布
        showDialog("发布中...");
        Map<String, String> params = new HashMap<>();
        params.put("title", title);
        // An empty price is sent as the literal 协商. The detail screen shows it without a unit, and
        // the list screen cannot parse it as a number and shows it as negotiable.
        if (TextUtils.isEmpty(price)) {
            params.put("price", "协商");
        } else {
            params.put("price", price);
        }
        // The deadline is sent as epoch milliseconds in decimal text.
        params.put("validityDate", String.valueOf(deadline));
        params.put("transactArea", address);
        params.put("lawyerName", contactUser);
        params.put("lawyerPhone", telPhone);
        params.put("specification", content);
        HttpUtils.postAsyn(NetworkConst.PUBLISH_COLLABORATIVE, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                // A missing code reads as -1, so only an explicit 0 counts as success; the server
                // message is shown whatever the code.
                int code = response.optInt("code", -1);
                showToast(response.optString("message"));
                if (code == 0) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onResult() {
                // Closes the progress dialog opened before the request.
                dismissDialog();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_district://办案地区
                goActivityForResult(SelectAddressActivity.class, 0);
                break;
            case R.id.tv_deadline://有效期
                showTimeDialog();
                break;
            case R.id.btn_ok:
                publishCollaborative();
                break;
        }
    }
}
