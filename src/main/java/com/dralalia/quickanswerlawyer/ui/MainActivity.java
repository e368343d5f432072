/*
 * Home screen for a lawyer user. It lays out a banner carousel and a grid of feature tiles,
 * fetches home-page counts and the current on/off-duty state from the server, and sends tile taps
 * to other screens, asking logged-out users to log in first. initView registers this activity as
 * chat event listener, location listener and network observer, logs into the chat service with
 * stored credentials and then loads data; onDestroy removes those registrations. The duty state
 * lives in the static QAApplication.isWork and decides whether LawyerLocationService runs;
 * getData, onWork and offWork each update it together with the two state labels. Location
 * callbacks write QAApplication.lat/lng, which getData sends with its request.
 */
package com.dralalia.quickanswerlawyer.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.controller.EaseUI;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.umeng.update.UmengUpdateAgent;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.application.QAApplication;
import com.dralalia.quickanswerlawyer.bean.ChatUser;
import com.dralalia.quickanswerlawyer.db.ChatUserDao;
import com.dralalia.quickanswerlawyer.service.LawyerLocationService;
import com.dralalia.quickanswerlawyer.ui.chat.ChatMessagesListActivity;
import com.dralalia.quickanswerlawyer.ui.cooperativeCase.CooperativeCaseActivity;
import com.dralalia.quickanswerlawyer.ui.friends.LawyerFriendsCircleActivity;
import com.dralalia.quickanswerlawyer.ui.lawyerCard.LawyerCardActivity;
import com.dralalia.quickanswerlawyer.ui.order.MyOrdersListActivity;
import com.dralalia.quickanswerlawyer.ui.order.NewOrderActivity;
import com.dralalia.quickanswerlawyer.ui.qualificationCertification.PersonalCertificationActivity;
import com.dralalia.quickanswerlawyer.ui.schedule.AddScheduleActivity;
import com.dralalia.quickanswerlawyer.ui.schedule.ScheduleManageActivity;
import com.dralalia.quickanswerlawyer.ui.userCenter.UserCenterActivity;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.CalculatorActivity;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.ConsultsActivity;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.FindLawyerActivity;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.quickanswerlawyer.widget.ArcedLayout;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.adapter.RecyclingPagerAdapter;
import com.dralalia.xldutils.netstatus.NetChangeObserver;
import com.dralalia.xldutils.netstatus.NetStateReceiver;
import com.dralalia.xldutils.network.HttpUtils;
import com.dralalia.xldutils.utils.DensityUtil;
import com.dralalia.xldutils.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click handler for every tile, its own chat event listener and its own location
 * listener, so each of those registrations passes this.
 */
public class MainActivity extends TitleBarActivity implements View.OnClickListener, EMEventListener, BDLocationListener {

    /**
     * Request codes for a chain in onActivityResult: a LOGIN result of LoginActivity.REGIST_OK
     * opens RegisterSuccessActivity under REGIST_SUCCESS, and a REGIST_SUCCESS result of RESULT_OK
     * then opens PersonalCertificationActivity.
     */
    private static final int LOGIN = 0;
    private static final int REGIST_SUCCESS = 1;

    private FrameLayout banner;
    private AutoScrollViewPager bannerPager;
    private TextView workStateView, userCenterView;
    private ArcedLayout bottomLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Display options shared by every banner page; built in initView before the adapter is
     * attached, so getView always has them.
     */
    private DisplayImageOptions options;
    /**
     * Kept as a field so onDestroy can remove the same observer instance it registered.
     */
    private NetChangeObserver mNetChangeObserver;
    /**
     * Owned by the application; this activity only adds and removes itself as a listener on it.
     */
    private LocationClient mLocationClient;

    public static final String PUSH_MESSAGE_ACTION = "push_message_action";

