/*
 * Robolectric tests drive the home screen, login, three-step registration, password reset and the
 * on/off-duty switch against a stub server whose JSON state each test resets first and later
 * inspects. Each test builds activities, types into their fields, clicks views and reads the
 * Intent each click started. It then opens the next screen from that Intent with Support.open and
 * hands results back by hand with receiveResult, because Robolectric records starts and results
 * without chaining activities itself. Login is checked in three places: the shared preferences
 * file, the chat user table and the chat manager's current user.
 */
package com.dralalia.quickanswerlawyer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.dralalia.quickanswerlawyer.db.ChatUserDao;
import com.dralalia.quickanswerlawyer.service.LawyerLocationService;
import com.dralalia.quickanswerlawyer.ui.ForgetPasswordActivity;
import com.dralalia.quickanswerlawyer.ui.LoginActivity;
import com.dralalia.quickanswerlawyer.ui.MainActivity;
import com.dralalia.quickanswerlawyer.ui.MobileContactActivity;
import com.dralalia.quickanswerlawyer.ui.PlatformAdvantageActivity;
import com.dralalia.quickanswerlawyer.ui.RegisterStepOneActivity;
import com.dralalia.quickanswerlawyer.ui.RegisterStepThreeActivity;
import com.dralalia.quickanswerlawyer.ui.RegisterStepTwoActivity;
import com.dralalia.quickanswerlawyer.ui.RegisterSuccessActivity;
import com.dralalia.quickanswerlawyer.ui.SelectAddressActivity;
import com.dralalia.quickanswerlawyer.ui.cooperativeCase.CooperativeCaseActivity;
import com.dralalia.quickanswerlawyer.ui.friends.LawyerFriendsCircleActivity;
import com.dralalia.quickanswerlawyer.ui.lawyerCard.LawyerCardActivity;
import com.dralalia.quickanswerlawyer.ui.order.MyOrdersListActivity;
import com.dralalia.quickanswerlawyer.ui.qualificationCertification.PersonalCertificationActivity;
import com.dralalia.quickanswerlawyer.ui.schedule.AddScheduleActivity;
import com.dralalia.quickanswerlawyer.ui.schedule.ScheduleManageActivity;
import com.dralalia.quickanswerlawyer.ui.userCenter.UserCenterActivity;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.CalculatorActivity;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.ConsultsActivity;
import com.dralalia.xldutils.utils.Md5;
import com.easemob.chat.EMChatManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import stubserver.StubServer;

