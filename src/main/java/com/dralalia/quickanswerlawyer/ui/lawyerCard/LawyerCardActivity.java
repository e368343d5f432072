/*
 * Shows a lawyer's business card for the phone number passed in the "id" intent extra, with
 * different controls for the user's own card and for someone else's. initView compares id with the
 * stored "userPhone" to set isSelf, wires the buttons, builds a three-tab pager, fixes the
 * collapsing toolbar height after the first layout pass, and then calls getData to fill the
 * header. The first tab's LawyerCardFragment reports its detail fields back through onDataLoaded,
 * which caches them for the edit screen and sets the follow label. Returning from the edit screen
 * with request code 0 and RESULT_OK makes that fragment reload.
 */
package com.dralalia.quickanswerlawyer.ui.lawyerCard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Request;
import com.umeng.socialize.UMShareAPI;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.bean.ChatUser;
import com.dralalia.quickanswerlawyer.db.ChatUserDao;
import com.dralalia.quickanswerlawyer.fragment.LawyerAttentionListFragment;
import com.dralalia.quickanswerlawyer.fragment.LawyerCardFragment;
import com.dralalia.quickanswerlawyer.fragment.LawyerFriendsCircleFragment;
import com.dralalia.quickanswerlawyer.ui.MobileContactActivity;
import com.dralalia.quickanswerlawyer.ui.chat.ChatActivity;
import com.dralalia.quickanswerlawyer.ui.qualificationCertification.PersonalCertificationActivity;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.quickanswerlawyer.utils.ShareUtils;
import com.dralalia.xldutils.activitys.BaseActivity;
import com.dralalia.xldutils.network.HttpUtils;
import com.dralalia.xldutils.utils.DensityUtil;
import com.dralalia.xldutils.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能描述：律师名片
 *
 */
public class LawyerCardActivity extends BaseActivity implements View.OnClickListener,LawyerCardFragment.DataLoadListener {