    private ChatUserDao chatUserDao;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {

        UmengUpdateAgent.update(this);

        EaseUI.getInstance().popActivity(this);

        // Only these five event types reach onEvent, and onEvent acts only on new messages and
        // command messages; delivery and read acks and offline messages fall to its default
        // branch.
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewCMDMessage,
                        EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage,
                        EMNotifierEvent.Event.EventDeliveryAck, EMNotifierEvent.Event.EventReadAck});

        // Called after the listener registration above so the chat SDK knows the app is ready to
        // receive its events.
        EMChat.getInstance().setAppInited();

        mLocationClient = ((QAApplication) getApplication()).mLocationClient;
        // From here on, each location fix updates the static coordinates that getData sends to the
        // server.
        mLocationClient.registerLocationListener(this);

        // Only warns; nothing stops, and getData then sends whatever coordinates QAApplication
        // already holds.
        if (!Utils.isOpenLocationProvider(this)) {
            Utils.createNoticeDialog(this, "请注意", "检测到未开启定位权限，请先打开定位权限！");
        }

        chatUserDao = new ChatUserDao(this);
        setTitle(getString(R.string.app_name));
        hideLeftButton();
        Drawable right = getResources().getDrawable(R.mipmap.home_msg);
        // Logged-out users go to login with the LOGIN request code, so a registration that starts
        // there continues through onActivityResult.
        setRightButton("", right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getBooleanSharedPreferences("isLogin")) {
                    goActivity(ChatMessagesListActivity.class);
                } else {
                    goActivityForResult(LoginActivity.class, LOGIN);
                }
            }
        });

        // The same placeholder is shown while loading, on failure and for an empty URI; images are
        // cached both in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.default_image_bg)
                .showImageOnFail(R.drawable.default_image_bg)
                .showImageForEmptyUri(R.drawable.default_image_bg)
                .build();

        //首页
        banner = bind(R.id.banner);
        // Keeps a fixed aspect ratio; on a 1080 px wide screen the banner is 1080 / 1.45 = 744.8,
        // truncated to 744 px.
        banner.getLayoutParams().height = (int) (mScreenWidth / 1.45f);
        bannerPager = bind(R.id.bannerPager);
        // Five seconds between slides, and auto-scroll pauses while the user touches the pager.
        bannerPager.setInterval(5000);
        bannerPager.setStopScrollWhenTouch(true);
        bannerPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_TO_PARENT);
        userCenterView = bind(R.id.tv_user_center);
        workStateView = bind(R.id.tv_work_state);
        bottomLayout = bind(R.id.bottomLayout);
        mSwipeRefreshLayout = bind(R.id.mSwipeRefreshLayout);

        // The adapter reads the bannerArray field directly, so whenever getData swaps that array
        // it must call notifyDataSetChanged.
        bannerPager.setAdapter(imageAdapter);

        // Runs on the first layout pass, when userCenterView has a measured height; removing the
        // listener first makes resetLayout run once instead of after every later layout.
        bottomLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bottomLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                resetLayout();
            }
        });

        // Pull-to-refresh reloads through getData, whose onResult clears the refreshing spinner.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        // Every tile and button below shares the single onClick switch, which tells them apart by
        // view id.
        userCenterView.setOnClickListener(this);
        mHolder.setOnClickListener(R.id.tv_invite,this);
        mHolder.setOnClickListener(R.id.tv_work_state,this);
        mHolder.setOnClickListener(R.id.fl_my_good_at, this);
        mHolder.setOnClickListener(R.id.fl_my_orders, this);
        mHolder.setOnClickListener(R.id.fl_my_card, this);
        mHolder.setOnClickListener(R.id.fl_cooperative_case, this);
        mHolder.setOnClickListener(R.id.fl_add_schedule, this);
        mHolder.setOnClickListener(R.id.fl_manage_schedule, this);
        mHolder.setOnClickListener(R.id.fl_friends, this);
        mHolder.setOnClickListener(R.id.fl_law_consult, this);
        mHolder.setOnClickListener(R.id.fl_legal_cost, this);
        mHolder.setOnClickListener(R.id.fl_find_lawyer, this);

        //监听网络状态
        mNetChangeObserver = new NetChangeObserver() {
            @Override
            public void onNetDisConnect() {
                super.onNetDisConnect();
                if (!isDestroy) {
                    showNoNetwork();
                }
            }
        };
        // Registered once here and removed in onDestroy; the broadcast receiver that feeds it is
        // registered in onResume and unregistered in onPause.
        NetStateReceiver.registerObserver(mNetChangeObserver);

        //登录环信
        loginIm();

        // The progress dialog shown here is dismissed by getData's onResult callback.
        showDialog();
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts scrolling only if banners are already loaded; on the first load getData starts
        // it itself.
        if (bannerArray != null && bannerArray.length() > 0) {
            bannerPager.startAutoScroll();
        }
        // Refreshes the unread badge each time the screen returns, for example after reading
        // chats.
        toggleView();
        NetStateReceiver.registerNetworkStateReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the carousel while the screen is not visible.
        bannerPager.stopAutoScroll();
        NetStateReceiver.unRegisterNetworkStateReceiver(this);
    }

    private void showNoNetwork() {
        Utils.createNoticeDialog(this, "请注意", "检测到网络连接异常，请检查网络环境。");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request/result pairs navigate; every other combination returns to this
        // screen with no further action.
        if (resultCode == LoginActivity.REGIST_OK) {
            if (requestCode == LOGIN) {
                goActivityForResult(RegisterSuccessActivity.class, REGIST_SUCCESS);
            }
        } else if (resultCode == RESULT_OK) {
            if (requestCode == REGIST_SUCCESS) {
                goActivity(PersonalCertificationActivity.class);
            }
        }
    }

    /**
     * Skipped entirely when the stored isLogin flag is false; the chat login uses the stored phone
     * number as account name and the stored password.
     */
    private void loginIm() {
        if (getBooleanSharedPreferences("isLogin")) {
            final String user = getStringSharedPreferences("userPhone");
            final String password = getStringSharedPreferences("userPwd");
            EMChatManager.getInstance().login(user, password, new EMCallBack() {
                @Override
                public void onSuccess() {
                    // ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
                    try {
                        // Groups and conversations are loaded before the nickname update; if
                        // loading throws, the early return skips the nickname update and a failure
                        // toast is shown.
                        EMGroupManager.getInstance().loadAllGroups();
                        EMChatManager.getInstance().loadAllConversations();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The login callbacks are handled off the UI thread here, so each toast is
                        // posted back with runOnUiThread.
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getString(R.string.login_failure_failed));
                            }
                        });
                        return;
                    }
                    // 更新当前用户的nickname
                    EMChatManager.getInstance().updateCurrentUserNick(getStringSharedPreferences("userName"));
                }

                @Override
                public void onProgress(int progress, String status) {
                }

                @Override
                public void onError(int code, final String message) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.Login_failed) + message);
                        }
                    });
                }
            });
        }
    }

    /**
     * Undoes each registration made in initView; the null check covers a location client that was
     * never obtained.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(this);
        }
        EMChatManager.getInstance().unregisterEventListener(this);
        NetStateReceiver.removeObserver(mNetChangeObserver);
    }

    /**
     * Sizes the bottom bar and tiles from measured values. Example: userCenterView 120 px high
     * gives a bar of 120 / 2 * 3 = 180 px; at a density where 8 dp is 24 px the work-state button
     * becomes 180 - 48 = 132 px square.
     */
    private void resetLayout() {
        int h = userCenterView.getMeasuredHeight();
        int layoutHeight = (int) (h / 2f * 3f);
        bottomLayout.getLayoutParams().height = layoutHeight;
        workStateView.getLayoutParams().height = layoutHeight - DensityUtil.dip2px(this, 8) * 2;
        workStateView.getLayoutParams().width = layoutHeight - DensityUtil.dip2px(this, 8) * 2;

        FrameLayout fl_my_good_at = bind(R.id.fl_my_good_at);
        FrameLayout fl_my_orders = bind(R.id.fl_my_orders);
        FrameLayout fl_my_card = bind(R.id.fl_my_card);

        // Integer division: on a 1080 px wide screen each tile is (1080 - 2) / 3 = 359 px high.
        int viewHeight = ((mScreenWidth - 2) / 3);

        fl_my_good_at.getLayoutParams().height = viewHeight;
        fl_my_orders.getLayoutParams().height = viewHeight;
        fl_my_card.getLayoutParams().height = viewHeight;

        bind(R.id.fl_cooperative_case).getLayoutParams().height = viewHeight;
        bind(R.id.fl_add_schedule).getLayoutParams().height = viewHeight;
        bind(R.id.fl_manage_schedule).getLayoutParams().height = viewHeight;
        bind(R.id.fl_friends).getLayoutParams().height = viewHeight;
        bind(R.id.fl_law_consult).getLayoutParams().height = viewHeight;
        bind(R.id.fl_legal_cost).getLayoutParams().height = viewHeight;
        bind(R.id.fl_find_lawyer).getLayoutParams().height = viewHeight;
    }

    /**
     * Sends the stored phone and the last known coordinates. Only a response code of 0 changes the
     * screen; any other code, or a missing one (optInt default -1), leaves it unchanged without a
     * message.
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("lawyerPhone", getStringSharedPreferences("userPhone"));
        params.put("lon", String.valueOf(QAApplication.lng));
        params.put("lat", String.valueOf(QAApplication.lat));
        HttpUtils.postAsyn(NetworkConst.HOME_PAGE, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                if (code == 0) {
                    JSONArray bannerList;
                    // A missing or non-array bannerList becomes an empty array, so the adapter
                    // shows no pages and auto-scroll is not started.
                    if (response.optJSONArray("bannerList") == null) {
                        bannerList = new JSONArray();
                    } else {
                        bannerList = response.optJSONArray("bannerList");
                    }
                    // A fresh array replaces the old one instead of clearing it; the adapter reads
                    // the field, so it picks up the new array after notifyDataSetChanged.
                    bannerArray = new JSONArray();
                    for (int i = 0; i < bannerList.length(); i++) {
                        bannerArray.put(bannerList.opt(i));
                    }
                    imageAdapter.notifyDataSetChanged();
                    if (bannerArray.length() > 0) {
                        bannerPager.startAutoScroll();
                        // After every successful load the carousel jumps back to the first banner.
                        bannerPager.setCurrentItem(0);
                    }
                    // optInt yields 0 for any count the response omits.
                    mHolder.setText(R.id.tv_lawyers_number, String.valueOf(response.optInt("lawyerCount")));
                    mHolder.setText(R.id.tv_orderCount, String.valueOf(response.optInt("orderCount")));
                    mHolder.setText(R.id.tv_userCount, String.valueOf(response.optInt("userCount")));
                    //0:上班 1 下班
                    int state = response.optInt("state");
                    mHolder.setText(R.id.tv_state, state == 0 ? "上班中" : "下班中");
                    // tv_state shows the current state while the button shows the opposite action,
                    // e.g. state 0 shows on duty with an off-duty button.
                    mHolder.setText(R.id.tv_work_state, state == 0 ? "下班" : "上班");
                    QAApplication.isWork = (state == 0 ? true : false);
                    if (QAApplication.isWork) {
                        startService(new Intent(MainActivity.this, LawyerLocationService.class));
                    } else {
                        stopService(new Intent(MainActivity.this, LawyerLocationService.class));
                    }
                }
            }

            @Override
            public void onResult() {
                // Runs for both the first load and pull-to-refresh, so it hides whichever
                // indicator is showing.
                dismissDialog();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Shows its own progress dialog and sends only the phone number. The server message is toasted
     * whatever the code; only code 0 starts the location service, sets isWork and swaps both
     * labels, so on failure the state is left as it was.
     */
    private void onWork() {
        showDialog("上班中...");
        Map<String, String> params = new HashMap<>();
        params.put("lawyerPhone", getStringSharedPreferences("userPhone"));
        HttpUtils.postAsyn(NetworkConst.USER_INFO, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                showToast(response.optString("message"));
                if (code == 0) {
                    startService(new Intent(MainActivity.this, LawyerLocationService.class));
                    QAApplication.isWork = true;
                    mHolder.setText(R.id.tv_work_state, "下班");
                    mHolder.setText(R.id.tv_state, "上班中");
                }
            }

            @Override
            public void onResult() {
                dismissDialog();
            }
        });

    }

    /**
     * Shows no dialog itself; onClick shows the off-duty progress dialog before calling it, and
     * onResult dismisses it. The phone goes under the key laPhone rather than lawyerPhone.
     */
    private void offWork() {
        Map<String, String> params = new HashMap<>();
        params.put("laPhone", getStringSharedPreferences("userPhone"));
        HttpUtils.postAsyn(NetworkConst.OFF_WORK, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                showToast(response.optString("message"));
                // Mirrors onWork: only code 0 stops the service, clears isWork and swaps the
                // labels back.
                if (code == 0) {
                    stopService(new Intent(MainActivity.this, LawyerLocationService.class));
                    QAApplication.isWork = false;
                    mHolder.setText(R.id.tv_work_state, "上班");
                    mHolder.setText(R.id.tv_state, "下班中");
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
        // My orders, My card, User center, Work state and Add schedule need the stored login flag;
        // the remaining tiles open their screens directly.
        switch (v.getId()) {
            case R.id.fl_my_good_at:
                goActivity(PlatformAdvantageActivity.class);
                break;
            case R.id.fl_my_orders:
                if (getBooleanSharedPreferences("isLogin")) {
                    goActivity(MyOrdersListActivity.class);
                } else {
                    goActivityForResult(LoginActivity.class, LOGIN);
                }
                break;
            case R.id.fl_my_card:
                if (getBooleanSharedPreferences("isLogin")) {
                    Bundle bundle = new Bundle();
                    // The card screen receives the logged-in user's phone number as its id.
                    bundle.putString("id", getStringSharedPreferences("userPhone"));
                    goActivity(LawyerCardActivity.class, bundle);
                } else {
                    goActivityForResult(LoginActivity.class, LOGIN);
                }
                break;
            case R.id.fl_cooperative_case:
                goActivity(CooperativeCaseActivity.class);
                break;
            case R.id.fl_add_schedule:
                if (!getBooleanSharedPreferences("isLogin")) {
                    goActivity(LoginActivity.class);
                } else {
                    goActivity(AddScheduleActivity.class);
                }
                break;
            case R.id.fl_manage_schedule:
                goActivity(ScheduleManageActivity.class);
                break;
            case R.id.fl_friends:
                goActivity(LawyerFriendsCircleActivity.class);
                break;
            case R.id.fl_law_consult:
                goActivity(ConsultsActivity.class);
                break;
            case R.id.fl_find_lawyer:
                goActivity(FindLawyerActivity.class);
                break;
            case R.id.fl_legal_cost:
                goActivity(CalculatorActivity.class);
                break;
            case R.id.tv_user_center:
                if (getBooleanSharedPreferences("isLogin")) {
                    goActivity(UserCenterActivity.class);
                } else {
                    goActivityForResult(LoginActivity.class, LOGIN);
                }
                break;
            case R.id.tv_work_state:
                if (getBooleanSharedPreferences("isLogin")) {
                    // Example: a stored rank of 1 only shows the toast, while rank 2 or higher
                    // goes on to toggle duty.
                    if (getIntSharedPreferences("userRank") < 2) {
                        showToast("只有进行了资格认证级以上的律师才可上下班并接单！");
                    } else {
                        // Chooses the action from the static isWork flag last set by getData,
                        // onWork or offWork.
                        if (QAApplication.isWork) {
                            showDialog("下班中...");
                            offWork();
                        } else {
                            onWork();
                        }
                    }
                } else {
                    goActivityForResult(LoginActivity.class, LOGIN);
                }
                break;
            case R.id.tv_invite:
                Bundle extra = new Bundle();
                // The invitation text comes from resources and is handed to MobileContactActivity
                // under the key content.
                String content = getString(R.string.string_sms_invite_lawyer);
                extra.putString("content", content);
                goActivity(MobileContactActivity.class, extra);
                break;
        }
    }

    /**
     * Posted with runOnUiThread because onEvent may call it off the UI thread; when called from
     * onResume it runs immediately. When logged out the tip is left as it is.
     */
    private void toggleView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getBooleanSharedPreferences("isLogin")) {
                    int count = EMChatManager.getInstance().getUnreadMsgsCount();
                    toggleTip(count > 0);
                }
            }
        });
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        switch (event.getEvent()) {
            // The badge is refreshed before the sender details are cached and the notifier is
            // called.
            case EventNewMessage: {
                toggleView();
                EMMessage message = (EMMessage) event.getData();
                String username = null;
                // 群组消息
                if (message.getChatType() == EMMessage.ChatType.GroupChat || message.getChatType() == EMMessage.ChatType.ChatRoom) {
                    username = message.getTo();
                } else {
                    // 单聊消息
                    username = message.getFrom();
                }
                //保存用户的头像昵称记录到数据库中
                ChatUser user = new ChatUser();
                user.setUserId(username);
                // Missing attributes are stored as empty strings rather than skipped.
                String nickName = message.getStringAttribute("userName", "");
                String head = message.getStringAttribute("userHead", "");
                user.setName(nickName);
                user.setHeadUrl(head);
                chatUserDao.saveUser(user);
                //提示新消息
                EaseUI.getInstance().getNotifier().onNewMsg(message);
                break;
            }

            case EventNewCMDMessage:
                EMMessage cmdMsg = (EMMessage) event.getData();
                CmdMessageBody body = (CmdMessageBody) cmdMsg.getBody();
                try {
                    // The command body's action string is parsed as JSON; malformed text is caught
                    // below and the event is ignored.
                    JSONObject jsonObject = new JSONObject(body.action);
                    String action = jsonObject.optString("action");
                    // optString returns an empty string when action is absent, so this comparison
                    // never sees null; only lawyerNewOrder is acted on.
                    if (action.equals("lawyerNewOrder")) {
                        EaseUI.getInstance().getNotifier().viberateAndPlayTone(cmdMsg);
                        String orderNumber = jsonObject.optString("orderNumber");
                        String userName = jsonObject.optString("userName");
                        String address = jsonObject.optString("address");
                        String callDateTime = jsonObject.optString("callDateTime");
                        // Each order field missing from the JSON is passed on as an empty string.
                        Bundle extras = new Bundle();
                        extras.putString("orderNumber", orderNumber);
                        extras.putString("userName", userName);
                        extras.putString("address", address);
                        extras.putString("callDateTime", callDateTime);
                        goActivity(NewOrderActivity.class, extras);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Field initializers run before onCreate, so this array is never null in onResume or the
     * adapter; getData replaces it on each successful load.
     */
    private JSONArray bannerArray = new JSONArray();
    /**
     * Recycles pages through a ViewHolder stored in the view tag, so each view is looked up once
     * per inflated page.
     */
    private RecyclingPagerAdapter imageAdapter = new RecyclingPagerAdapter() {


        @Override
        public View getView(int position, View convertView, ViewGroup container) {

            ViewHolder viewHolder;


            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(MainActivity.this, R.layout.item_image, null);
                viewHolder.imageView = convertView.findViewById(R.id.image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }

            // A position with no JSON object falls back to an empty object, so its bannerUrl is an
            // empty string.
            JSONObject object = bannerArray.optJSONObject(position) == null ? new JSONObject() : bannerArray.optJSONObject(position);
            // Each page's image URL is a fixed server address followed by the entry's bannerUrl.
            ImageLoader.getInstance().displayImage(String.format("http://www.app-server.example/%s", object.optString("bannerUrl")), viewHolder.imageView, options);
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
        }

        @Override
        public int getCount() {
            // Follows whichever array getData last assigned, so the page count changes only after
            // notifyDataSetChanged.
            return bannerArray.length();
        }
    };

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Null fixes are ignored, and the previous coordinates stay in the static fields until the
        // next valid fix.
        if (bdLocation != null) {
            QAApplication.lat = bdLocation.getLatitude();
            QAApplication.lng = bdLocation.getLongitude();
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the task to the background instead of finishing, so onDestroy does not run
        // and the listeners, network observer and duty service stay active.
        moveTaskToBack(false);
    }
}