import static com.dralalia.quickanswerlawyer.Support.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs on the JVM under Robolectric, so activities, services, toasts and dialogs are shadows whose
 * started Intents and shown texts can be read back.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAccountTest {

    private Application app;

    @Before
    public void setUp() {
        // The chat manager's current user is asserted in several tests, so logging out first means
        // those assertions only see logins made by the test itself.
        app = RuntimeEnvironment.getApplication();
        EMChatManager.getInstance().logout(null);
    }

    private SharedPreferences prefs() {
        // The file name and the keys read from it (isLogin, userPhone, userRank, userPwd) must
        // match what the app writes, or the assertions only ever see the defaults passed to the
        // getters.
        return app.getSharedPreferences("quick_lawyers", Context.MODE_PRIVATE);
    }

    /**
     * Returns the first entry in the lawyers array of the stub server's state whose phone matches,
     * or null when none does; the state is fetched again on each pass of the loop.
     */
    private static JSONObject lawyer(String phone) throws Exception {
        for (int i = 0; i < StubServer.start().state().getJSONArray("lawyers").length(); i++) {
            JSONObject l = StubServer.start().state().getJSONArray("lawyers").getJSONObject(i);
            if (phone.equals(l.getString("phone"))) {
                return l;
            }
        }
        return null;
    }

    /**
     * setText runs the field's text watchers just as typing would, which is what lets the
     * enabled-state checks on buttons react.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks a view and returns the Intent of the screen it started. */
    private static Intent click(Activity a, int id) {
        // getNextStartedActivity takes the oldest unread started Intent, so a click that starts
        // nothing yields null, and an earlier start left unread would be returned instead.
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        // The explicit component's fully qualified class name, which the tests compare against
        // Class.getName().
        return intent.getComponent().getClassName();
    }

    private LoginActivity openLogin(String phone, String password) {
        // setup() runs create, start, postCreate, resume and visible, so the views exist and are
        // attached before anything is typed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone, phone);
        type(login, R.id.password, password);
        return login;
    }

    @Test
    public void homeShowsCountsRefreshesAndTilesOpenTheirScreens() throws Exception {
        StubServer.start().reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the screen's requests to the stub server finish and their callbacks fill the views
        // before any count is read.
        Support.idle(1000);
        // The freshly reset server gives three banners and lawyer, order and user totals of 4, 8
        // and 3; a guest is shown as off duty, with a button offering to go on duty.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.bannerPager)).getAdapter().getCount());
        assertEquals("4", text(main, R.id.tv_lawyers_number));
        assertEquals("8", text(main, R.id.tv_orderCount));
        assertEquals("3", text(main, R.id.tv_userCount));
        assertEquals("下班中", text(main, R.id.tv_state));
        assertEquals("上班", text(main, R.id.tv_work_state));

        // One extra user in the server's state must raise the shown count from 3 to 4 after a
        // pull, which shows the refresh fetches again.
        StubServer.start().state().getJSONArray("users").put(new JSONObject().put("phone", "13900000000"));
        Support.pull(main.findViewById(R.id.mSwipeRefreshLayout));
        assertEquals("4", text(main, R.id.tv_userCount));

        // tiles, guest and member are parallel arrays: tile i is expected to open guest[i] with no
        // one logged in and member[i] once logged in.
        int[] tiles = {R.id.fl_my_good_at, R.id.fl_my_orders, R.id.fl_my_card, R.id.fl_cooperative_case,
                R.id.fl_add_schedule, R.id.fl_manage_schedule, R.id.fl_friends, R.id.fl_law_consult,
                R.id.fl_legal_cost, R.id.tv_user_center, R.id.tv_invite};
        Class<?>[] guest = {PlatformAdvantageActivity.class, LoginActivity.class, LoginActivity.class,
                CooperativeCaseActivity.class, LoginActivity.class, ScheduleManageActivity.class,
                LawyerFriendsCircleActivity.class, ConsultsActivity.class, CalculatorActivity.class,
                LoginActivity.class, MobileContactActivity.class};
        // Only four entries differ once logged in: orders (1), card (2), add schedule (4) and user
        // center (9), which send a guest to login instead.
        Class<?>[] member = guest.clone();
        member[1] = MyOrdersListActivity.class;
        member[2] = LawyerCardActivity.class;
        member[4] = AddScheduleActivity.class;
        member[9] = UserCenterActivity.class;
        for (int i = 0; i < tiles.length; i++) {
            assertEquals(guest[i].getName(), target(click(main, tiles[i])));
        }
        // The duty button also sends a guest to login.
        assertEquals(LoginActivity.class.getName(), target(click(main, R.id.tv_work_state)));
        // The same MainActivity instance is clicked again, so each tile's target depends on login
        // state at click time, not at creation.
        Support.login("13800000001");
        for (int i = 0; i < tiles.length; i++) {
            Intent started = click(main, tiles[i]);
            assertEquals(member[i].getName(), target(started));
            // The card screen gets the lawyer's phone as its id extra, and the invite tile passes
            // the SMS invitation string as content.
            if (i == 2) {
                assertEquals("13800000001", started.getStringExtra("id"));
            } else if (i == 10) {
                assertEquals(main.getString(R.string.string_sms_invite_lawyer), started.getStringExtra("content"));
            }
        }
    }

    @Test
    public void rankedLawyerGoesOnDutyUploadsPositionAndGoesOff() throws Exception {
        StubServer.start().reset();
        // A GPS fix is planted in the shadow LocationManager before anything starts, so the
        // location service run later has this latitude and longitude to upload.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        // This phone's lawyer logs in at rank 2, as the login test shows, which is high enough to
        // go on duty.
        Support.login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Support.idle(1000);
        assertEquals("下班中", text(main, R.id.tv_state));

        // Going on duty flips both labels and starts LawyerLocationService; Robolectric only
        // records that start, so its Intent is taken and the service is run by hand below.
        main.findViewById(R.id.tv_work_state).performClick();
        Support.idle(1000);
        assertEquals("上班中", text(main, R.id.tv_state));
        assertEquals("下班", text(main, R.id.tv_work_state));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LawyerLocationService.class.getName(), target(service));
        // Listener count before the service registers its own; it is compared at the end.
        int others = shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().size();
        // create then startCommand(0, 1) runs the service's lifecycle with the started Intent as
        // its first start.
        ServiceController<LawyerLocationService> located = Robolectric.buildService(LawyerLocationService.class, service).create().startCommand(0, 1);
        Support.idle(1000);
        JSONObject me = lawyer("13800000001");
        // On the server, state 0 is on duty and 1 is off duty, as the checks after going off duty
        // show; the uploaded position matches the planted fix to within 1e-6 degrees.
        assertEquals(0, me.getInt("state"));
        assertEquals(31.23, me.getDouble("latitude"), 1e-6);
        assertEquals(121.47, me.getDouble("longitude"), 1e-6);

        main.findViewById(R.id.tv_work_state).performClick();
        Support.idle(1000);
        assertEquals("已下班", ShadowToast.getTextOfLatestToast());
        assertEquals("下班中", text(main, R.id.tv_state));
        // me was fetched before going off duty and is read again here without a new lookup.
        assertEquals(1, me.getInt("state"));
        assertEquals(LawyerLocationService.class.getName(), target(shadowOf(app).getNextStoppedService()));
        // Destroying the service must bring the listener count back to its earlier value, so the
        // service removes what it registered.
        located.destroy();
        assertEquals(others, shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().size());
    }

    @Test
    public void lowerRankIsToldWhyNotAndStaysOffDuty() throws Exception {
        StubServer.start().reset();
        // This lawyer's rank is too low for duty.
        Support.login("13800000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Support.idle(1000);
        // Services started while the screen loaded are cleared, so the assertNull below only sees
        // a start caused by the click.
        shadowOf(app).clearStartedServices();
        main.findViewById(R.id.tv_work_state).performClick();
        Support.idle(500);
        // The refusal toast states that qualification certification is needed; no service starts
        // and the server keeps state 1, off duty.
        assertEquals("只有进行了资格认证级以上的律师才可上下班并接单！", ShadowToast.getTextOfLatestToast());
        assertEquals("下班中", text(main, R.id.tv_state));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, lawyer("13800000002").getInt("state"));
    }

    @Test
    public void loginChecksInputsAndStoresTheUser() throws Exception {
        StubServer.start().reset();
        // A ten-digit phone keeps sign-in disabled, and the eleven-digit one enables it.
        LoginActivity login = openLogin("1380000000", "123456");
        assertFalse(login.findViewById(R.id.sign_in_button).isEnabled());
        type(login, R.id.phone, "13800000001");
        assertTrue(login.findViewById(R.id.sign_in_button).isEnabled());
        // Each check box clicked once disables sign-in and clicked again restores it, so all three
        // must stay in their starting state for login to be possible.
        for (int box : new int[]{R.id.checkBox0, R.id.checkBox1, R.id.checkBox2}) {
            login.findViewById(box).performClick();
            assertFalse(login.findViewById(R.id.sign_in_button).isEnabled());
            login.findViewById(box).performClick();
        }

        // A wrong password gets the error toast, leaves the screen open and sets no isLogin flag.
        type(login, R.id.password, "654321");
        login.findViewById(R.id.sign_in_button).performClick();
        Support.idle(1000);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(prefs().getBoolean("isLogin", false));

        // The right password stores the phone, rank 2 and a digest of the password, saves the chat
        // user in ChatUserDao, logs the chat manager in as the phone and finishes the screen.
        type(login, R.id.password, "123456");
        login.findViewById(R.id.sign_in_button).performClick();
        Support.idle(1000);
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        assertTrue(prefs().getBoolean("isLogin", false));
        assertEquals("13800000001", prefs().getString("userPhone", null));
        assertEquals(2, prefs().getInt("userRank", 0));
        // The stored password is the Md5.getMd5Value digest, not the typed text.
        assertEquals(Md5.getMd5Value("123456"), prefs().getString("userPwd", null));
        assertEquals("张明", new ChatUserDao(app).getUser("13800000001").getName());
        assertEquals("13800000001", EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void registerInThreeStepsThenGoToCertification() throws Exception {
        StubServer.start().reset();
        String phone = "13900000009";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Support.idle(1000);
        // Step one is reached as a guest would reach it: user center tile, then the register link
        // on login. Each Intent is kept because results are later handed back to the activity that
        // started it.
        Intent toLogin = click(main, R.id.tv_user_center);
        LoginActivity login = Support.open(toLogin);
        Intent toStep1 = click(login, R.id.register);
        RegisterStepOneActivity step1 = Support.open(toStep1);
        Support.idle(1000);
        RecyclerView types = step1.findViewById(R.id.mRecyclerView);
        // The practice-type list holds eight entries.
        assertEquals(8, types.getAdapter().getItemCount());
        type(step1, R.id.phone, phone);
        // Asking for a code makes the stub server record one for this phone; lastCode reads it
        // back, as the user would read the SMS.
        step1.findViewById(R.id.tv_getCode).performClick();
        Support.idle(1000);
        type(step1, R.id.code, StubServer.start().lastCode(phone));
        type(step1, R.id.password, "secret1");
        type(step1, R.id.confirmPassword, "secret1");
        type(step1, R.id.et_firstName, "周");
        type(step1, R.id.et_secondName, "律");
        type(step1, R.id.et_firm, "正义律师事务所");
        type(step1, R.id.et_streetAddress, "人民路1号");
        // The picker's OK sets a result with a non-empty address extra; delivering it to step one
        // by hand makes the area field show that address.
        Intent toPicker = click(step1, R.id.select_area);
        SelectAddressActivity picker = Support.open(toPicker);
        picker.findViewById(R.id.btn_ok).performClick();
        String address = shadowOf(picker).getResultIntent().getStringExtra("address");
        assertFalse(address.isEmpty());
        shadowOf(step1).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(address, text(step1, R.id.select_area));
        // With every text field filled, the next button stays disabled until a practice type is
        // picked.
        assertFalse(step1.findViewById(R.id.save_and_next).isEnabled());
        // The third type is picked; the server later stores it as the lawyer's field.
        types.getChildAt(2).findViewById(R.id.tv_name).performClick();
        Intent toStep2 = click(step1, R.id.save_and_next);

        RegisterStepTwoActivity step2 = Support.open(toStep2);
        type(step2, R.id.et_email, "zhou@example.com");
        Intent toStep3 = click(step2, R.id.save_and_next);
        RegisterStepThreeActivity step3 = Support.open(toStep3);
        step3.findViewById(R.id.tv_commissionCharge).performClick();
        AlertDialog fees = ShadowAlertDialog.getLatestAlertDialog();
        // Fee dialog item 2 is the charge the server later stores as 30000.
        fees.getListView().performItemClick(null, 2, 0);
        step3.findViewById(R.id.rb_agree).performClick();
        type(step3, R.id.et_content, "专注合同纠纷");
        // Register sends all three steps' data. The new entry joins the two name parts, appends
        // the street to the picked area, and keeps the field, mailbox, fee and intro.
        step3.findViewById(R.id.register).performClick();
        Support.idle(1000);
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
        JSONObject made = lawyer(phone);
        assertEquals("周律", made.getString("lawyerName"));
        assertEquals(address + "人民路1号", made.getString("professionAddress"));
        assertEquals("合同纠纷", made.getString("beGoodAtCannelName"));
        assertEquals("zhou@example.com", made.getString("mailbox"));
        assertEquals("30000", made.getString("chargingSandard"));
        assertEquals("0", made.getString("isTrraceOrder"));
        assertEquals("专注合同纠纷", made.getString("intro"));

        // Step three finishes with RESULT_OK; handing RESULT_OK back up through step two, step one
        // and login makes each finish in turn. By then the new phone is stored and logged in to
        // chat.
        assertEquals(Activity.RESULT_OK, shadowOf(step3).getResultCode());
        shadowOf(step2).receiveResult(toStep3, Activity.RESULT_OK, null);
        shadowOf(step1).receiveResult(toStep2, Activity.RESULT_OK, null);
        shadowOf(login).receiveResult(toStep1, Activity.RESULT_OK, null);
        assertTrue(step2.isFinishing() && step1.isFinishing() && login.isFinishing());
        assertEquals(phone, prefs().getString("userPhone", null));
        assertEquals(phone, EMChatManager.getInstance().getCurrentUser());
        // Main gets login's result code and answers by starting RegisterSuccessActivity.
        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        Intent toSuccess = shadowOf(main).getNextStartedActivity();
        RegisterSuccessActivity success = Support.open(toSuccess);
        // Share opens a chooser around a text Intent whose text ends in the download path.
        Intent share = click(success, R.id.tv_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("web/lawyer/todown"));
        // Going to certification sets a result that main answers by opening
        // PersonalCertificationActivity.
        success.findViewById(R.id.tv_go_qualification_certification).performClick();
        shadowOf(main).receiveResult(toSuccess, shadowOf(success).getResultCode(), null);
        assertEquals(PersonalCertificationActivity.class.getName(), target(shadowOf(main).getNextStartedActivity()));

        // A second success screen is built from the same Intent; going home finishes it with
        // RESULT_CANCELED.
        RegisterSuccessActivity again = Support.open(toSuccess);
        again.findViewById(R.id.tv_go_home).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void forgotPasswordSetsANewPasswordAndLogsIn() throws Exception {
        StubServer.start().reset();
        // A different lawyer is logged in beforehand, so the reset's own login has to replace the
        // stored user.
        Support.login("13800000003");
        String phone = "13800000002";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent toForget = click(login, R.id.forget_password);
        ForgetPasswordActivity forget = Support.open(toForget);
        type(forget, R.id.phone, phone);
        forget.findViewById(R.id.tv_getCode).performClick();
        Support.idle(1000);
        // the code reaches the phone by SMS only; the user types it
        assertEquals("", text(forget, R.id.code));
        type(forget, R.id.code, StubServer.start().lastCode(phone));
        // Five matching characters keep OK disabled, as does a mismatch; six matching characters
        // enable it.
        type(forget, R.id.password, "abc12");
        type(forget, R.id.confirmPassword, "abc12");
        assertFalse(forget.findViewById(R.id.btn_ok).isEnabled());
        type(forget, R.id.confirmPassword, "abc123");
        assertFalse(forget.findViewById(R.id.btn_ok).isEnabled());
        type(forget, R.id.password, "abc123");
        assertTrue(forget.findViewById(R.id.btn_ok).isEnabled());
        // the short-password error goes once the password is long enough and matches
        assertNull(((TextInputLayout) forget.findViewById(R.id.textPasswordLayout)).getError());
        forget.findViewById(R.id.btn_ok).performClick();
        Support.idle(1000);
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
        // The server stores the new password's digest, not the typed text; the reset also stores
        // the login in preferences.
        assertEquals(Md5.getMd5Value("abc123"), lawyer(phone).getString("password"));
        assertTrue(forget.isFinishing());
        assertTrue(prefs().getBoolean("isLogin", false));
        assertEquals(phone, prefs().getString("userPhone", null));

        // Handing the reset screen's result to login makes login finish too, and chat is now
        // logged in as the reset phone.
        shadowOf(login).receiveResult(toForget, shadowOf(forget).getResultCode(), null);
        assertTrue(login.isFinishing());
        assertEquals(phone, EMChatManager.getInstance().getCurrentUser());

        // the rank-1 lawyer, not the rank-3 one who used the phone before, is kept off duty
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Support.idle(1000);
        main.findViewById(R.id.tv_work_state).performClick();
        Support.idle(500);
        assertEquals("只有进行了资格认证级以上的律师才可上下班并接单！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codesAreRefusedWhereTheServerSaysSo() throws Exception {
        StubServer.start().reset();
        String phone = "13800000001";
        // Step one refuses a code for an already registered phone with a toast, and the server
        // records no code.
        RegisterStepOneActivity step1 = Robolectric.buildActivity(RegisterStepOneActivity.class).setup().get();
        type(step1, R.id.phone, phone);
        step1.findViewById(R.id.tv_getCode).performClick();
        Support.idle(1000);
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.start().lastCode(phone));

        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // The reset screen's code button stays disabled for a ten-digit phone.
        type(forget, R.id.phone, "1380000000");
        assertFalse(forget.findViewById(R.id.tv_getCode).isEnabled());
        type(forget, R.id.phone, phone);
        forget.findViewById(R.id.tv_getCode).performClick();
        Support.idle(1000);
        // Prefixing x to the real code makes it wrong. The server answers with the wrong-code
        // toast, the stored password keeps the digest of 123456 that the login test signs in with,
        // and nothing is logged in.
        type(forget, R.id.code, "x" + StubServer.start().lastCode(phone));
        type(forget, R.id.password, "abc123");
        type(forget, R.id.confirmPassword, "abc123");
        forget.findViewById(R.id.btn_ok).performClick();
        Support.idle(1000);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(Md5.getMd5Value("123456"), lawyer(phone).getString("password"));
        assertFalse(forget.isFinishing());
        assertFalse(prefs().getBoolean("isLogin", false));
    }
}
