/*
 * Shows the signed-in lawyer's profile and serves as a menu hub. initView sets the title and
 * version line, wires each menu row to the single onClick dispatcher, then fetches the profile and
 * fills the header views. Most rows just open another screen. The version row runs a manual update
 * check. Logout ends the work shift on the server, clears the stored login keys, signs out of the
 * chat service and closes with RESULT_OK.
 */
package com.dralalia.quickanswerlawyer.ui.userCenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Request;
import com.umeng.socialize.UMShareAPI;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.application.QAApplication;
import com.dralalia.quickanswerlawyer.service.LawyerLocationService;
import com.dralalia.quickanswerlawyer.ui.FeedBackActivity;
import com.dralalia.quickanswerlawyer.ui.WebViewActivity;
import com.dralalia.quickanswerlawyer.ui.cooperativeCase.CooperativeCaseActivity;
import com.dralalia.quickanswerlawyer.ui.lawyerCard.LawyerCardActivity;
import com.dralalia.quickanswerlawyer.ui.order.MyOrdersListActivity;
import com.dralalia.quickanswerlawyer.ui.qualificationCertification.ProfessionalAuthActivity;
import com.dralalia.quickanswerlawyer.utils.Const;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.quickanswerlawyer.utils.ShareUtils;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.network.HttpUtils;
import com.dralalia.xldutils.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserCenterActivity extends TitleBarActivity implements View.OnClickListener {
    /**
     * Preference keys that hold the login session; all four are removed together on logout.
     */
    private final String[] keys = {"isLogin", "userPhone", "userPwd", "userName"};
    /**
     * True only between a tap on the version row and the first update callback after it, so the
     * up-to-date toast appears at most once per tap.
     */
    private boolean show;
    /**
     * Request codes for activities started for a result; onActivityResult acts only on
     * LAWYER_CARD.
     */
    private static final int CERTIFICATION = 0, LAWYER_CARD = 10;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_user_center;
    }

    @Override
    protected void initView() {
        setTitle("个人中心");

        mHolder.setText(R.id.tv_version, String.format("当前版本：v%s", Utils.getAppVersion(this)));

        initListener();

        // Runs after the listeners are set, so the menu already responds while the profile request
        // is pending.
        getUserInfo();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share SDK so that a share started from tv_share can finish
        // its own callback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the lawyer card screen closes this screen as well; the CERTIFICATION
        // result is not handled here.
        if (resultCode == RESULT_OK && requestCode == LAWYER_CARD) {
            finish();
        }
    }

    private void initListener() {
        mHolder.setOnClickListener(R.id.rl_user_info, this);
        mHolder.setOnClickListener(R.id.ll_level, this);
        mHolder.setOnClickListener(R.id.tv_my_orders, this);
        mHolder.setOnClickListener(R.id.tv_my_account, this);
        mHolder.setOnClickListener(R.id.tv_system_msg, this);
        mHolder.setOnClickListener(R.id.tv_cooperative_case, this);
        mHolder.setOnClickListener(R.id.tv_about_us, this);
        mHolder.setOnClickListener(R.id.tv_recommend_download, this);
        mHolder.setOnClickListener(R.id.tv_share, this);
        mHolder.setOnClickListener(R.id.ll_version, this);
        mHolder.setOnClickListener(R.id.tv_feedback, this);
        mHolder.setOnClickListener(R.id.tv_service, this);
        mHolder.setOnClickListener(R.id.tv_logout, this);
    }

    /**
     * Shows a progress dialog, then posts the stored phone number to fetch the profile; the dialog
     * is closed in onResult.
     */
    private void getUserInfo() {
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("lawyerPhone", getStringSharedPreferences("userPhone"));
        HttpUtils.postAsyn(NetworkConst.USER_INFO, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String error) {
                showToast(error);
            }

            @Override
            public void onResponse(JSONObject response) {
                // A missing code defaults to -1, so a malformed reply takes the else branch and
                // toasts its message, which is an empty string when absent.
                int code = response.optInt("code", -1);
                if (code == 0) {
                    SimpleDraweeView simpleDraweeView = bind(R.id.dv_image);
                    // The portrait path from the response is appended to the fixed server base; if
                    // the field is absent the path is empty and only the base is used.
                    Uri uri = Uri.parse(String.format("http://www.app-server.example/%s",
                            response.optString("headPortraitsUrl")));
                    simpleDraweeView.setImageURI(uri);

                    // Defaults to 0, so a missing score shows an empty rating bar.
                    double starlevel = response.optDouble("starlevel", 0);//评分
                    RatingBar ratingBar = bind(R.id.rb_score);
                    ratingBar.setRating((float) starlevel);

                    // Kept in the application-wide field as well as shown here, so other code can
                    // read the lawyer's specialties.
                    QAApplication.good_at = response.optString("beGoodAtCannelName");
                    mHolder.setText(R.id.tv_name, response.optString("lawyerName"));
                    mHolder.setText(R.id.tv_good_at, String.format("擅长领域：%s", QAApplication.good_at));
                    mHolder.setText(R.id.tv_times, String.format("执业时间：%s年", response.optString("professionalAgeLimit")));
                    mHolder.setText(R.id.tv_counts, String.format("服务次数：%s次", response.optString("serviceTimes")));

                    // Persisted as userRank, with -1 when the server omits it.
                    int rank = response.optInt("rank", -1);
                    saveIntSharedPreferences("userRank", rank);
                } else {
                    showToast(response.optString("message"));
                }
            }

            @Override
            public void onResult() {
                // Closes the dialog opened at the start of getUserInfo.
                dismissDialog();
            }
        });
    }

    private void versionUpdate() {
        showToast("正在检查版本...");
        // Set before the update check starts, so the listener can tell that this check came from a
        // tap.
        show = true;
        UmengUpdateAgent.forceUpdate(this);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // 1: no newer version available
                if (updateStatus == 1 && show) {
                    showToast("已是最新版本！");
                }
                // Cleared on every callback, so only the first result after a tap can show the
                // toast.
                show = false;
            }
        });
    }

    /**
     * Ends the lawyer's work shift on the server. The server message is toasted whatever the code.
     * Only code 0 stops the location service and marks the app as off work. No dialog is shown, so
     * onResult has nothing to close.
     */
    private void offWork() {
        Map<String, String> params = new HashMap<>();
        params.put("laPhone", getStringSharedPreferences("userPhone"));
        HttpUtils.postAsyn(NetworkConst.OFF_WORK, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String error) {
                showToast(error);
            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                showToast(response.optString("message"));
                if (code == 0) {
                    stopService(new Intent(UserCenterActivity.this, LawyerLocationService.class));
                    QAApplication.isWork = false;
                }
            }

            @Override
            public void onResult() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches every row registered in initListener; ids not listed fall through to default
        // and do nothing.
        switch (v.getId()) {
            case R.id.tv_share:
                // Shares the app's download page, built from the same server base as the profile
                // portrait.
                ShareUtils.share(this, getString(R.string.share_content), "快答律师擂台", String.format
                        ("http://www.app-server.example/%s", "web/lawyer/todown"));
                break;
            case R.id.rl_user_info:
                Bundle bundle = new Bundle();
                // The stored phone number is passed as the lawyer id to the card screen.
                bundle.putString("id", getStringSharedPreferences("userPhone"));
                goActivityForResult(LawyerCardActivity.class, bundle, LAWYER_CARD);
                break;
            case R.id.ll_level:
                goActivityForResult(ProfessionalAuthActivity.class, CERTIFICATION);
                break;
            case R.id.tv_my_orders:
                goActivity(MyOrdersListActivity.class);
                break;
            case R.id.tv_my_account:
                goActivity(MyAccountActivity.class);
                break;
            case R.id.tv_system_msg:
                goActivity(SystemMessageActivity.class);
                break;
            case R.id.tv_cooperative_case:
                goActivity(CooperativeCaseActivity.class);
                break;
            case R.id.tv_about_us:
                goActivity(AboutUsActivity.class);
                break;
            case R.id.tv_recommend_download:
                Bundle extra = new Bundle();
                // The same download page as the share link, opened in the in-app web view.
                extra.putString("url",
                        String.format("http://www.app-server.example/%s", "web/lawyer/todown"));
                goActivity(WebViewActivity.class, extra);
                break;
            case R.id.ll_version:
                versionUpdate();
                break;
            case R.id.tv_feedback:
                goActivity(FeedBackActivity.class);
                break;
            case R.id.tv_service:
                Utils.callPhone(this, Const.SERIVCE_PHONE);
                break;
            case R.id.tv_logout:
                // offWork reads userPhone while building its params, before
                // removeSharedPreferences runs on the next line. Its request therefore still
                // carries the phone number even though the reply arrives later.
                offWork();
                removeSharedPreferences(keys);
                //退出登录，注销环信账号
                EMChatManager.getInstance().logout(new EMCallBack() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(int i, String s) {
                    }

                    @Override
                    public void onProgress(int i, String s) {
                    }
                });
                // RESULT_OK tells the opener that the user logged out. The chat sign-out above
                // runs asynchronously with empty callbacks, so the screen closes without waiting
                // for it.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }
}
