/*
 * Shows one schedule entry loaded from the server, lets the user switch to an edit mode, and posts
 * the changed entry back. initView builds the views and the image strip, puts a trailing "add"
 * placeholder into the image list, and calls getData, which fills the fields and inserts server
 * images before that placeholder. The right title button first calls changeEditState and turns on
 * edit mode; once editing, each press calls saveData instead. The pickers, the type list and the
 * photo selector write into shared fields (date parts, proceeding, files, fileNames, deleteIds)
 * that saveData reads. A successful save clears the pending file and deletion lists and returns to
 * view mode.
 */
package com.dralalia.quickanswerlawyer.ui.schedule;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.bean.ImageData;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.SelectPhotoDialog;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.adapter.ArrayAdapter;
import com.dralalia.xldutils.adapter.BaseRecyclerAdapter;
import com.dralalia.xldutils.network.HttpUtils;
import com.dralalia.xldutils.utils.BitmapUtils;
import com.dralalia.xldutils.utils.DensityUtil;
import com.dralalia.xldutils.utils.TimeUtils;
import com.dralalia.xldutils.widget.MyDatePickerDialog;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the day, time, type and arrow views wired in initView.
 */
public class ScheduleDetailActivity extends TitleBarActivity implements View.OnClickListener {

    private EditText et_address;
    private EditText et_remarks;
    private RecyclerView mRecyclerView;
    private BaseRecyclerAdapter<ImageData> imageAdapter;
    /**
     * Key of the entry, taken from the launching Intent and sent as addDateMillis; it is never
     * null after initView and is empty when the extra is missing.
     */
    private String id;
    /**
     * Due time in epoch milliseconds from dateDue; it stays 0 until a load succeeds, and
     * showTimeDialog checks for that 0.
     */
    private long time;
    /**
     * The adapter reads this while binding, so it decides whether close buttons and the add tile
     * appear.
     */
    private boolean isEditMode = false;

    private String proceeding = "";
    private String address = "";
    private String remarks = "";
    /**
     * fileNames and files run in parallel: index i of each describes the same newly picked local
     * image, in pick order.
     */
    private ArrayList<String> fileNames = new ArrayList<>();
    /**
     * Everything the strip shows: server images (type 0), then local picks (type 1), then the add
     * placeholder, which inserts keep in last place.
     */
    private ArrayList<ImageData> filePaths = new ArrayList<>();
    /**
     * Ids of server images the user closed; they are sent with the next save rather than deleted
     * at once.
     */
    private ArrayList<String> deleteIds = new ArrayList<>();
    private ArrayList<File> files = new ArrayList<>();

    private String deadLineDay, deadLineTime;//截止日期，截止时间

    /**
     * mMonth is 1-based, unlike Calendar and the pickers, so every conversion adds or subtracts 1.
     */
    private int mYear, mMonth, mDay;
    private int mHour, mMinute;