    private RelativeLayout rl_user_info;
    private TabLayout mTableLayout;
    private ViewPager mViewPager;
    /**
     * Phone number of the lawyer on the card; it doubles as the key in every request, the chat
     * user id and the number dialled. initView makes it non-null.
     */
    private String id;
    /**
     * Chosen once in initView; it decides what toolbar_edit does and which fields the header and
     * follow label show.
     */
    private boolean isSelf = false;
    private TextView toolbar_edit;
    /**
     * The %s is replaced with id to make the card link used by both share and SMS recommend.
     */
    private final String url = "http://www.lawyercard.example/web/lawyer/lawyerBusinessCard?phone=%s";
    /**
     * name and headUrl are filled by getData and the rest by onDataLoaded; until those callbacks
     * arrive they are null, and the edit screen, share text and chat entry get whatever is there
     * at click time.
     */
    private String name, headUrl, intro,telPhone,email,weiXin,age,educational,language,address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card);
        initView();
    }

    protected void initView() {
        // A missing extra becomes an empty string, so the equals call below and the request params
        // never see null.
        id = getIntent().getStringExtra("id") == null ? "" : getIntent().getStringExtra("id");
        TextView toolbar_name = bind(R.id.toolbar_name);
        toolbar_edit = bind(R.id.toolbar_edit);
        // The emptiness check means an empty id is never treated as the user's own card, even when
        // the stored phone is also empty.
        if (id.equals(getStringSharedPreferences("userPhone")) && !TextUtils.isEmpty(id)) {
            toolbar_name.setText("我的名片");
            toolbar_edit.setText("编辑");
            isSelf = true;
            // On the user's own card the chat, report and call actions are hidden and the upgrade
            // entry is shown instead.
            bind(R.id.tv_im).setVisibility(View.GONE);
            bind(R.id.tv_report).setVisibility(View.GONE);
            bind(R.id.tv_call_phone).setVisibility(View.GONE);
            bind(R.id.tv_guide).setVisibility(View.GONE);
            bind(R.id.tv_upLevel).setVisibility(View.VISIBLE);
            bind(R.id.tv_upLevel).setOnClickListener(this);
        } else {
            toolbar_name.setText("Ta的名片");
            toolbar_edit.setText("关注Ta");
            isSelf = false;
            bind(R.id.tv_im).setVisibility(View.VISIBLE);
            bind(R.id.tv_report).setVisibility(View.VISIBLE);
            bind(R.id.tv_call_phone).setVisibility(View.VISIBLE);
            bind(R.id.tv_guide).setVisibility(View.GONE);
            bind(R.id.tv_upLevel).setVisibility(View.GONE);
            bind(R.id.tv_im).setOnClickListener(this);
            bind(R.id.tv_report).setOnClickListener(this);
            bind(R.id.tv_call_phone).setOnClickListener(this);
            bind(R.id.tv_guide).setOnClickListener(this);
        }

        // The same toolbar button either edits the card or toggles following, depending on isSelf
        // in onClick.
        toolbar_edit.setOnClickListener(this);
        bind(R.id.tv_sms).setOnClickListener(this);
        bind(R.id.tv_recommend).setOnClickListener(this);
        bind(R.id.tv_share).setOnClickListener(this);
        bind(R.id.tv_appraise).setOnClickListener(this);

        mTableLayout = bind(R.id.tabs);
        mViewPager = bind(R.id.viewpager);
        Toolbar toolbar = bind(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        rl_user_info = bind(R.id.rl_user_info);

        // Unselected tabs use textColor and the selected tab uses orange.
        mTableLayout.setTabTextColors(getResources().getColor(R.color.textColor), getResources().getColor(R.color.orange));
        mViewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every tab's fragment alive, so onActivityResult can
        // still find the first-tab fragment in the fragment manager.
        mViewPager.setOffscreenPageLimit(3);
        mTableLayout.setupWithViewPager(mViewPager);
        mTableLayout.setTabsFromPagerAdapter(pagerAdapter);
        //重设toolbar高度
        final CoordinatorLayout rootView = bind(R.id.rootView);
        // Measured heights are only known after layout, so the toolbar is resized in a one-shot
        // global layout listener.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the resize run once instead of on every later
                // layout pass.
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int itemHeight = rl_user_info.getMeasuredHeight();
                CollapsingToolbarLayout collapse_toolbar = mHolder.bind(R.id.collapse_toolbar);
                // The collapsing area is made as tall as the info block plus 48dp; for example, a
                // 600px block on a density 3 screen gives 600 + 144 = 744px.
                collapse_toolbar.getLayoutParams().height = itemHeight + DensityUtil.dip2px(LawyerCardActivity.this, 48f);
                mViewPager.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        });
        // Runs after id is set, since the request sends it as lawyerPhone.
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the UMeng share SDK so share flows started from tv_share can
        // finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the edit screen launch in onClick; only a successful edit
        // triggers the reload.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            // getFragments can return null; only the first LawyerCardFragment found is reloaded.
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            if (fragmentList != null) {
                for (Fragment fragment : fragmentList) {
                    if (fragment instanceof LawyerCardFragment) {
                        ((LawyerCardFragment) fragment).getData();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * getItem reads id when a page is first created, which happens after initView has set it. Only
     * the position-0 fragment is registered as the DataLoadListener.
     */
    private FragmentStatePagerAdapter pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
        // The array length sets the page count: position 0 is the card, 1 the comments list and
        // any other position the attention list.
        private String[] titles = new String[]{"名片首页", "律师评说", "我关注的"};

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position == 0) {
                fragment = LawyerCardFragment.newInstance(id);
                ((LawyerCardFragment)fragment).setOnDataLoadListener(LawyerCardActivity.this);
            } else if (position == 1) {
                fragment = LawyerFriendsCircleFragment.newInstance(id);
            } else {
                fragment = LawyerAttentionListFragment.newInstance(id);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    };

    /**
     * Posts id as lawyerPhone to USER_INFO and fills the header only when "code" is 0. A missing
     * code reads as -1, so the header stays as laid out, and so do request errors because onError
     * does nothing.
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("lawyerPhone", id);
        HttpUtils.postAsyn(NetworkConst.USER_INFO, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {

            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                if (code == 0) {
                    name = response.optString("lawyerName");
                    mHolder.setText(R.id.tv_name, name);
                    mHolder.setText(R.id.tv_good_at, response.optString("beGoodAtCannelName"));
                    mHolder.setText(R.id.tv_address, response.optString("lawyerPlaceName"));
                    mHolder.setText(R.id.tv_phone, response.optString("phone"));

                    headUrl = response.optString("headPortraitsUrl");
                    SimpleDraweeView dv_image = bind(R.id.dv_image);
                    // The returned avatar path is relative and is appended to the site host to
                    // form the image URI.
                    Uri uri = Uri.parse(String.format("http://www.lawyercard.example/%s", headUrl));
                    dv_image.setImageURI(uri);
                    mHolder.setText(R.id.tv_counts, String.format("服务次数：%s次", response.optString("serviceTimes")));
                    // On the user's own card the years value is read as an int, and 0, a negative
                    // value or a missing field shows the placeholder text instead of a count; for
                    // example, 5 shows 5 years. Other cards print the raw string as returned.
                    if (isSelf) {
                        int year = response.optInt("professionalAgeLimit", 0);
                        if (year <= 0) {
                            mHolder.setText(R.id.tv_times, "执业年限：认证后显示");
                        } else {
                            mHolder.setText(R.id.tv_times, String.format("执业年限：%s年", year));
                        }
                    } else {
                        mHolder.setText(R.id.tv_times, String.format("执业年限：%s年", response.optString("professionalAgeLimit")));
                    }

                    // A missing star level becomes 0, which clears the RatingBar.
                    double score = response.optDouble("starlevel", 0);
                    RatingBar rb_score = bind(R.id.rb_score);
                    rb_score.setRating((float) score);
                }
            }

            @Override
            public void onResult() {

            }
        });
    }

    /**
     *关注律师
     * */
    private void attentionLawyer() {
        // The progress dialog is dismissed in onResult.
        showDialog();
        Map<String, String> params = new HashMap<>();
        // The follower is the logged-in user's stored phone and the followed lawyer is id.
        params.put("lawyerAttentionPhone", getStringSharedPreferences("userPhone"));
        params.put("attentionLawyerPhone", id);
        HttpUtils.postAsyn(NetworkConst.LAWYER_CARD_ATTENTION, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                // The server message is shown for every parsed response, success or not.
                showToast(response.optString("message"));
                if (code == 0) {
                    // isAttention of 1, or a missing field, shows the follow prompt and any other
                    // value shows the unfollow label. This is the same mapping as in onDataLoaded.
                    int isAttention = response.optInt("isAttention", 1);
                    if (isAttention == 1){
                        toolbar_edit.setText("关注Ta");
                    }else{
                        toolbar_edit.setText("取消关注");
                    }
                }
            }

            @Override
            public void onResult() {
                dismissDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_appraise:
                Bundle appraiseBundle = new Bundle();
                appraiseBundle.putString("id", id);
                goActivity(AppraiseListActivity.class, appraiseBundle);
                break;
            case R.id.toolbar_edit:
                // The cached detail fields go to the edit screen, and request code 0 ties its
                // result back to onActivityResult.
                if (isSelf) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id",id);
                    bundle.putString("intro", intro);
                    bundle.putString("telPhone", telPhone);
                    bundle.putString("email", email);
                    bundle.putString("weiXin", weiXin);
                    bundle.putString("age", age);
                    bundle.putString("educational", educational);
                    bundle.putString("language", language);
                    bundle.putString("address", address);
                    goActivityForResult(EditLawyerCardActivity.class, bundle, 0);
                } else {
                    attentionLawyer();
                }
                break;
            case R.id.tv_share:
                // Share text and SMS recommend both use the same string resource, filled with the
                // lawyer's name and the card link built from id.
                String content = getString(R.string.string_sms_recommend_lawyer_card, name, String.format(url, id));
                ShareUtils.share(LawyerCardActivity.this, content, "律师名片", String.format(url, id));
                break;
            case R.id.tv_call_phone:
                // id is the lawyer's phone number, so it is dialled directly.
                Utils.callPhone(this, id);
                break;
            case R.id.tv_recommend:
               Bundle extras = new Bundle();
               String smsContent = getString(R.string.string_sms_recommend_lawyer_card, name, String.format(url, id));
               extras.putString("content", smsContent);
               goActivity(MobileContactActivity.class, extras);
                break;
            case R.id.tv_im:
                // The lawyer's name and avatar are saved in ChatUserDao under id before
                // ChatActivity is opened with the same id as userId.
                ChatUser chatUser = new ChatUser();
                chatUser.setName(name);
                chatUser.setUserId(id);
                chatUser.setHeadUrl(headUrl);
                ChatUserDao chatUserDao = new ChatUserDao(this);
                chatUserDao.saveUser(chatUser);
                Bundle bundle = new Bundle();
                bundle.putString("userId", id);
                goActivity(ChatActivity.class, bundle);
                break;
            case R.id.tv_upLevel:
                goActivity(PersonalCertificationActivity.class);
                break;
            case R.id.tv_report:
                Bundle reportBundle = new Bundle();
                reportBundle.putString("id", id);
                goActivity(ReportLawyerActivity.class, reportBundle);
                break;
            default:
                break;
        }
    }

    /**
     * Called by the first-tab fragment with its response. The fields cached here are only read
     * when the edit screen is opened, and optString yields an empty string for any missing key.
     */
    @Override
    public void onDataLoaded(JSONObject response) {
        intro = response.optString("intro", "");
        telPhone = response.optString("telephone");
        email = response.optString("mailbox");
        weiXin = response.optString("weChat");
        age = response.optString("age");
        educational = response.optString("educationBckground");
        language = response.optString("foreignLnguage");
        address = response.optString("ancestralHmeAddress");

        int isAttention = response.optInt("isAttention", 1);
        // The label is only changed on other lawyers' cards, because on the user's own card the
        // button stays the edit action.
        if (!isSelf){
            if (isAttention == 1){
                toolbar_edit.setText("关注Ta");
            }else{
                toolbar_edit.setText("取消关注");
            }
        }
    }
}
