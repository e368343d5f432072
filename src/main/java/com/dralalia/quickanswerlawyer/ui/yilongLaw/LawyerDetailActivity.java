/*
 * Shows one lawyer's profile and lets the user call them, open a consultation or give one positive
 * rating. onCreate either takes a whole lawyer map from the launching intent and fills the views
 * at once, or fetches the lawyer by id on a background thread. The fetched JSON keys are merged
 * into the shared lawyer map, and the main-thread handler receives LOADED to start the portrait
 * load and run handleUI. A rating sends one request on another thread, and a reply that parses as
 * JSON makes the handler show the count plus one.
 */
package com.dralalia.quickanswerlawyer.ui.yilongLaw;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.config.Api;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.utils.AsyncImageLoader;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.utils.HtmlFetcher;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 显示律师详细信息
 */
public class LawyerDetailActivity extends Activity {
	/**
	 * Lawyer fields keyed by the server's JSON names (id, real_name, phone, star, field, estimate,
	 * answer_count, description, portrait); the loader thread writes it, and handleUI and the
	 * click listeners read it.
	 */
	private HashMap<String, Object> lawyer;
	private TextView name;
	private TextView phone;
	private RatingBar star;
	private TextView field;
	private TextView call;
	private TextView ask;
	private Button estimate;
	private TextView estimateLabel;
	private TextView answerCount;
	private TextView description;
	private ImageView portrait;
	/**
	 * Message codes for handler: LOADED follows a finished profile fetch, ESTIMATED a rating
	 * request whose reply parsed as JSON.
	 */
	private final int LOADED = 1;
	protected static final int ESTIMATED = 2;
	/**
	 * Created on the main thread, so the background threads touch the views only by sending it
	 * messages.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The portrait loads asynchronously and its callback sets the image later, while the
			// text fields are filled right away by handleUI.
			if (msg.what == LOADED) {
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
				asyncImageLoader.setLawyer(lawyer);
				asyncImageLoader.loadDrawable(Api.PORTRAIT_URL
						+ lawyer.get("portrait"), new AsyncImageLoader.ImageLoadCallback() {

					@Override
					public void imageLoaded(Drawable portraitImage,
							String url) {
						portrait.setImageDrawable(portraitImage);
					}
				});
				handleUI();
			}else if(msg.what == ESTIMATED){
				// Shows the stored count plus one instead of refetching; e.g. an estimate of "12"
				// displays 好评数(13). The stored value must be a numeric string or parseInt throws.
				estimateLabel.setText("好评数("+(Integer.parseInt((String) lawyer.get("estimate")) + 1) + ")");
			}
		}

	};
	private static final String TAG = "ECHO";

	/**
	 * 处理评价
	 * 
	 * @param id
	 *            律师ID
	 */
	private void asyncEstimate(final String id) {
		new Thread() {
			public void run() {
				try {
					String apiUrl = MessageFormat.format(Api.ESTIMATE_URL, id);
					Log.i(TAG, apiUrl);
					URL estimateUrl = new URL(apiUrl);

					String json = HtmlFetcher.fetch(estimateUrl);
					try{
					// Parsed only to check that the reply is a JSON object; the object itself is
					// discarded.
					new JSONObject(json);
					Message msg = new Message();
					msg.what = ESTIMATED;
					handler.sendMessage(msg);
					}catch(Exception ex){
						ex.printStackTrace();
					}

				} catch (MalformedURLException me) {
					me.printStackTrace();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * 处理UI
	 */
	private void handleUI() {
		name.setText((String) lawyer.get("real_name"));
		phone.setText((String) lawyer.get("phone"));
		star.setRating(Float.parseFloat((String) lawyer.get("star")));
		field.setText((String) lawyer.get("field"));
		call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentCall = new Intent(
						Intent.ACTION_CALL,
						Uri.parse("tel:" + lawyer.get("phone")));
				startActivity(intentCall);
			}
		});
		ask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent askIntent = new Intent(LawyerDetailActivity.this,
						ConsultsActivity.class);
				startActivity(askIntent);
			}
		});
		// One flag per lawyer id in private preferences records whether this device has already
		// rated that lawyer.
		final SharedPreferences settings = getSharedPreferences(
				"YILONGInfos", MODE_PRIVATE);
		
		// Already rated: the button is disabled and never gets a listener.
		if (settings.getBoolean(
				"estimated" + lawyer.get("id"), false)) {
			estimate.setEnabled(false);
		} else {
			estimate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Disabled and flagged before the request is sent, so a second tap cannot send
					// a second rating even if this request fails.
					estimate.setEnabled(false);
					settings.edit()
							.putBoolean("estimated" + lawyer.get("id"), true)
							.commit();
					asyncEstimate((String) lawyer.get("id"));
				}
			});
		}
		estimateLabel.setText("好评数(" + lawyer.get("estimate") + ")");
		answerCount.setText("回答问题数(" + lawyer.get("answer_count") + ")");
		description
				.setText((String) lawyer.get("description"));
	}
	
	/**
	 * Merges every top-level JSON key into lawyer, creating the map if absent and overwriting
	 * existing keys, then posts LOADED; any failure is only printed and no message is sent, so the
	 * views stay unfilled.
	 */
	public void loadData(final String id) {
		new Thread() {
			@Override
			public void run() {
				try {
					String apiUrl = MessageFormat.format(Api.LOAD_LAWYER_URL,
							id);
					Log.i(TAG, apiUrl);
					URL lawyerUrl = new URL(apiUrl);

					String json = HtmlFetcher.fetch(lawyerUrl);
					JSONObject jsonObj = new JSONObject(json);
					if (lawyer == null) {
						lawyer = new HashMap<String, Object>();
					}
					@SuppressWarnings("unchecked")
					Iterator<String> iterator = jsonObj.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						lawyer.put(key, jsonObj.get(key));
					}
					Log.i(TAG, json);
					Message msg = new Message();
					msg.what = LOADED;
					handler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyer_detail);
		name = findViewById(R.id.lawyer_detail_name);
		phone = findViewById(R.id.lawyer_detail_phone);
		star = findViewById(R.id.lawyer_detail_star);
		field = findViewById(R.id.lawyer_detail_field);
		call = findViewById(R.id.lawyer_detail_func_call);
		ask = findViewById(R.id.lawyer_detail_func_ask);
		estimate = findViewById(R.id.lawyer_detail_estimate_btn);
		estimateLabel = findViewById(R.id.lawyer_detail_estimate_label);
		answerCount = findViewById(R.id.lawyer_detail_answer_count);
		description = findViewById(R.id.lawyer_detail_description);
		portrait = findViewById(R.id.lawyer_detail_portrait);
		// A lawyer passed whole by the caller is shown at once with a portrait read from a local
		// file; otherwise a lawyerId extra triggers a fetch.
		if (getIntent().getSerializableExtra("lawyer") != null) {
			lawyer = (HashMap<String, Object>) getIntent()
					.getSerializableExtra("lawyer");
			Drawable portraitImage = Drawable.createFromPath("/data/data/com.yilong.law/files/portraitImage.dat");
			portrait.setImageDrawable(portraitImage);
			handleUI();
		} else if (getIntent().getExtras().getString("lawyerId") != null) {
			loadData(getIntent().getExtras().getString("lawyerId"));
		}
	}

}