    private DisplayImageOptions options;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_schedule_detail;
    }

    @Override
    protected void initView() {

        setTitle("日程详情");
        id = getIntent().getStringExtra("id");
        id = id == null ? "" : id;

        setRightButton("修改", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In edit mode the press saves; the dialog is closed here only if saveData throws,
                // otherwise by the request's onResult.
                if (isEditMode) {
                    showDialog("保存中...", false);
                    try {
                        saveData();
                    } catch (IOException e) {
                        e.printStackTrace();
                        showToast("保存失败!");
                        dismissDialog();
                    }
                } else {
                    // changeEditState branches on the current mode, so it must run before the flag
                    // flips; swapping these two lines would reapply view mode.
                    changeEditState();
                    isEditMode = true;
                }
            }
        });

        et_address = bind(R.id.et_address);
        et_remarks = bind(R.id.et_remarks);
        // TYPE_NULL keeps the keyboard from editing, so both fields are read-only until edit mode
        // sets TYPE_CLASS_TEXT.
        et_address.setInputType(InputType.TYPE_NULL);
        et_remarks.setInputType(InputType.TYPE_NULL);
        mRecyclerView = bind(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(ScheduleDetailActivity.this, LinearLayoutManager.HORIZONTAL, false));
        // Lays images out in a horizontal row separated by transparent 8dp gaps.
        mRecyclerView.addItemDecoration(new VerticalDividerItemDecoration.Builder(ScheduleDetailActivity.this).color(Color.TRANSPARENT).size(DensityUtil.dip2px(ScheduleDetailActivity.this, 8)).build());

        // Uses one placeholder drawable while loading, on failure and for an empty URI, caches in
        // memory and on disk, and applies EXIF orientation.
        options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.default_image_bg)
                .showImageOnLoading(R.drawable.default_image_bg).showImageForEmptyUri(R.drawable.default_image_bg)
                .cacheInMemory(true).considerExifParams(true).cacheInMemory(true).cacheOnDisk(true).build();

        initAdapter();
        mHolder.setOnClickListener(R.id.tv_select_day, this);
        mHolder.setOnClickListener(R.id.tv_select_time, this);
        mHolder.setOnClickListener(R.id.tv_type, this);
        mHolder.setOnClickListener(R.id.arrow, this);

        // The placeholder is recognised by uri "add" together with type 1; adding it before
        // getData means server images can be inserted in front of it.
        ImageData defaultAdd = new ImageData();
        defaultAdd.setUri("add");
        defaultAdd.setType(1);
        filePaths.add(defaultAdd);

        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the photo selector started from the add tile.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        String path = data.getStringExtra("path");
                        // Only a non-null compressed file is kept; if compression fails, the pick
                        // is dropped without a message.
                        File file = BitmapUtils.compressImageFile(path);
                        if (file != null) {
                            files.add(file);
                            fileNames.add(file.getName());
                            ImageData imageData = new ImageData();
                            imageData.setFileName(file.getName());
                            imageData.setType(1);
                            imageData.setUri(path);
                            // Inserting at size - 1 keeps the placeholder last, so with two images
                            // and the add tile the new image goes to index 2.
                            filePaths.add(filePaths.size() - 1, imageData);
                            imageAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void initAdapter() {

        imageAdapter = new BaseRecyclerAdapter<ImageData>(filePaths, R.layout.item_grid_image1) {

            @Override
            public void onBind(final int position, final ImageData imageData, BaseRecyclerAdapter.ViewHolder holder) {
                ImageView imageView = holder.bind(R.id.image);
                final View close = holder.bind(R.id.close);
                // Placeholder item: it never shows a close button, and its image is cleared in
                // favour of the add background.
                if (imageData.getUri().equals("add") && imageData.getType() == 1) {
                    close.setVisibility(View.GONE);
                    imageView.setImageBitmap(null);
                    imageView.setBackgroundResource(R.mipmap.add_pic_circle);
                    // Four items means three images plus the placeholder, so the add tile hides
                    // and no fourth image can be picked.
                    if (getItemCount() >= 4) {
                        imageView.setVisibility(View.GONE);
                    } else {
                        if (isEditMode) {
                            imageView.setVisibility(View.VISIBLE);
                        } else {
                            imageView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    if (isEditMode) {
                        close.setVisibility(View.VISIBLE);
                    } else {
                        close.setVisibility(View.GONE);
                    }

                    // Type 1 holds a local file path and loads from disk; type 0 holds a
                    // server-relative path appended to the fixed host.
                    if (imageData.getType() == 1) {
                        ImageLoader.getInstance().displayImage("file://" + imageData.getUri(), imageView, options);
                    } else {
                        ImageLoader.getInstance().displayImage(String.format("http://www.schedule-host.example/%s", imageData.getUri()), imageView, options);
                    }
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the placeholder reacts to taps, starting the selector that
                        // onActivityResult handles under code 1.
                        if (imageData.getUri().equals("add") && imageData.getType() == 1) {
                            goActivityForResult(SelectPhotoDialog.class, 1);
                        }
                    }
                });

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (imageData.getType() == 1) {
                            // local images sit after the server images and before the "add" item
                            int index = position - (filePaths.size() - fileNames.size() - 1);
                            // A negative index means the tapped image has no entry in the pending
                            // upload lists, so only the display list changes.
                            if (index >= 0) {
                                fileNames.remove(index);
                                files.remove(index);
                            }
                            filePaths.remove(position);
                            notifyDataSetChanged();
                        } else {
                            // A server image is removed from view now and deleted on the server
                            // only when the save sends its id.
                            filePaths.remove(imageData);
                            notifyDataSetChanged();
                            deleteIds.add(imageData.getId());
                        }
                    }
                });
            }
        };
        mRecyclerView.setAdapter(imageAdapter);
    }

    private void changeEditState() {
        if (isEditMode) {//当前为编辑状态，切换为查看状态
            et_address.setInputType(InputType.TYPE_NULL);
            et_remarks.setInputType(InputType.TYPE_NULL);
            et_address.clearFocus();
            et_remarks.clearFocus();
            hideSoftWindow(et_address);
            mHolder.setVisibility(R.id.arrow, View.GONE);
            mHolder.setVisibility(R.id.ll_editTime, View.GONE);
            mHolder.setVisibility(R.id.tv_time, View.VISIBLE);
            setRightButtonText("修改");
            // In view mode a strip holding only the placeholder is replaced by the tv_images view.
            if (filePaths.size() <= 1) {
                mRecyclerView.setVisibility(View.GONE);
                mHolder.setVisibility(R.id.tv_images, View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mHolder.setVisibility(R.id.tv_images, View.GONE);
            }
        } else {//当前状态为不可编辑状态，切换为可编辑
            // Puts the cursor after the text last loaded or saved before the fields become
            // editable.
            et_address.setSelection(address.length());
            et_remarks.setSelection(remarks.length());
            et_address.setInputType(InputType.TYPE_CLASS_TEXT);
            et_remarks.setInputType(InputType.TYPE_CLASS_TEXT);
            mHolder.setVisibility(R.id.arrow, View.VISIBLE);
            mHolder.setVisibility(R.id.tv_time, View.GONE);
            mHolder.setVisibility(R.id.ll_editTime, View.VISIBLE);
            // Seeds the picker labels from the current date parts, so the user sees the stored due
            // time before changing it.
            mHolder.setText(R.id.tv_select_day, String.format("%04d年%02d月%02d日", mYear, mMonth, mDay));
            mHolder.setText(R.id.tv_select_time, String.format("%02d时%02d分", mHour, mMinute));
            mRecyclerView.setVisibility(View.VISIBLE);
            mHolder.setVisibility(R.id.tv_images, View.GONE);
            setRightButtonText("保存");
        }
        // Rebinding runs on a later layout pass, after the caller has flipped isEditMode, so close
        // buttons and the add tile follow the new mode.
        imageAdapter.notifyDataSetChanged();
    }

    private void getData() {
        showDialog();
        Map<String, String> params = new HashMap<>();
        // The phone comes from shared preferences, and the entry key is sent as addDateMillis.
        params.put("laPhone", getStringSharedPreferences("userPhone"));
        params.put("addDateMillis", id);
        HttpUtils.postAsyn(NetworkConst.SCHEDULE_DETAIL, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                // A missing code reads as -1, so only an explicit 0 fills the screen; any other
                // code leaves the fields as they were.
                int code = response.optInt("code", -1);
                if (code == 0) {
                    address = response.optString("address");
                    remarks = response.optString("remark");
                    proceeding = response.optString("proceeding");
                    // dateDue falls back to 0 when absent; the date parts below are derived from
                    // it and shared with the pickers and saveData.
                    time = response.optLong("dateDue", 0);

                    mYear = TimeUtils.getTimeYear(time);
                    mMonth = TimeUtils.getTimeMonth(time);
                    mDay = TimeUtils.getTimeDay(time);
                    mHour = TimeUtils.getTimeHour(time);
                    mMinute = TimeUtils.getTimeMinute(time);

                    mHolder.setText(R.id.tv_time, String.format("%04d年%02d月%02d日%02d时%02d分", mYear, mMonth, mDay, mHour, mMinute));
                    mHolder.setText(R.id.et_address, address);
                    mHolder.setText(R.id.et_remarks, remarks);
                    mHolder.setText(R.id.tv_type, proceeding);

                    JSONArray pictureUrlList = response.optJSONArray("pictureUrlList");
                    if (pictureUrlList != null) {
                        for (int i = 0; i < pictureUrlList.length(); i++) {
                            JSONObject object;
                            // A null array element becomes an empty object, giving an image with
                            // empty url and id rather than skipping it.
                            if (pictureUrlList.optJSONObject(i) == null) {
                                object = new JSONObject();
                            } else {
                                object = pictureUrlList.optJSONObject(i);
                            }
                            ImageData imageData = new ImageData();
                            imageData.setType(0);
                            imageData.setCompressUri(object.optString("compressPictureUrl"));
                            imageData.setUri(object.optString("pictureUrl"));
                            imageData.setId(object.optString("id"));
                            // Each server image goes just before the placeholder, so server images
                            // keep their response order ahead of it.
                            filePaths.add(filePaths.size() - 1, imageData);
                        }
                        // A size above 1 means at least one real image besides the placeholder.
                        if (filePaths.size() > 1) {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mHolder.setVisibility(R.id.tv_images, View.GONE);
                        } else {
                            mRecyclerView.setVisibility(View.GONE);
                            mHolder.setVisibility(R.id.tv_images, View.VISIBLE);
                        }
                        imageAdapter.notifyDataSetChanged();
                    }

                }
            }

            @Override
            public void onResult() {
                // Closes the dialog opened at the start of getData.
                dismissDialog();
            }
        });
    }

    /**
     * 日期选择
     */
    private void showDayDialog() {

        Calendar c = Calendar.getInstance();
        // Zero parts mean no date was loaded, so the picker opens on today; mMonth gets +1 to stay
        // 1-based.
        mYear = mYear == 0 ? c.get(Calendar.YEAR) : mYear;
        mMonth = mMonth == 0 ? c.get(Calendar.MONTH) + 1 : mMonth;
        mDay = mDay == 0 ? c.get(Calendar.DAY_OF_MONTH) : mDay;

        MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(this, R.style.DatePickDialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Picking March 5 gives monthOfYear 2, so mMonth becomes 3 and the label reads
                // with month 03 and day 05.
                deadLineDay = String.format("%d年%02d月%02d日", year, monthOfYear + 1, dayOfMonth);
                mYear = year;
                mMonth = monthOfYear + 1;
                mDay = dayOfMonth;
                mHolder.setText(R.id.tv_select_day, deadLineDay);
            }
        }, mYear, mMonth - 1, mDay);

        datePickerDialog.setCanceledOnTouchOutside(false);
        datePickerDialog.show();
    }

    private void showTimeDialog() {
        Calendar c = Calendar.getInstance();
        // Hour and minute 0 are real times (midnight, a full hour), so only an entry that was not
        // loaded (time 0) opens on the current time.
        mHour = time == 0 ? c.get(Calendar.HOUR_OF_DAY) : mHour;
        mMinute = time == 0 ? c.get(Calendar.MINUTE) : mMinute;
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, R.style.DatePickDialog, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The 24-hour picker reports hourOfDay 0 to 23, stored as is.
                deadLineTime = String.format("%02d时%02d分", hourOfDay, minute);
                mHour = hourOfDay;
                mMinute = minute;
                mHolder.setText(R.id.tv_select_time, deadLineTime);
            }
        }, mHour, mMinute, true);

        timePickerDialog.setCanceledOnTouchOutside(false);
        timePickerDialog.show();
    }

    private void showTypeList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The choices come from the proceedings string array; the entry equal to the current
        // proceeding is drawn selected.
        final String[] array = getResources().getStringArray(R.array.proceedings);

        builder.setAdapter(new ArrayAdapter<String>(ScheduleDetailActivity.this, array, R.layout.item_type_select_list) {
            @Override
            protected void onBind(int position, String data, com.dralalia.xldutils.view.utils.ViewHolder holder) {
                holder.setText(R.id.tv_content, data);
                holder.bind(R.id.tv_content).setSelected(proceeding.equals(data));
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice is only held in the field and the label until saveData sends it.
                proceeding = array[which];
                mHolder.setText(R.id.tv_type, proceeding);
            }
        });
        builder.create().show();
    }

    /**
     * Deletes one server image by id right away and, on code 0, removes that exact object from the
     * strip.
     */
    private void deleteImage(final ImageData imageData) {
        Map<String, String> params = new HashMap<>();
        params.put("lawyerPhone", getStringSharedPreferences("userPhone"));
        params.put("id", imageData.getId());
        HttpUtils.postAsyn(NetworkConst.DELETE_SCHEDULE_IMAGE, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                if (code == 0) {
                    filePaths.remove(imageData);
                    imageAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResult() {
                dismissDialog();
            }
        });
    }

    private void saveData() throws IOException {
        // Builds the due time in local time zone from the 1-based month, e.g. 2024, 3, 5, 14, 30
        // becomes March 5 14:30, hence mMonth - 1.
        GregorianCalendar calendar = new GregorianCalendar(mYear, mMonth - 1, mDay, mHour, mMinute);
        time = calendar.getTimeInMillis();

        // Trimmed text replaces the stored values, so a later switch to edit mode places the
        // cursor after the saved text.
        address = et_address.getText().toString().trim();
        remarks = et_remarks.getText().toString().trim();

        StringBuilder builder = new StringBuilder();
        // Joins non-empty names with commas, so ["a.jpg", "b.jpg"] becomes "a.jpg,b.jpg"; the
        // trailing comma is cut below.
        for (String fileName : fileNames) {
            if (!TextUtils.isEmpty(fileName)) {
                builder.append(fileName).append(",");
            }
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }

        // This local array shares the field's name, which is why the field is reached through
        // this.files; it stays null when nothing was picked.
        File[] files = null;
        if (this.files != null && this.files.size() > 0) {
            files = this.files.toArray(new File[this.files.size()]);
        }

        // Server image ids are joined the same way, giving an empty string when nothing was
        // closed.
        StringBuilder deleteId = new StringBuilder();
        for (String id : deleteIds) {
            deleteId.append(id).append(",");
        }
        if (deleteId.length() > 0) {
            deleteId.deleteCharAt(deleteId.length() - 1);
        }

        Map<String, String> params = new HashMap<>();
        // Every value is a string; the date goes as milliseconds, and the file names and deletion
        // ids as comma-joined lists.
        params.put("params[]", builder.toString());
        params.put("laPhone", getStringSharedPreferences("userPhone"));
        params.put("addDateMillis", id);
        params.put("dateDue", String.valueOf(time));
        params.put("address", address);
        params.put("proceeding", proceeding);
        params.put("remark", remarks);
        params.put("deleteImageIdParams[]", deleteId.toString());
        // The request carries the picked files and their names as arrays next to the form fields.
        HttpUtils.postAsyn(NetworkConst.UPDATE_SCHEDULE, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                // The server message is shown whatever the code, so failures are reported too.
                showToast(response.optString("message"));
                if (code == 0) {
                    // As in the title button handler, changeEditState reads the flag before it is
                    // cleared, here switching back to view mode.
                    changeEditState();
                    isEditMode = false;
                    mHolder.setText(R.id.tv_time, String.format("%04d年%02d月%02d日%02d时%02d分", mYear, mMonth, mDay, mHour, mMinute));
                    // These are saved now; the next save sends only files and deletions made after it.
                    ScheduleDetailActivity.this.files.clear();
                    fileNames.clear();
                    deleteIds.clear();
                    // Tells the launching screen that the entry changed.
                    setResult(RESULT_OK);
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
        // Day and time pickers open on any tap; the type list opens only in edit mode.
        switch (v.getId()) {

            case R.id.tv_select_day:
                showDayDialog();
                break;

            case R.id.tv_select_time:
                showTimeDialog();
                break;
            case R.id.arrow:
            case R.id.tv_type:
                if (isEditMode) {
                    showTypeList();
                }
                break;
            default:
                break;
        }
    }
}
