/*
 * Shows a paged list of lawyers fetched as JSON from a server and narrows it by province, city,
 * district and legal field. Each network fetch runs on a fresh background thread and posts its
 * result to one of two main-thread Handlers. `handler` appends a page of lawyer rows to
 * `listItem`, which the inner adapter draws. `interfaceChangeHandler` turns fetched filter options
 * into a picker dialog, and a pick there resets the page and reloads through `loadMoreData`. The
 * list footer is both the spinner and the load-more button. When launched with the `is_popup`
 * extra, tapping a lawyer returns it as the activity result instead of opening the detail screen.
 */
package com.dralalia.quickanswerlawyer.ui.yilongLaw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.config.Api;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.utils.AsyncImageLoader;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.utils.HtmlFetcher;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.utils.JsonConverter;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.utils.NetworkChecker;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.utils.NetworkType;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindLawyerActivity extends Activity {
	
    /**
     * Rows drawn by FindLawyerAdapter, one map per lawyer holding that lawyer's JSON keys. Once a
     * map holds a "portraitImage" entry, the adapter draws that drawable instead of fetching the
     * portrait again.
     */
    List<Map<String, Object>> listItem;
    public ListView listView;
    
    private FindLawyerAdapter findLawyerAdapter;
	
	// Attributes
	private int currentPage = 1;
	/**
	 * Only read or written through its getter and setter.
	 */
	private int category = 0;
	/**
	 * Total row count the server reports in "count". The handler compares it with listItem.size()
	 * to decide whether more pages exist.
	 */
	private int whole;
	/**
	 * Incremented by every loadMoreData call and stamped on that load's message, so the handler
	 * can tell the newest load from older ones.
	 */
	private int latestLoad;
	/**
	 * Becomes true once listItem holds at least `whole` rows. Nothing in this class sets it back
	 * to false.
	 */
	private boolean noMoreData;
	private String userFrom = "";
	private String lawyerId = "";
	/**
	 * Region code taken from the picker data's "code" key. It stays an empty string until a
	 * province is picked, and cityFilterListener refuses to run while it is empty.
	 */
	private String province = "";
	private String city = "";
	private String district = "";
	/**
	 * Field id taken from the "id" key of fieldsData, not "code" as the region pickers use.
	 */
	private String field = "";
	private String q = "";
	/**
	 * Boxed, so it stays null when the activity is started without extras. The item click listener
	 * treats null as false.
	 */
	private Boolean isPopup;
	/**
	 * Selects what the result carries when isPopup is true: "consult_popuped",
	 * "consult_edit_popup" or "set_my_fav".
	 */
	private String popupType;
    /**
     * Footer view added below the rows. It holds progressBar and loadingText and acts as the
     * load-more button.
     */
    private View loadingView;
    /**
     * Built lazily by onCreateDialog and reused for every filter fetch. interfaceChangeHandler
     * dismisses it before opening a picker.
     */
    private ProgressDialog loadingDialog;
    ProgressBar progressBar;
    TextView loadingText;
    /**
     * Shares the value 1 with PROVINCE_LOADED. There is no clash because each goes to a different
     * Handler.
     */
    private final int LOADED = 1;
	
    private static final int DIALOG_KEY = 0;  
    private static final String TAG = "ECHO";
    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and may touch views and listItem.
     */
    private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The worker thread hands the page's rows over in msg.obj. They are added to listItem
			// here, on the main thread, before the adapter is told; the page of any load but the
			// latest (an earlier filter's, or the first of two footer taps) is dropped. The page
			// number advances only after a load succeeds, so the next footer click asks for the
			// page after the one just shown.
			if(msg.what == LOADED && msg.arg1 == latestLoad){
				Log.i(TAG, "LOADED");
				setWhole(msg.arg2);
				listItem.addAll((List<Map<String, Object>>) msg.obj);
				findLawyerAdapter.notifyDataSetChanged();
				System.out.println("listItem: [" + listItem + "]");
				// With a count of 25, a load that leaves 20 rows restores the footer and moves
				// currentPage on. A load that brings the list to 25 hides the footer. A count of 0
				// with no rows also hides it.
				if(listItem.size() >= whole){
					setNoMoreData(true);
					loadingView.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.GONE);
					loadingText.setText("获取更多");
					currentPage ++;
				}

			}
		}
    	
    };
    
    /**
     * Fetches using currentPage as it stands, which the handler has already advanced past the last
     * page shown.
     */
    private View.OnClickListener loadMoreClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Log.i(TAG, "Load More View Clicked");
			showLoading();
			loadMoreData();
		}
    	
    };
    
    /**
     * Makes the footer visible again. This is needed after a filter change, since an exhausted
     * earlier result may have hidden it.
     */
    private void showLoading(){
			progressBar.setVisibility(View.VISIBLE);
			loadingText.setText("载入中...");
			loadingView.setVisibility(View.VISIBLE);
    }
   
    /**
     * `position` indexes listItem directly, because the footer is the only extra view and it sits
     * after all rows.
     */
    private AdapterView.OnItemClickListener laywerSelectedListener = 
            new AdapterView.OnItemClickListener(){

                @SuppressWarnings("unchecked")
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Get selected lawyer
                    HashMap<String, Object> item = (HashMap<String, Object>) listItem.get(position);
                    if(isPopup != null && isPopup){
                    	Bundle bundle = new Bundle();
                    	// An unrecognised popupType still finishes with RESULT_OK, but with an
                    	// empty bundle.
                    	if("consult_popuped".equals(popupType)){
                    		bundle.putString("lawyerId", (String) item.get("id"));
                    	} else if ("consult_edit_popup".equals(popupType)){
                    		bundle.putString("lawyerId", (String) item.get("id"));
                    		bundle.putString("lawyerName", (String) item.get("real_name"));
                    	} else if ("set_my_fav".equals(popupType)){
                    		try {
								// The drawable is written out as a PNG to a private file. It is
								// then removed from the map, so the map can go into the result
								// bundle as a Serializable. A portrait not loaded yet leaves the
								// file empty.
								OutputStream os = openFileOutput("portraitImage.dat", Context.MODE_PRIVATE);
								
								BitmapDrawable portraitImage = (BitmapDrawable) item.get("portraitImage");
								if (portraitImage != null) {
									portraitImage.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, os);
								}
								os.flush();
								os.close();
								// The portrait drawable is removed from the row in listItem
								// itself, not from a copy. That is harmless here because the
								// activity finishes right after.
								item.remove("portraitImage");
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch ( IOException ie) {
								ie.printStackTrace();
							}
                    		bundle.putSerializable("lawyer", item);
                    	}
                    	
						// The result is set before finish() so the caller receives it.
						Intent itent = new Intent();
						itent.putExtras(bundle);
						setResult(Activity.RESULT_OK, itent);
						finish();
				    } else {
					    // Normal mode: opens the detail screen with only the lawyer id, and this
					    // list stays on the back stack.
					    Intent lawyerDetailIntent = new Intent();
	                    lawyerDetailIntent.setClass(FindLawyerActivity.this, LawyerDetailActivity.class);
	                    // Put the lawyer id of the selected lawyer to the intent
                        Bundle params = new Bundle();
                        params.putString("lawyerId", (String) item.get("id"));
                        lawyerDetailIntent.putExtras(params);
                        
                        // start the Lawyer Detail Activity
                        FindLawyerActivity.this.startActivity(lawyerDetailIntent);
				    }
                }
            };
            
    /**
     * The fetch runs in the background while showDialog shows the shared progress dialog at once.
     * On success, FILED_LOADED makes interfaceChangeHandler replace the dialog with the field
     * picker. On any failure only a stack trace is printed and no message is posted, so the
     * progress dialog stays until the user cancels it.
     */
    private View.OnClickListener fieldSelectListener = 
            new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			new Thread(){
				public void run() {
					try {
						// fieldsData is replaced on the worker thread before the fetch. The main
						// thread reads it only after the FILED_LOADED message, so it sees the
						// filled list.
						fieldsData = new ArrayList<Map<String, Object>>();
						URL newUrl;
							newUrl = new URL(Api.LOAD_FIELDS_DATA_URL);

						String html = HtmlFetcher.fetch(newUrl);
						try {
							JSONArray array = new JSONArray(html);
							JsonConverter.convert(array, fieldsData);
							Message msg = new Message();
							msg.what = FILED_LOADED;
							interfaceChangeHandler.sendMessage(msg);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} catch (MalformedURLException me) {
						me.printStackTrace();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}.start();
			// Routes through onCreateDialog, which builds the shared ProgressDialog the first time
			// it is needed.
			showDialog(DIALOG_KEY);
			
		}
    };
    
    
    /**
     * `which` indexes provinceData in the same order the names were copied into the picker. City
     * and district are cleared because they belong to the old province.
     */
    private DialogInterface.OnClickListener provinceSelectListener = 
        new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setProvince((String) provinceData.get(which).get("code"));
                    listItem.clear();
                    findLawyerAdapter.notifyDataSetChanged();
                    showLoading();
                    setCity("");
                    setDistrict("");
                    // All filters and the page are set before loadMoreData, because its thread
                    // reads them through the getters when it runs.
                    setCurrentPage(1);
                    loadMoreData();
                }
            };
    
    /**
     * A new city invalidates the district but keeps the province.
     */
    private DialogInterface.OnClickListener citySelectListener = 
            new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setCity((String) cityData.get(which).get("code"));
                        listItem.clear();
                        findLawyerAdapter.notifyDataSetChanged();
                        showLoading();
                        setDistrict("");
                        setCurrentPage(1);
                        loadMoreData();
                    }
                };
                
    /**
     * Only the district changes, so the province and city filters stay as they were.
     */
    private DialogInterface.OnClickListener districtSelectListener = 
            new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setDistrict((String) districtData.get(which).get("code"));
                            listItem.clear();
                            findLawyerAdapter.notifyDataSetChanged();
                            showLoading();
                            setCurrentPage(1);
                            loadMoreData();
                            
                        }
                    };
    /**
     * Filled by the filter fetch threads and read by interfaceChangeHandler and the select
     * listeners after the matching message arrives.
     */
    private List<Map<String, Object>> provinceData;
    private LinkedList<Map<String, Object>> cityData;
    private LinkedList<Map<String, Object>> districtData;
    private List<Map<String, Object>> fieldsData;
    
    /**
     * These values are only compared inside interfaceChangeHandler, so overlapping LOADED does not
     * matter.
     */
    private final int PROVINCE_LOADED = 1;
    private final int CITY_LOADED = 2;
    private final int DISTRICT_LOADED = 3;
    private final int FILED_LOADED = 4;
    /**
     * Each case copies the "name" of every option into an array in list order, so the index a
     * picker returns maps straight back to the same data list.
     */
    private Handler interfaceChangeHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case PROVINCE_LOADED:
				String[] items = new String[provinceData.size()];
				for(int i = 0;i < provinceData.size(); i ++){
					items[i] = (String)provinceData.get(i).get("name");
				}
				// For city and district fetches showDialog is never called, but a province must be
				// picked first, so loadingDialog already exists here.
				loadingDialog.dismiss();
                
				new AlertDialog.Builder(FindLawyerActivity.this)
                                    .setTitle("选择省份")
                                    .setItems(items, provinceSelectListener)
                                    .show();
				break;
			case CITY_LOADED:
				String[] cityItems = new String[cityData.size()];
				for(int i = 0;i < cityData.size(); i ++){
					cityItems[i] = (String)cityData.get(i).get("name");
				}
				loadingDialog.dismiss();
				new AlertDialog.Builder(FindLawyerActivity.this)
                                    .setTitle("选择城市")
                                    .setItems(cityItems, citySelectListener)
                                    .show();
				break;
			case DISTRICT_LOADED:
				String[] districtItems = new String[districtData.size()];
				for(int i = 0;i < districtData.size(); i ++){
					districtItems[i] = (String)districtData.get(i).get("name");
				}
				loadingDialog.dismiss();
				new AlertDialog.Builder(FindLawyerActivity.this)
                                    .setTitle("选择地区")
                                    .setItems(districtItems, districtSelectListener)
                                    .show();
				break;
			// Picking a field clears q and restarts at page 1 but keeps the region filters.
			case FILED_LOADED:
				String[] fieldItems = new String[fieldsData.size()];
				for(int i = 0;i < fieldsData.size(); i ++){
					fieldItems[i] = (String)fieldsData.get(i).get("name");
				}
                loadingDialog.dismiss();
				new AlertDialog.Builder(FindLawyerActivity.this)
                                    .setTitle("专业领域")
                                    .setItems(fieldItems, new DialogInterface.OnClickListener(){

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                setCurrentPage(1);
                                                setQ("");
                                                setField((String)fieldsData.get(which).get("id"));
                                                listItem.clear();
                                                findLawyerAdapter.notifyDataSetChanged();
                                                showLoading();
                                                loadMoreData();
                                            }
                                        	
                                        })
                                    .show();
			}
			
		}
    	
    };
    
    /**
     * Works like fieldSelectListener: fetch in the background, show the progress dialog, and open
     * the province picker on PROVINCE_LOADED.
     */
    private View.OnClickListener provinceFilterListener = 
            new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			new Thread(){
				public void run() {
					try {
						provinceData = new ArrayList<Map<String, Object>>();
						URL newUrl = new URL(Api.LOAD_PROVINCE_URL);
						String html = HtmlFetcher.fetch(newUrl);
						try {
							JSONArray array = new JSONArray(html);
							JsonConverter.convert(array, provinceData);
							Message msg = new Message();
							msg.what = PROVINCE_LOADED;
							interfaceChangeHandler.sendMessage(msg);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} catch (MalformedURLException me) {
						me.printStackTrace();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}.start();
			showDialog(DIALOG_KEY);
			
		}
    };
    
    private View.OnClickListener cityFilterListener = 
            new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// City options depend on the chosen province code, so without one only a toast is
			// shown and nothing is fetched.
			if(getProvince() != null && !"".equals(getProvince())){
				new Thread(){
					public void run() {
						try {
							cityData = new LinkedList<Map<String, Object>>();
							// The province code fills the placeholder in the API pattern.
							String cityDataUrl = MessageFormat.format(Api.LOAD_CITY_URL, getProvince());
							Log.i("URL", cityDataUrl);
							URL newUrl = new URL(cityDataUrl);
							String html = HtmlFetcher.fetch(newUrl);
							try {
								JSONArray array = new JSONArray(html);
								JsonConverter.convert(array, cityData);
								Message msg = new Message();
								msg.what = CITY_LOADED;
								interfaceChangeHandler.sendMessage(msg);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} catch (MalformedURLException me) {
							me.printStackTrace();
						} catch (IOException ioe) {
							ioe.printStackTrace();
						}
					}
				}.start();
			} else {
				Toast.makeText(FindLawyerActivity.this, "请选选择省份", Toast.LENGTH_SHORT).show();
			}
		}
    };
    
    /**
     * Same pattern as the city filter, one level down: it needs a chosen city and fetches its
     * districts.
     */
    private View.OnClickListener districtFilterListener = 
            new View.OnClickListener(){

        		@Override
        		public void onClick(View v) {
        			if(getCity() != null && !"".equals(getCity())){
        				new Thread(){
        					public void run() {
        						try {
        							districtData = new LinkedList<Map<String, Object>>();
        							String districtDataUrl = MessageFormat.format(Api.LOAD_DISTRICT_URL, getCity());
        							Log.i("URL", districtDataUrl);
        							URL newUrl = new URL(districtDataUrl);
        							String html = HtmlFetcher.fetch(newUrl);
        							try {
        								JSONArray array = new JSONArray(html);
        								JsonConverter.convert(array, districtData);
        								Message msg = new Message();
        								msg.what = DISTRICT_LOADED;
        								interfaceChangeHandler.sendMessage(msg);
        							} catch (Exception ex) {
        								ex.printStackTrace();
        							}
        						} catch (MalformedURLException me) {
        							me.printStackTrace();
        						} catch (IOException ioe) {
        							ioe.printStackTrace();
        						}
        					}
        				}.start();
        			} else {
        				Toast.makeText(FindLawyerActivity.this, "请选选择城市", Toast.LENGTH_SHORT).show();
        			}
        		}
            };
    /**
     * Returns a fixed label for the string "1" and an empty string for any other value. That
     * includes null, since "1".equals(null) is false.
     */
    public String valueOf(String value){
        return "1".equals(value)? "已回复":"";
    }
    
    /**
     * `id` is ignored. One cancelable, indeterminate dialog is created once and then shown again
     * on each call.
     */
    protected Dialog onCreateDialog(int id) {  
        if (loadingDialog == null) {  
        	loadingDialog = new ProgressDialog(this);
        	loadingDialog.setMessage("载入中...");
        	loadingDialog.setIndeterminate(true);
        	loadingDialog.setCancelable(true);
        }  
        loadingDialog.show();
        return loadingDialog;  
      } 
    
    /**
     * The increment happens on the calling main thread before the worker starts. So a later call
     * always carries a larger stamp than any load still in flight.
     */
    private void loadMoreData() {
        final int load = ++latestLoad;
        new Thread(){
            public void run() {
                try {
                	// The getters run inside the thread at the moment it executes, so the values
                	// used are whatever the fields hold then.
                	String apiUrl = MessageFormat.format(Api.FIND_LAWYER_URL, getProvince(), getCity(), getDistrict(), getCurrentPage(), getField());
                	Log.i(TAG, apiUrl);
                    URL newUrl = new URL(apiUrl);
                    String html = HtmlFetcher.fetch(newUrl);
                    Log.i(TAG, html);
                    try {
                    	List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                    	JSONObject root = new JSONObject(html);
                        // The response must be an object with a "lawyers" array and a "count".
                        // Each lawyer object's top-level keys are copied flat into a HashMap with
                        // values as the JSON parser returns them.
                        JSONArray jsonLawyers = root.getJSONArray("lawyers");
                        for(int i = 0; i < jsonLawyers.length(); i++){
                                JSONObject jsonObj = jsonLawyers.getJSONObject(i);
                                Map<String, Object> data = new HashMap<String, Object>();
                                for( Iterator iterator = jsonObj.keys(); iterator.hasNext(); ){
                                	String key = (String)iterator.next();
                                	data.put( key, jsonObj.get( key ) );
                                }
                                rows.add(data);
                        }
                        // "count" is read as a string and parsed. A non-numeric value throws and
                        // skips the LOADED message, so none of this page's rows are added.
                        Message msg = new Message();
                        msg.what = LOADED;
                        msg.arg1 = load;
                        msg.arg2 = Integer.valueOf(root.getString("count"));
                        msg.obj = rows;
                        handler.sendMessage(msg);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (MalformedURLException me) {
                    me.printStackTrace();
                } catch(IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }.start();
    }
    
    /**
     * Without a network only an alert is shown. The layout is never set, no listeners are attached
     * and nothing loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(NetworkChecker.networkState(this) == NetworkType.none ){
        	new AlertDialog.Builder(this)
            .setTitle("提醒")
            .setMessage("没有可用的网络")
            .setPositiveButton("确定", 
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
            .show();
        } else {    
           
            setContentView(R.layout.find_lawyer);
            
            if(getIntent().getExtras() != null){
            	// getBoolean yields false when the extra is missing, so an extras bundle without
            	// "is_popup" means normal mode.
            	isPopup = getIntent().getExtras().getBoolean("is_popup");
            	popupType = getIntent().getExtras().getString("type");
            }
            
            listView = findViewById(R.id.lawyerListView);
            loadingView = LayoutInflater.from(this).inflate(R.layout.loading_view, null);
            loadingView.setClickable(true);
            Log.i(TAG, "" + loadingView.isClickable());
            // The footer is added before setAdapter, which older Android versions require for
            // footers.
            listView.addFooterView(loadingView);
            loadingView.setOnClickListener(loadMoreClickListener);
            progressBar = loadingView.findViewById(R.id.progressBar1);
            loadingText = loadingView.findViewById(R.id.loading_text);
            // listItem must exist before the adapter is set, because getCount reads it directly.
            listItem = new ArrayList<Map<String, Object>>();
            findLawyerAdapter = new FindLawyerAdapter(this);
            listView.setAdapter(findLawyerAdapter);
            listView.setOnItemClickListener(laywerSelectedListener);
            // The first load uses page 1 and the empty initial filters. The footer keeps whatever
            // state the loading_view layout inflates with until the result arrives.
            loadMoreData();
            
            Button fieldBtn = findViewById(R.id.filter_by_field);
            fieldBtn.setOnClickListener(fieldSelectListener);
            
            Button filterByProvinceBtn = findViewById(R.id.find_lawyer_province_btn);
            filterByProvinceBtn.setOnClickListener(provinceFilterListener);
            
            Button filterByCityBtn = findViewById(R.id.find_lawyer_city_btn);
            filterByCityBtn.setOnClickListener(cityFilterListener);
            
            Button filterByDistrictBtn = findViewById(R.id.find_lawyer_district_btn);
            filterByDistrictBtn.setOnClickListener(districtFilterListener);
        }
    }
    
    /**
     * Holds one row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    public final class ViewHolder{
        public ImageView portraitView;
        public TextView realName;
        public TextView phone;
        public RatingBar star;
        public TextView fields;
        public Button click;
    }
    
    /**
     * Reads the activity's listItem directly, so the handler's addAll followed by
     * notifyDataSetChanged is enough to show new rows.
     */
    public class FindLawyerAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        
        /**
         * The only constructor this activity uses; it keeps an inflater for building row views.
         */
        public FindLawyerAdapter(Context context){
            this.inflater = LayoutInflater.from(context);
            
        }
        
        public FindLawyerAdapter(List<Map<String, Object>> data, Context context){}
        
        @Override
        public int getCount() {
            Log.i("Adaptor", "count: " + listItem.size());
            return listItem.size();
        }

        @Override
        public Object getItem(int position) {
            return listItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so they change whenever listItem is cleared for a new
            // filter.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	Log.v("getView", ""+position);
            ViewHolder holder = null;
            // A new row view is inflated only when there is none to recycle; otherwise the holder
            // comes from its tag.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item, null);
                holder.realName = convertView.findViewById(R.id.name);
                holder.phone = convertView.findViewById(R.id.phone);
                holder.star = convertView.findViewById(R.id.star);
                holder.fields =convertView.findViewById(R.id.field); 
                holder.portraitView = convertView.findViewById(R.id.portriant);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            
            // The portrait URL is stored as the ImageView's tag. When a load finishes, the
            // callback looks the URL up among the list's views. A view already recycled for
            // another row carries a different tag, so the callback finds nothing and leaves that
            // row alone.
            String imageUrl = Api.PORTRAIT_URL + (String)listItem.get(position).get("portrait"); 
            ImageView portraitView = holder.portraitView;
            portraitView.setTag(imageUrl);
            // Until the row's map holds a drawable, a placeholder shows and a new loader is
            // started on every getView call. The loader is given the row's map.
            if(listItem.get(position).get("portraitImage") == null){
                portraitView.setImageResource(R.drawable.placeholder);
                AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
                asyncImageLoader.setLawyer(listItem.get(position));
                asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageLoadCallback(){

                    @Override
                    public void imageLoaded(Drawable drawable, String imageUrl) {
                        ImageView imageViewByTag = listView.findViewWithTag(imageUrl);
                        if(imageViewByTag != null){
                            imageViewByTag.setImageDrawable(drawable);
                            // A redraw runs getView again. If the map now holds "portraitImage",
                            // the row is drawn from it without another fetch.
                            notifyDataSetChanged();
                        }
                    }
                    
                });
            } else {
            	portraitView.setImageDrawable((Drawable)listItem.get(position).get("portraitImage"));
            }
            holder.realName.setText((String)listItem.get(position).get("real_name"));
            holder.phone.setText((String)listItem.get(position).get("phone"));
            // "star" must arrive as a numeric string. A missing value makes Float.valueOf throw.
            holder.star.setRating(Float.valueOf((String)listItem.get(position).get("star")));
            holder.fields.setText((String)listItem.get(position).get("fields"));
            return convertView;
        }

    }

	/**
	 * currentPage starts at 1. The filter listeners reset it to 1, and the handler advances it
	 * after a load that leaves more rows to fetch.
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getQ() {
		return q;
	}

	public void setQ(String q) {
		this.q = q;
	}

	/**
	 * Last "count" received, set on the main thread by the handler.
	 */
	public int getWhole() {
		return whole;
	}

	public void setWhole(int whole) {
		this.whole = whole;
	}

	/**
	 * True after the handler has seen the list reach `whole`.
	 */
	public boolean isNoMoreData() {
		return noMoreData;
	}

	public void setNoMoreData(boolean noMoreData) {
		this.noMoreData = noMoreData;
	}

	public String getUserFrom() {
		return userFrom;
	}

	public void setUserFrom(String userFrom) {
		this.userFrom = userFrom;
	}

	public String getLawyerId() {
		return lawyerId;
	}

	public void setLawyerId(String lawyerId) {
		this.lawyerId = lawyerId;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	/**
	 * May return null when no extras were passed.
	 */
	public Boolean getIsPopup() {
		return isPopup;
	}

	public void setIsPopup(Boolean isPopup) {
		this.isPopup = isPopup;
	}

	public String getPopupType() {
		return popupType;
	}

	public void setPopupType(String popupType) {
		this.popupType = popupType;
	}

}
