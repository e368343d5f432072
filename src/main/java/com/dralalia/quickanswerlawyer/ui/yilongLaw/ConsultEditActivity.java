/*
 * Collects a consultation and submits it to the server; title and content are required, while
 * name, phone and a lawyer are optional. The lawyer is chosen through FindLawyerActivity started
 * for a result, which fills lawyerId and the button's label. save validates the form, blocks the
 * screen with a progress dialog and sends a GET request on a worker thread. The parsed JSON, or
 * null on any failure, goes through handler back to the main thread. There a non-empty "id" means
 * success and closes the screen with RESULT_OK.
 */
package com.dralalia.quickanswerlawyer.ui.yilongLaw;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.config.Api;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.utils.HtmlFetcher;

import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 提交咨询：可选一位律师，经 saveConsult 保存
 */
public class ConsultEditActivity extends Activity {
    private static final int PICK_LAWYER = 1;
    private EditText name, phone, title, content;
    private Button lawyerBtn;
    /**
     * Empty means no lawyer was chosen; it is then sent as an empty lid parameter.
     */
    private String lawyerId = "";
    private ProgressDialog loadingDialog;

    /**
     * obj is the server's answer, or null when the request failed.
     */
    private Handler handler = new Handler() {
        // The handler is created while the activity is constructed on the main thread, so this
        // runs there and may touch views.
        @Override
        public void handleMessage(Message msg) {
            // Dismissed first, since each submission thread sends one message whether it succeeded
            // or not.
            loadingDialog.dismiss();
            JSONObject result = (JSONObject) msg.obj;
            // optString gives "" for a missing id, so an answer without an id counts as failure.
            if (result != null && !"".equals(result.optString("id"))) {
                Toast.makeText(ConsultEditActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            } else {
                String message = result == null ? "" : result.optString("message");
                // Shows the server's message when there is one, else a generic failure text; the
                // form stays open for another try.
                Toast.makeText(ConsultEditActivity.this, "".equals(message) ? "提交失败" : message, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consult_edit);
        setTitle("我要咨询");
        name = findViewById(R.id.consult_edit_name);
        phone = findViewById(R.id.consult_edit_phone);
        title = findViewById(R.id.consult_edit_title);
        content = findViewById(R.id.consult_edit_content);
        lawyerBtn = findViewById(R.id.consult_edit_lawyer);
        lawyerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConsultEditActivity.this, FindLawyerActivity.class);
                // These extras ask FindLawyerActivity to act as a picker; its result is read in
                // onActivityResult under PICK_LAWYER.
                intent.putExtra("type", "consult_edit_popup");
                intent.putExtra("is_popup", true);
                startActivityForResult(intent, PICK_LAWYER);
            }
        });
        findViewById(R.id.consult_edit_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves any earlier choice in place.
        if (requestCode == PICK_LAWYER && resultCode == RESULT_OK && data != null) {
            lawyerId = data.getStringExtra("lawyerId");
            lawyerBtn.setText("咨询律师：" + data.getStringExtra("lawyerName"));
        }
    }

    private void save() {
        final String t = title.getText().toString().trim();
        final String c = content.getText().toString().trim();
        if ("".equals(t) || "".equals(c)) {
            Toast.makeText(this, "请输入标题和内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is not cancelable, so the user can't dismiss it while the request runs;
        // handler dismisses it.
        loadingDialog = ProgressDialog.show(this, null, "提交中...", true, false);
        // Field values are read here on the main thread and captured as finals for the worker
        // thread.
        final String n = name.getText().toString().trim();
        final String p = phone.getText().toString().trim();
        new Thread() {
            @Override
            public void run() {
                JSONObject result = null;
                try {
                    // Each value is URL-encoded as UTF-8 and appended with "&" to the base URL,
                    // e.g. a title "a b" is sent as "a+b".
                    String apiUrl = Api.SAVE_CONSULT_URL + "&lid=" + URLEncoder.encode(lawyerId, "UTF-8")
                            + "&real_name=" + URLEncoder.encode(n, "UTF-8") + "&phone=" + URLEncoder.encode(p, "UTF-8")
                            + "&title=" + URLEncoder.encode(t, "UTF-8") + "&content=" + URLEncoder.encode(c, "UTF-8");
                    result = new JSONObject(HtmlFetcher.fetch(new URL(apiUrl)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent in every case so the dialog is always dismissed; the what value 0 is not
                // checked by handler.
                handler.sendMessage(handler.obtainMessage(0, result));
            }
        }.start();
    }
}
