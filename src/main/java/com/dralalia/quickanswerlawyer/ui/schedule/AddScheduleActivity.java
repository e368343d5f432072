/*
 * Creates a schedule entry from a form: a date and an optional time picked in dialogs, a type
 * taken from a radio group, an address, remarks and up to three photos. Photos returned by the
 * picker screen are compressed and kept in three index-aligned lists. The path list also ends with
 * an "add" marker, which the horizontal adapter shows as the add button. Saving checks that a date
 * was picked, turns the chosen fields into a millisecond timestamp, and posts the fields and image
 * files asynchronously. The screen closes only when the server replies with code 0.
 */
package com.dralalia.quickanswerlawyer.ui.schedule;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.SelectPhotoDialog;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.adapter.BaseRecyclerAdapter;
import com.dralalia.xldutils.network.HttpUtils;
import com.dralalia.xldutils.utils.BitmapUtils;
import com.dralalia.xldutils.utils.DensityUtil;
import com.dralalia.xldutils.widget.MyDatePickerDialog;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddScheduleActivity extends TitleBarActivity implements View.OnClickListener {

    /**
     * Date and time parts from the dialogs; the month is zero-based as Calendar uses it. They stay
     * 0 until a dialog confirms, and addSchedule reads them only after deadLineDay is set.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    /**
     * Formatted picked time; while it is empty, addSchedule uses midnight of the picked day.
     */
    private String deadLineTime;
    /**
     * Formatted picked date shown on tv_day; saving is refused while it is empty.
     */
    private String deadLineDay;
    private String address;
    private EditText et_address;
    private String remark;
    private EditText et_remarks;
    private GregorianCalendar gregorianCalendar;
    /**
     * Millisecond timestamp sent as dateDue.
     */
    private long time;
    private RecyclerView mRecyclerView;
    /**
     * Names of the compressed files, index-aligned with files and with filePaths minus its
     * trailing "add" entry; removal by a single position from all three lists depends on this.
     */
    private ArrayList<String> fileNames = new ArrayList<>();
    private ArrayList<String> filePaths = new ArrayList<>();
    private BaseRecyclerAdapter<String> imageAdapter;
    private DisplayImageOptions options;
    private String userPhone;
    private ArrayList<File> files = new ArrayList<>();
    private RadioGroup group;
    /**
     * Value sent as proceeding until a radio button is checked, after which it holds that button's
     * tag.
     */
    private String type = "开庭";
    @Override
    protected int setContentLayout() {
        return R.layout.activity_add_schedule;
    }

    @Override
    protected void initView() {
        setTitle("添加日程");
        gregorianCalendar = new GregorianCalendar();
        userPhone = getStringSharedPreferences("userPhone");
        group =bind(R.id.group);
        et_address = bind(R.id.et_address);
        et_remarks = bind(R.id.et_remarks);
        mRecyclerView = bind(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.addItemDecoration( new VerticalDividerItemDecoration.Builder(this)
                .color(Color.TRANSPARENT)
                .size(DensityUtil.dip2px(this,8)).build());
        // Width fits three 80dp thumbnails with two 8dp gaps: 80*3 + 8*2 = 256dp, converted to
        // pixels.
        mRecyclerView.getLayoutParams().width = DensityUtil.dip2px(this,80) * 3 +  DensityUtil.dip2px(this,8)*2;
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.default_image_bg)
                .showImageOnLoading(R.drawable.default_image_bg)
                .showImageForEmptyUri(R.drawable.default_image_bg)
                .cacheInMemory(true)
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // last entry is the placeholder for the add-picture button
        filePaths.add("add");
        initAdapter();
        initListener();
    }

    /**
     * Binds each filePaths entry either as the add button (the "add" marker) or as a photo
     * thumbnail with a close button.
     */
    private void initAdapter() {
        imageAdapter = new BaseRecyclerAdapter<String>(filePaths, R.layout.item_grid_image) {
            @Override
            public void onBind(final int position, final String s, ViewHolder holder) {
                final ImageView imageView = holder.bind(R.id.image);
                final View close = holder.bind(R.id.close);
                if(s.equals("add")){
                    close.setVisibility(View.GONE);
                    // Clears any bitmap left behind when a recycled photo row is reused for the
                    // add button.
                    imageView.setImageBitmap(null);
                    imageView.setBackgroundResource(R.mipmap.add_pic_circle);
                    // Three photos plus the marker make a count of 4, so the add button is hidden
                    // and at most three photos can be attached.
                    if(getItemCount()>=4){
                        imageView.setVisibility(View.GONE);
                    }else{
                        imageView.setVisibility(View.VISIBLE);
                    }
                } else{
                    close.setVisibility(View.VISIBLE);
                    // Prefixing "file://" turns the local path into a file URI for ImageLoader.
                    ImageLoader.getInstance().displayImage("file://" + filePaths.get(position), imageView,options);
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(s.equals("add")){
                            goActivityForResult(SelectPhotoDialog.class,1);
                        }
                    }
                });
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same position is valid in all three lists because "add" always stays
                        // after every photo in filePaths.
                        filePaths.remove(position);
                        fileNames.remove(position);
                        files.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }
        };
        mRecyclerView.setAdapter(imageAdapter);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK  && requestCode == 1 && data != null){
            String path = data.getStringExtra("path");
            File file = BitmapUtils.compressImageFile(path);
            if(file != null){
                files.add(file);
                fileNames.add(file.getName());
                // Inserting before the last index keeps the marker at the end, e.g. ["a","add"]
                // becomes ["a",path,"add"].
                filePaths.add(filePaths.size()-1,path);
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initListener() {
        mHolder.setOnClickListener(R.id.tv_day,this);
        mHolder.setOnClickListener(R.id.tv_time,this);
        mHolder.setOnClickListener(R.id.btn_save,this);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The type string is the checked button's tag, so each radio button needs a String
                // tag.
                type = (String) group.findViewById(checkedId).getTag();
            }
        });
    }

    /**
     * Opens the date picker at today's date; the local year, month and day shadow the fields, so
     * the fields change only when a date is confirmed.
     */
    private void showDayDialog() {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(
                this,
                R.style.DatePickDialog,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so 1 is added for display; month 0 with day 5
                        // shows as "01" and "05".
                        deadLineDay = String.format("%d年%02d月%02d日", year, monthOfYear + 1, dayOfMonth);
                        AddScheduleActivity.this.mYear = year;
                        AddScheduleActivity.this.mMonth = monthOfYear;
                        AddScheduleActivity.this.mDay = dayOfMonth;
                        mHolder.setText(R.id.tv_day,deadLineDay);
                    }
                }, mYear, mMonth, mDay);
        // The picker can't be dismissed by tapping outside it, only by its own buttons.
        datePickerDialog.setCanceledOnTouchOutside(false);
        datePickerDialog.show();
    }

    private void showTimeDialog() {
        Calendar c = Calendar.getInstance();
        // Local hour and minute shadow the fields and only seed the picker with the current time.
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(
                this,
                R.style.DatePickDialog,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The picker uses a 24-hour clock because of the true argument; 9:05
                        // formats as "09时05分".
                        deadLineTime = String.format("%02d时%02d分", hourOfDay, minute);
                        AddScheduleActivity.this.mHour = hourOfDay;
                        AddScheduleActivity.this.mMinute = minute;
                        mHolder.setText(R.id.tv_time,deadLineTime);
                    }
                }, mHour, mMinute, true);
        timePickerDialog.setCanceledOnTouchOutside(false);
        timePickerDialog.show();
    }

    /**
     * Validates, builds the request and posts it; it returns before showing the progress dialog if
     * no date was picked.
     */
    private void addSchedule() throws IOException {
        if(TextUtils.isEmpty(deadLineDay)){
            showToast("日程到期日期不能为空！");
            return;
        }
        // The progress dialog is dismissed in the callback's onResult.
        showDialog("提交中...");
        address = et_address.getText().toString().trim();
        remark = et_remarks.getText().toString().trim();
        // With no picked time, hour and minute are set to 0, so the entry falls at the start of
        // the picked day.
        if(TextUtils.isEmpty(deadLineTime)){
            gregorianCalendar.set(mYear,mMonth,mDay,0,0);
        }else{
            gregorianCalendar.set(mYear,mMonth,mDay,mHour,mMinute);
        }
        time = gregorianCalendar.getTimeInMillis();
        // Joins non-empty file names with commas, e.g. ["a.jpg","b.jpg"] gives "a.jpg,b.jpg"; the
        // trailing comma is removed afterwards.
        StringBuilder builder = new StringBuilder();
        for (String fileName : fileNames) {
            if(!TextUtils.isEmpty(fileName)){
                builder.append(fileName);
                builder.append(",");
            }
        }
        if(builder.length()>0) builder.deleteCharAt(builder.length()-1);
        // Stays null when no photo is attached and is passed as null to postAsyn.
        File[] files = null;
        if(this.files != null &&  this.files.size()  > 0){
            files = new File[this.files.size()];
            files  = this.files.toArray(files);
        }
        Map<String, String> params = new HashMap<>();
        params.put("params[]", builder.toString());
        params.put("laPhone", userPhone);
        params.put("dateDue", String.valueOf(time));
        params.put("address", address);
        params.put("proceeding", type);
        params.put("remark", remark);
        // Sends the form fields with the image files and their names; the file names also go in as
        // the comma-joined "params[]" field.
        HttpUtils.postAsyn(NetworkConst.ADD_LAWYER_SCHEDULE, params,
                new HttpUtils.ResultCallback<JSONObject>() {

                    @Override
                    public void onError(Request request, String res) {
                        showToast(res);
                    }

                    @Override
                    public void onResponse(JSONObject res) {
                        // A reply without a code reads as -1 and counts as failure; the server's
                        // message is shown either way.
                        int code = res.optInt("code",-1);
                        showToast(res.optString("message"));
                        if(code == 0){
                            finish();
                        }
                    }

                    @Override
                    public void onResult() {
                        dismissDialog();
                    }

                }, files, fileNames.toArray(new String[fileNames.size()]));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_day:
                showDayDialog();
                break;
            case R.id.tv_time:
                showTimeDialog();
                break;
            case R.id.btn_save:
                try {
                    addSchedule();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }


}
