/*
 * Collects a lawyer's qualification details: a cropped head photo, a license photo, the license
 * start date, the license number and two bank accounts. It uploads them in one request that
 * carries both image files. The head photo goes through two steps: SelectPhotoDialog returns with
 * request code 0, its path is sent to CropImageActivity, and that returns with code 2. The license
 * photo returns directly with code 1. Each picked image is shown in its SimpleDraweeView, and a
 * compressed copy is kept in headFile or workFile. The delete buttons clear that file and restore
 * the picker. uploadData checks each field in a fixed order and stops at the first missing one
 * with a toast. On server code 0 it returns RESULT_OK to the caller and finishes.
 */
package com.dralalia.quickanswerlawyer.ui.qualificationCertification;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.CropImageActivity;
import com.dralalia.xldutils.activitys.SelectPhotoDialog;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.network.HttpUtils;
import com.dralalia.xldutils.utils.BitmapUtils;
import com.dralalia.xldutils.utils.DensityUtil;
import com.dralalia.xldutils.widget.MyDatePickerDialog;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户提交资料
 */
public class QualificationAuthActivity extends TitleBarActivity implements View.OnClickListener {

    private EditText et_workCard_id, et_bank_name, et_bankCard_id, et_workBank_name, et_workBankCard_id;
    /**
     * Chosen date in display form, shown in tv_time; the upload sends time instead.
     */
    private String deadLineDay;
    private String tradeNum;
    /**
     * Epoch milliseconds of the chosen date, computed in uploadData and sent as professionalDate.
     */
    private long time;
    /**
     * These three fields stay 0 until a date is picked, and uploadData reads all three being 0 as
     * no date chosen. They hold Calendar values, so mMonth is zero-based.
     */
    private int mYear;// 年
    private int mMonth;// 月
    private int mDay;// 日
    private String workCard_id, bank_name, bankCard_id, workBank_name, workBankCard_id;
    /**
     * Compressed head photo to upload. Null means none is chosen, and uploadData refuses to send.
     */
    private File headFile;
    private File workFile;
    private SimpleDraweeView dv_headImage;
    private SimpleDraweeView dv_workImage;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_qualification_auth;
    }

    @Override
    protected void initView() {
        setTitle("完善资料(必填)");

        // A missing tradeNum extra becomes an empty string, so payNumber is never null.
        tradeNum = getIntent().getStringExtra("tradeNum") == null ? "" : getIntent().getStringExtra("tradeNum");

        dv_headImage = bind(R.id.dv_image);
        dv_workImage = bind(R.id.dv_workImage);

        et_workCard_id = bind(R.id.et_workCard_id);
        et_bank_name = bind(R.id.et_bank_name);
        et_bankCard_id = bind(R.id.et_bankCard_id);
        et_workBank_name = bind(R.id.et_workBank_name);
        et_workBankCard_id = bind(R.id.et_workBankCard_id);

        mHolder.setOnClickListener(R.id.select_headImg, this);
        mHolder.setOnClickListener(R.id.select_workImg, this);
        mHolder.setOnClickListener(R.id.tv_time, this);
        mHolder.setOnClickListener(R.id.tv_action, this);
        mHolder.setOnClickListener(R.id.tv_delete, this);
        mHolder.setOnClickListener(R.id.tv_deleteWorkImg, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers leave the current images and files untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) { // 选择头像后裁剪
                if (data != null) {
                    String path = data.getStringExtra("path");
                    // The picked head photo is not shown yet. It is sent to cropping, and the
                    // cropped result arrives under request code 2.
                    cropImage(path);
                }
            } else if (requestCode == 1) {
                if (data != null) {
                    String path = data.getStringExtra("path");
                    Uri uri = Uri.parse("file://" + path);

                    // Decodes at 60dp square to match the thumbnail instead of the full image.
                    int w = DensityUtil.dip2px(this, 60);
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                            .setResizeOptions(new ResizeOptions(w, w)).build();

                    // Passing the old controller lets Fresco reuse it when the license image is
                    // picked again.
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setOldController(dv_workImage.getController())
                            .setImageRequest(request)
                            .build();
                    dv_workImage.setController(controller);

                    dv_workImage.setVisibility(View.VISIBLE);
                    bind(R.id.select_workImg).setVisibility(View.GONE);
                    bind(R.id.tv_deleteWorkImg).setVisibility(View.VISIBLE);

                    // The preview uses the original path, while the upload uses this compressed
                    // file.
                    workFile = BitmapUtils.compressImageFile(path);
                }
            } else if (requestCode == 2) { // 调用裁剪
                if (data != null) {
                    String path = data.getStringExtra("path");
                    Uri uri = Uri.parse("file://" + path);
                    dv_headImage.setImageURI(uri);

                    dv_headImage.setVisibility(View.VISIBLE);
                    bind(R.id.select_headImg).setVisibility(View.GONE);
                    bind(R.id.tv_delete).setVisibility(View.VISIBLE);

                    // Replaces any earlier head file, so picking again overrides the earlier
                    // choice.
                    headFile = BitmapUtils.compressImageFile(path);
                }
            }
        }
    }

    //裁剪
    private void cropImage(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("uri", path);
        // Crop mode 1 is passed through to CropImageActivity, and its result path comes back under
        // request code 2.
        bundle.putInt("mode", 1);
        goActivityForResult(CropImageActivity.class, bundle, 2);
    }

    // 显示日期选择对话框
    private void showDayDialog() {
        Calendar c = Calendar.getInstance();

        // These locals shadow the fields and only hold today's date to open the picker on. The
        // fields change only in onDateSet.
        int mYear = c.get(Calendar.YEAR); // 获取当前年份
        int mMonth = c.get(Calendar.MONTH);// 获取当前月份
        int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码

        MyDatePickerDialog dialog = new MyDatePickerDialog(this, R.style.DatePickDialog,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // monthOfYear is zero-based, so index 2 with day 5 shows as "03月05日" after
                        // the year.
                        deadLineDay = String.format("%d年%02d月%02d日", year, (monthOfYear + 1),
                                dayOfMonth);
                        // 传递数据
                        QualificationAuthActivity.this.mYear = year;
                        // Stores the raw zero-based month so uploadData can pass it to
                        // Calendar.set unchanged.
                        QualificationAuthActivity.this.mMonth = monthOfYear;
                        QualificationAuthActivity.this.mDay = dayOfMonth;
                        mHolder.setText(R.id.tv_time, deadLineDay);
                    }
                }, mYear, mMonth, mDay);
        // Only the dialog's own buttons close it; a tap outside does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 用户上传数据
     */
    private void uploadData() throws IOException {
        if (headFile == null) {
            showToast("您还没有选择头像！");
            return;
        }

        if (workFile == null) {
            showToast("您还没有选择执业证！");
            return;
        }

        // Checks follow a fixed order: head photo, license photo, date, then each text field. Only
        // the first failure is reported.
        if (mYear == 0 && mMonth == 0 && mDay == 0) {
            showToast("您还没有选择执业时间！");
            return;
        }

        // set(year, month, day) changes only the date fields, so the time of day comes from the
        // moment this calendar is created.
        GregorianCalendar c = new GregorianCalendar();
        c.set(mYear, mMonth, mDay);
        time = c.getTimeInMillis();

        // Each text field is trimmed first, so input of only spaces counts as empty.
        workCard_id = et_workCard_id.getText().toString().trim();
        if (TextUtils.isEmpty(workCard_id)) {
            showToast("执业证号不能为空！");
            return;
        }

        bank_name = et_bank_name.getText().toString().trim();
        if (TextUtils.isEmpty(bank_name)) {
            showToast("银行卡开户行不能为空！");
            return;
        }

        bankCard_id = et_bankCard_id.getText().toString().trim();
        if (TextUtils.isEmpty(bankCard_id)) {
            showToast("银行卡卡号不能为空！");
            return;
        }

        workBank_name = et_workBank_name.getText().toString().trim();
        if (TextUtils.isEmpty(workBank_name)) {
            showToast("律所银行卡开户行不能为空！");
            return;
        }

        workBankCard_id = et_workBankCard_id.getText().toString().trim();
        if (TextUtils.isEmpty(workBankCard_id)) {
            showToast("律所银行卡卡号不能为空！");
            return;
        }

        String headFileName = headFile.getName();
        String workFileName = workFile.getName();

        showDialog("上传中...");

        Map<String, String> params = new HashMap<>();
        // Both file names are sent comma-joined, head first and license second, the same order as
        // the File and name arrays given to postAsyn.
        params.put("params[]", headFileName + "," + workFileName);
        params.put("laPhone", getStringSharedPreferences("userPhone"));
        params.put("professionalDate", time + "");
        params.put("license", workCard_id);
        params.put("lawyerAccount", bank_name);
        params.put("lawyerCardNumber", bankCard_id);
        params.put("lawyerPlaceAccount", workBank_name);
        params.put("lawyerPlaceCardNumber", workBankCard_id);
        params.put("payNumber", tradeNum);

        // The two File objects go with the form fields, paired with names by array position;
        // headFile and workFile are both non-null here.
        HttpUtils.postAsyn(NetworkConst.QUALIFICATION_AUTHENTICATION, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                // A missing code reads as -1, so only an explicit 0 finishes with RESULT_OK. The
                // message is shown either way.
                int code = response.optInt("code", -1);
                String message = response.optString("message");
                showToast(message);
                if (code == 0) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onResult() {
                dismissDialog();
            }
        }, new File[]{headFile, workFile}, new String[]{headFile.getName(), workFile.getName()}, 30);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_headImg:
                // Request code 0 starts the head photo flow, which continues through cropping.
                goActivityForResult(SelectPhotoDialog.class, 0);
                break;
            case R.id.tv_delete:
                // Clearing headFile is what makes uploadData report the head photo as missing
                // again.
                headFile = null;
                bind(R.id.tv_delete).setVisibility(View.GONE);
                dv_headImage.setVisibility(View.GONE);
                bind(R.id.select_headImg).setVisibility(View.VISIBLE);
                break;
            case R.id.select_workImg:
                goActivityForResult(SelectPhotoDialog.class, 1);
                break;
            case R.id.tv_deleteWorkImg:
                workFile = null;
                bind(R.id.tv_deleteWorkImg).setVisibility(View.GONE);
                dv_workImage.setVisibility(View.GONE);
                bind(R.id.select_workImg).setVisibility(View.VISIBLE);
                break;
            case R.id.tv_time:
                showDayDialog();
                break;
            case R.id.tv_action:
                // Any IOException from uploadData is only printed, and the screen stays open.
                try {
                    uploadData();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
