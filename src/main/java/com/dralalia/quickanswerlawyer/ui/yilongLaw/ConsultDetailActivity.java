/*
 * Shows one consultation fetched as JSON. onCreate binds the text views and passes the "consultId"
 * extra to loadData. loadData builds the URL, fetches and parses on a worker thread, keeps the
 * object in consult and signals the handler. On the UI thread the handler fills the fields and,
 * when a replying lawyer's name is present, inflates a reply block and appends it. The views must
 * be bound before loadData, since the handler writes to them.
 */
package com.dralalia.quickanswerlawyer.ui.yilongLaw;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.config.Api;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.utils.HtmlFetcher;

import java.net.URL;
import java.text.MessageFormat;

import org.json.JSONObject;

public class ConsultDetailActivity extends Activity {
	private static final String TAG = "ECHO";
	/**
	 * Written by the worker thread and read by the handler only after LOADED arrives.
	 */
	private JSONObject consult;
	private static final int DIALOG_KEY = 0;
	private TextView title,area,postDate,name,phone,
							     content,repleyGuy,repleyContent,
							     repleyDate;
	
	/**
	 * The fetch runs on a worker thread. Views are only touched in the handler, after LOADED
	 * arrives on the UI thread; FAILED, sent when the fetch or the parse fails, only ends the wait.
	 */
	public void loadData(final String consultId) {
		// 子线程用于执行网络请求
		new Thread() {
			@Override
			public void run() {
				try {
					// MessageFormat fills the pattern's placeholders with consultId.
					String apiUrl = MessageFormat.format(Api.CONSULT_DETAIL_URL,consultId);
					Log.i(TAG, apiUrl);
					URL consultUrl = new URL(apiUrl);
					String json = HtmlFetcher.fetch(consultUrl);
	                Log.i(TAG,json);
					consult = new JSONObject(json);
					
					
					// 发送消息给UI线程
					Message msg = new Message();
					msg.what = LOADED;
					handler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
					// Any exception in this block, including a JSON parse error, ends up here.
					handler.sendEmptyMessage(FAILED);
				}
			}
		}.start();
		// Runs on the calling thread right after the worker starts; showDialog creates the dialog
		// through onCreateDialog.
		showDialog(DIALOG_KEY);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// The dialog is created once and reused for later shows.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage("载入中...");
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
		}
		loadingDialog.show();
		return loadingDialog;
	}
	private ProgressDialog loadingDialog;
	/**
	 * Message codes shared by the worker thread and the handler.
	 */
	private final int LOADED = 1;
	private final int FAILED = 2;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOADED) {
				// optString returns an empty string for missing keys, so absent fields show blank.
				name.setText(consult.optString("real_name"));
				phone.setText(consult.optString("phone"));
				area.setText(consult.optString("user_from"));
				postDate.setText(consult.optString("post_date"));
				title.setText(consult.optString("title"));
				content.setText(consult.optString("content"));
				
				//检查一下是否有回复的内容
				if(consult.optString("repley_lawyer_name")!=null&&!"".equals(consult.optString("repley_lawyer_name"))){
					LinearLayout lite = findViewById(R.id.consult_detail_lite);
					// Inflated without a parent and then appended to the detail layout, so each
					// LOADED message adds one block.
					LinearLayout repleyLite=(LinearLayout)LayoutInflater.from(ConsultDetailActivity.this).inflate(R.layout.consult_detail_repley, null); 
					repleyGuy = repleyLite.findViewById(R.id.consult_detail_repley_guys);
					repleyContent = repleyLite.findViewById(R.id.consult_detail_repley_content);
					repleyDate = repleyLite.findViewById(R.id.consult_detail_repley_date);
					
					
					repleyGuy.setText(consult.optString("repley_lawyer_name"));
					repleyContent.setText(consult.optString("answer"));
					repleyDate.setText(consult.optString("repley_date"));
					
					lite.addView(repleyLite);
				}
				// Dismissed only after all fields are filled.
				dismissDialog(DIALOG_KEY);
			} else if (msg.what == FAILED) {
				dismissDialog(DIALOG_KEY);
				Toast.makeText(ConsultDetailActivity.this, "载入失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_detail);
		name = findViewById(R.id.consult_detail_name);
		phone = findViewById(R.id.consult_detail_phone);
		area = findViewById(R.id.consult_detail_area);
		postDate = findViewById(R.id.consult_detail_post_date);
		title = findViewById(R.id.consult_detail_title);
		content = findViewById(R.id.consult_detail_content);		
		// getExtras() must carry "consultId", which the caller supplies.
		loadData(getIntent().getExtras().getString("consultId"));
	}
}
