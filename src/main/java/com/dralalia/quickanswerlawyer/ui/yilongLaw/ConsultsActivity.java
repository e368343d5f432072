/*
 * Shows a paged list of consultations fetched as JSON, with a footer that loads further pages and
 * filters by area (province, city, district) and by lawyer. Each fetch runs on a new background
 * thread and passes its result to one of two main-thread Handlers: handler appends consult rows to
 * listItem, which backs the SimpleAdapter, while interfaceChangeHandler turns a freshly loaded
 * province, city or district list into a pick dialog. Each filter change sets area or lawyerId,
 * resets currentPage to 1, clears listItem, shows the footer's loading state and then calls
 * loadMoreData. The area picks form a chain: a province pick enables the city fetch and a city
 * pick enables the district fetch, each using the code stored from the pick before it.
 */
package com.dralalia.quickanswerlawyer.ui.yilongLaw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.config.Api;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.utils.HtmlFetcher;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.utils.JsonConverter;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.utils.NetworkChecker;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.utils.NetworkType;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsultsActivity extends Activity {

    /**
     * Id passed to showDialog; onCreateDialog ignores the id and returns the one shared
     * ProgressDialog.
     */
    private static final int DIALOG_KEY = 0;

    public enum LawyerPopType {
        consult
    }

    private static final String TAG = "ECHO";

    private SimpleAdapter simpleAdaptor;
    public ListView listView;
    private View loadingView;
    ProgressBar progressBar;
    TextView loadingText;
    /**
     * Rows backing the adapter, one map per consult; handler appends to it on the main thread, and
     * each filter change clears it.
     */
    List<Map<String, Object>> listItem;
    /**
     * Total number of matching consults, taken from the server's count; compared with listItem's
     * size to decide whether more pages remain.
     */
    private int whole;
    /**
     * One-based page number sent with the next request; handler advances it, and each filter
     * change resets it to 1.
     */
    private int currentPage = 1;
    /**
     * Counts loadMoreData calls; each load keeps its own number, and handler drops any result
     * whose number is no longer the latest.
     */
    private int latestLoad;
    private boolean noMoreData;
    /**
     * area, lawyerId and q start empty, so the first request formats them into the URL as empty
     * strings.
     */
    private String area = "";
    private String lawyerId = "";
    private String q = "";
    /**
     * The three area lists are filled by background threads and then read by
     * interfaceChangeHandler and the select listeners; each fetch assigns a new list object.
     */
    private List<Map<String, Object>> provinceData;
    private LinkedList<Map<String, Object>> cityData;
    private LinkedList<Map<String, Object>> districtData;
    private ProgressDialog loadingDialog;
    /**
     * Hold URL-encoded names and stay null until the first pick, which is why the city and
     * district buttons check for both null and empty.
     */
    private String province;
    private String city;
    private String district;
    /**
     * Codes as the server sends them, not encoded, used as the placeholder in the next level's
     * fetch URL.
     */
    private String provinceCode;
    private String cityCode;
    private String districtCode;

    /**
     * Only resultCode is checked, so any activity started for a result is handled the same way.
     * RESULT_OK expects a "lawyerId" extra. area is left as it is, so the lawyer filter combines
     * with the current area filter; a cancelled pick leaves the list untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                // This local variable shadows the field and is stored through the setter.
                String lawyerId = data.getExtras().getString("lawyerId");
                this.setLawyerId(lawyerId);
                this.setCurrentPage(1);
                listItem.clear();
                simpleAdaptor.notifyDataSetChanged();
                this.showLoading();
                loadMoreData();
                break;
            case RESULT_CANCELED:
                break;
            default:
                break;
        }
    }

    /**
     * Put into msg.what by loadMoreData, but handler never reads msg.what.
     */
    private final int FILTER_BY_ALL_LOADED = 1;

    /**
     * Runs on the main thread, so the page's rows, handed over in msg.obj, are added to listItem
     * here and not on the loader thread. It ignores msg.what, and drops the page of any load but
     * the latest (an earlier filter's, or the first of two footer taps). The page number advances
     * only after a load that leaves rows still missing, so the next loadMoreData call asks for the
     * following page.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Example: two quick footer taps start loads 5 and 6; when load 5's message arrives,
            // latestLoad is 6, so it returns here and only load 6's rows are added.
            if (msg.arg1 != latestLoad) {
                return;
            }
            // whole is refreshed from every accepted page, so a changed server total takes effect
            // on the next page.
            setWhole(msg.arg2);
            listItem.addAll((List<Map<String, Object>>) msg.obj);
            simpleAdaptor.notifyDataSetChanged();
            Log.i(TAG, "LOADED");
            // Example with a count of 25 and pages of 10 rows: after page 1, 10 < 25, so the
            // footer offers more and currentPage becomes 2. After page 3 the list holds 25 rows,
            // so no more data is set and the footer is hidden.
            if (listItem.size() < whole) {
                progressBar.setVisibility(View.GONE);
                loadingText.setText("获取更多");
                currentPage++;
            } else {
                setNoMoreData(true);
                // The footer is only set to GONE and stays attached to the list, so showLoading
                // can bring it back after a filter change.
                loadingView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Puts the footer back into its loading state, which handler may have changed: it hides the
     * spinner when more rows remain and hides the whole footer when all rows are loaded.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        loadingText.setText("载入中...");
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches page currentPage with the current q, area and lawyerId, in that order as
     * placeholders {0} to {3} of Api.CONSULT_URL. The worker thread collects the page's rows, and
     * the handler message adds them to listItem and makes the list redraw.
     */
    private void loadMoreData() {
        // The number is taken on the calling thread before the worker starts. The getters in run
        // are read only when the worker runs.
        final int load = ++latestLoad;
        new Thread() {
            @Override
            public void run() {
                try {
                    // The filter values are MessageFormat arguments, not part of the pattern, so
                    // the '+' and percent escapes in area go into the URL unchanged.
                    String apiUrl = MessageFormat.format(Api.CONSULT_URL, getCurrentPage(), getQ(), getArea(), getLawyerId());
                    Log.i(TAG, apiUrl);
                    URL newUrl = new URL(apiUrl);
                    // This call blocks the worker thread. A malformed URL or an IOException skips
                    // to the outer catches, so no message is sent and the footer keeps showing its
                    // loading state.
                    String html = HtmlFetcher.fetch(newUrl);
                    // Any parse error ends the loop. No row of this page reaches listItem, no
                    // message is sent, the footer keeps its loading state and the page does not
                    // advance.
                    try {
                        // Rows are collected in a local list, so a failure partway through the
                        // page adds none of them.
                        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                        JSONObject root = new JSONObject(html);
                        JSONArray jsonConsults = root.getJSONArray("consults");
                        int i;
                        // An empty consults array still sends a message, so count alone can end
                        // the paging.
                        for (i = 0; i < jsonConsults.length(); i++) {
                            JSONObject jsonObj = jsonConsults.getJSONObject(i);
                            Map<String, Object> data = new HashMap<String, Object>();

                            Iterator<String> iterator = jsonObj.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                // The status value is replaced by the label from valueOf and must
                                // arrive as a JSON string; any other type makes the cast throw,
                                // and the whole page is dropped.
                                if ("status".equals(key)) {
                                    data.put(key, valueOf((String) jsonObj.get(key)));
                                } else {
                                    // All other values are stored as org.json returns them
                                    // (String, Integer, nested objects), so the adapter and the
                                    // item click see those types.
                                    data.put(key, jsonObj.get(key));
                                }
                            }
                            rows.add(data);
                        }
                        System.out.println("count: <" + root.getString("count") + ">");
                        Message msg = new Message();
                        msg.what = FILTER_BY_ALL_LOADED;
                        msg.arg1 = load;
                        // count is read as a string and parsed; text that is not an integer throws
                        // NumberFormatException inside the inner try, and the page is dropped.
                        msg.arg2 = Integer.valueOf(root.getString("count"));
                        msg.obj = rows;
                        handler.sendMessage(msg);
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
    }

    /**
     * Returns the same cancelable ProgressDialog for any id. Cancelable matters because a failed
     * fetch never sends the message that would dismiss it. Managed dialogs are kept by the
     * Activity, so later showDialog calls reuse this dialog.
     */
    @Override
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the none network type stops setup; every other type builds the screen.
        switch (NetworkChecker.networkState(this)) {
            case none:
                // With no network, setContentView is never called and no list or buttons exist;
                // the button's listener is empty and only closes the alert.
                new AlertDialog.Builder(this).setTitle("提醒").setMessage("没有可用的网络")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();
                break;
            default:
                setContentView(R.layout.consults);

                listView = findViewById(R.id.consultsView);

                // Inflated without a parent because ListView.addFooterView takes ownership of it.
                loadingView = LayoutInflater.from(this).inflate(R.layout.loading_view, null);
                loadingView.setClickable(true);
                Log.i(TAG, "" + loadingView.isClickable());
                // The footer is added before setAdapter, which older platform versions require for
                // footer views.
                listView.addFooterView(loadingView);
                // The footer is clickable with its own listener, so taps on it go to
                // loadMoreClickListener.
                loadingView.setOnClickListener(loadMoreClickListener);
                progressBar = loadingView.findViewById(R.id.progressBar1);
                loadingText = loadingView.findViewById(R.id.loading_text);

                listItem = new ArrayList<Map<String, Object>>();
                // The adapter holds listItem itself, so handler's addAll followed by
                // notifyDataSetChanged is enough to show new rows. The keys title, post_date and
                // status fill three TextViews in each row.
                simpleAdaptor = new SimpleAdapter(this, listItem,
                        R.layout.consult_list_item, new String[]{"title", "post_date", "status"},
                        new int[]{R.id.consult_title, R.id.brief, R.id.consult_status});
                listView.setAdapter(simpleAdaptor);
                listView.setOnItemClickListener(consultSelectedListener);
                // First load: page 1 with every filter empty.
                loadMoreData();

                Button allBtn = findViewById(R.id.contult_btn_all);
                allBtn.setOnClickListener(allBtnListener);

                Button provinceBtn = findViewById(R.id.consult_filter_by_province);
                provinceBtn.setOnClickListener(provinceFilterListener);

                Button cityBtn = findViewById(R.id.consult_filter_by_city);
                cityBtn.setOnClickListener(cityFilterListener);

                Button districtBtn = findViewById(R.id.consult_filter_by_district);
                districtBtn.setOnClickListener(districtFilterListener);

                Button filterByLawyerBtn = findViewById(R.id.consult_filter_by_lawyer);
                filterByLawyerBtn.setOnClickListener(filterByLawyerBtnListener);

                Button askBtn = findViewById(R.id.contult_ask);
                askBtn.setOnClickListener(askBtnListener);
                break;
        }
    }

    /**
     * Maps the consult status "1" to a fixed reply label; any other value, null included, gives an
     * empty string, so that cell shows nothing.
     */
    public String valueOf(String value) {
        return "1".equals(value) ? "已回复" : "";
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getWhole() {
        return whole;
    }

    /**
     * Called only by handler, with the count of the page just accepted.
     */
    public void setWhole(int whole) {
        this.whole = whole;
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    /**
     * The footer is its own click target and can be tapped again while a load is still running;
     * the handler then keeps only the page of the last tap.
     */
    private View.OnClickListener loadMoreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.i(TAG, "Load More View Clicked");
            showLoading();
            loadMoreData();
        }
    };

    private View.OnClickListener filterByLawyerBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the lawyer picker in popup mode; the chosen lawyerId comes back through
            // onActivityResult.
            Intent lawyersIntent = new Intent();
            lawyersIntent.setClass(ConsultsActivity.this, FindLawyerActivity.class);
            Bundle params = new Bundle();
            params.putString("type", "consult_popuped");
            params.putBoolean("is_popup", true);
            lawyersIntent.putExtras(params);
            // Request code 2 is sent, but onActivityResult does not check request codes.
            startActivityForResult(lawyersIntent, 2);
        }
    };

    private View.OnClickListener allBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clears area, lawyer and the three names, but not the codes or q. With the province
            // empty, the city and district buttons refuse until a province is picked again.
            setArea("");
            setLawyerId("");
            setCurrentPage(1);
            showLoading();
            setProvince("");
            setCity("");
            setDistrict("");
            listItem.clear();
            simpleAdaptor.notifyDataSetChanged();
            loadMoreData();
        }
    };

    private View.OnClickListener askBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent askIntent = new Intent();
            askIntent.setClass(ConsultsActivity.this, ConsultEditActivity.class);
            startActivity(askIntent);
        }
    };

    private AdapterView.OnItemClickListener consultSelectedListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position maps straight to listItem because the list has no header view. id, title
            // and content are cast to String, so those JSON fields must be strings or the cast
            // throws.
            Map<String, Object> item = listItem.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("title", (String) item.get("title"));
            bundle.putString("content", (String) item.get("content"));
            bundle.putString("consultId", (String) item.get("id"));
            Intent itent = new Intent();
            itent.setClass(ConsultsActivity.this, ConsultDetailActivity.class);
            itent.putExtras(bundle);
            startActivity(itent);
        }
    };

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    private DialogInterface.OnClickListener provinceSelectListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // The name is URL-encoded once here (URLEncoder.encode(String) uses the platform
            // default charset); area is built from these encoded parts and goes into the URL
            // without further encoding.
            setProvince(URLEncoder.encode((String) provinceData.get(which).get("name")));
            setProvinceCode((String) provinceData.get(which).get("code"));
            listItem.clear();
            simpleAdaptor.notifyDataSetChanged();
            showLoading();
            // Clearing city and district means the district button needs a new city pick; the old
            // codes stay but are only read after a new pick.
            setCity("");
            setDistrict("");
            setArea(getProvince());
            setCurrentPage(1);
            loadMoreData();
        }
    };

    private DialogInterface.OnClickListener citySelectListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            setCity(URLEncoder.encode((String) cityData.get(which).get("name")));
            setCityCode((String) cityData.get(which).get("code"));
            listItem.clear();
            simpleAdaptor.notifyDataSetChanged();
            showLoading();
            setDistrict("");
            // URLEncoder.encode(" ") gives "+", so province A with city B gives area "A+B".
            setArea(getProvince() + URLEncoder.encode(" ") + getCity());
            setCurrentPage(1);
            loadMoreData();
        }
    };

    private DialogInterface.OnClickListener districtSelectListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            setDistrict(URLEncoder.encode((String) districtData.get(which).get("name")));
            setDistrictCode((String) districtData.get(which).get("code"));
            listItem.clear();
            simpleAdaptor.notifyDataSetChanged();
            // Three encoded parts joined by "+", e.g. "A+B+C".
            setArea(getProvince() + URLEncoder.encode(" ") + getCity() + URLEncoder.encode(" ") + getDistrict());
            showLoading();
            setCurrentPage(1);
            loadMoreData();
        }
    };

    public String getLawyerId() {
        return lawyerId;
    }

    public void setLawyerId(String lawyerId) {
        this.lawyerId = lawyerId;
    }

    public String getQ() {
        return q;
    }

    public void setQ(String q) {
        this.q = q;
    }

    public List<Map<String, Object>> getProvinceData() {
        return provinceData;
    }

    public void setProvinceData(List<Map<String, Object>> provinceData) {
        this.provinceData = provinceData;
    }

    public LinkedList<Map<String, Object>> getCityData() {
        return cityData;
    }

    public void setCityData(LinkedList<Map<String, Object>> cityData) {
        this.cityData = cityData;
    }

    public LinkedList<Map<String, Object>> getDistrictData() {
        return districtData;
    }

    public void setDistrictData(LinkedList<Map<String, Object>> districtData) {
        this.districtData = districtData;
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

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    /**
     * interfaceChangeHandler message codes
     */
    private final int PROVINCE_LOADED = 1;
    private final int CITY_LOADED = 2;
    private final int DISTRICT_LOADED = 3;

    private Handler interfaceChangeHandler = new Handler() {
        // Runs on the main thread after the worker has filled the list. Labels are taken from each
        // entry's "name" in list order, so the index that a select listener receives points at the
        // same entry.
        public void handleMessage(android.os.Message msg) {
            String[] items;
            switch (msg.what) {
                case PROVINCE_LOADED:
                    items = new String[provinceData.size()];
                    for (int i = 0; i < provinceData.size(); i++) {
                        items[i] = (String) provinceData.get(i).get("name");
                    }
                    // For DISTRICT_LOADED the district button showed no dialog, but loadingDialog
                    // already exists: a city needs a province pick, which only follows a province
                    // fetch that showed this dialog.
                    loadingDialog.dismiss();
                    new AlertDialog.Builder(ConsultsActivity.this).setTitle("选择省份")
                            .setItems(items, provinceSelectListener).show();
                    break;
                case CITY_LOADED:
                    items = new String[cityData.size()];
                    for (int i = 0; i < cityData.size(); i++) {
                        items[i] = (String) cityData.get(i).get("name");
                    }
                    loadingDialog.dismiss();
                    new AlertDialog.Builder(ConsultsActivity.this).setTitle("选择城市")
                            .setItems(items, citySelectListener).show();
                    break;
                case DISTRICT_LOADED:
                    items = new String[districtData.size()];
                    for (int i = 0; i < districtData.size(); i++) {
                        items[i] = (String) districtData.get(i).get("name");
                    }
                    loadingDialog.dismiss();
                    new AlertDialog.Builder(ConsultsActivity.this).setTitle("选择地区")
                            .setItems(items, districtSelectListener).show();
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener provinceFilterListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            new Thread() {
                @Override
                public void run() {
                    URL newUrl;
                    try {
                        // A new list is assigned before the fetch; interfaceChangeHandler reads
                        // the field only after the message arrives.
                        provinceData = new ArrayList<Map<String, Object>>();
                        newUrl = new URL(Api.LOAD_PROVINCE_URL);
                        String html = HtmlFetcher.fetch(newUrl);
                        try {
                            JSONArray array = new JSONArray(html);
                            // JsonConverter fills the list it is given; the code here needs each
                            // entry to carry "name" and "code".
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
            // Shown on the main thread right after the worker starts; if the fetch fails, it stays
            // up until the user cancels it.
            showDialog(DIALOG_KEY);
        }
    };

    private View.OnClickListener cityFilterListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // province is null before the first pick, hence both checks.
            if (getProvince() != null && !"".equals(getProvince())) {
                new Thread() {
                    @Override
                    public void run() {
                        URL newUrl;
                        try {
                            cityData = new LinkedList<Map<String, Object>>();
                            // Uses the code stored by the last province pick.
                            String cityDataUrl = MessageFormat.format(Api.LOAD_CITY_URL, getProvinceCode());
                            Log.i("URL", cityDataUrl);
                            newUrl = new URL(cityDataUrl);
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
                showDialog(DIALOG_KEY);
            } else {
                Toast.makeText(ConsultsActivity.this, "请选选择省份", Toast.LENGTH_SHORT).show();
            }

        }
    };

    private View.OnClickListener districtFilterListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Unlike the other two filters, this path shows no progress dialog while the district
            // list loads.
            if (getCity() != null && !"".equals(getCity())) {
                new Thread() {
                    @Override
                    public void run() {
                        URL newUrl;
                        try {
                            districtData = new LinkedList<Map<String, Object>>();
                            // Uses the code stored by the last city pick.
                            String districtDataUrl = MessageFormat.format(Api.LOAD_DISTRICT_URL, getCityCode());
                            Log.i("URL", districtDataUrl);
                            newUrl = new URL(districtDataUrl);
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
                Toast.makeText(ConsultsActivity.this, "请选选择城市", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
