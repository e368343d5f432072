/*
 * Robolectric tests that drive the lawyer app's account-side screens through clicks and check the
 * text they show, the intents they start and what the stub server records. A flow crosses several
 * screens: activities are built with Robolectric or opened from the intent the previous screen
 * started, mostly through follow and Support. A stub server is reset before each test; some tests
 * log in first and afterwards read the server's JSON state. A fake contacts provider with two
 * fixed rows backs the invite flow.
 */
package com.dralalia.quickanswerlawyer;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dralalia.quickanswerlawyer.ui.LoginActivity;
import com.dralalia.quickanswerlawyer.ui.MainActivity;
import com.dralalia.quickanswerlawyer.ui.PayActivity;
import com.dralalia.quickanswerlawyer.ui.RegisterStepOneActivity;
import com.dralalia.quickanswerlawyer.ui.RegisterSuccessActivity;
import com.dralalia.quickanswerlawyer.ui.qualificationCertification.PersonalCertificationActivity;
import com.dralalia.quickanswerlawyer.ui.userCenter.UserCenterActivity;


import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.dralalia.quickanswerlawyer.Support.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs on the JVM under Robolectric, so activities, toasts and started intents are simulated and
 * inspected through shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountToolsTest {

    /** The phone's contacts, as the system's contacts provider answers a phone-number query. */
    public static class ContactsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes whatever columns the caller projects, but each row supplies a name
            // then a number, so the query must project exactly two columns in that order or addRow
            // throws IllegalArgumentException.
            MatrixCursor c = new MatrixCursor(projection);
            // Row order matters: the invite test expects the second row at list position 1.
            c.addRow(new Object[]{"张三", "13911112222"});
            c.addRow(new Object[]{"李四", "13933334444"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations answer with null or 0 and change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Every test starts from a reset stub server; counts such as exactly one stored feedback
        // rely on it.
        StubServer.start().reset();
    }

    /** Clicks a view and opens the activity it starts. */
    private static <T extends Activity> T follow(Activity from, int id) throws Exception {
        // getNextStartedActivity hands back the intent the click started, or null if it started
        // none; the 300 ms idle lets posted work run before the intent is taken.
        from.findViewById(id).performClick();
        Support.idle(300);
        return Support.open(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void feedbackIsSentOnlyWithTextAndStored() throws Exception {
        Support.login("13800000001");
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        Support.idle(500);
        Activity feedback = follow(center, R.id.tv_feedback);
        View submit = feedback.findViewById(R.id.xld_right);
        // Submit stays disabled both when empty and for whitespace-only text, so blank input
        // counts as empty.
        assertFalse(submit.isEnabled());
        ((EditText) feedback.findViewById(R.id.et_content)).setText("   ");
        assertFalse(submit.isEnabled());
        ((EditText) feedback.findViewById(R.id.et_content)).setText(" 希望增加夜间咨询 ");
        assertTrue(submit.isEnabled());
        submit.performClick();
        // The screen closes only after its submission completes, so the test waits on isFinishing
        // before asserting.
        Support.until(feedback::isFinishing);

        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        // The stored entry carries the logged-in phone and the content with its surrounding spaces
        // removed.
        JSONArray stored = StubServer.start().state().getJSONArray("feedbacks");
        assertEquals(1, stored.length());
        assertEquals("13800000001", stored.getJSONObject(0).getString("phone"));
        assertEquals("希望增加夜间咨询", stored.getJSONObject(0).getString("content"));
    }

    @Test
    public void pickedAddressReachesTheRegisterForm() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterStepOneActivity form = follow(login, R.id.register);
        form.findViewById(R.id.select_area).performClick();
        // The same pick intent is later passed to receiveResult, so the form treats the picker's
        // answer as the reply to its own request.
        Intent pick = shadowOf(form).getNextStartedActivity();
        Activity picker = Support.open(pick);
        WheelView province = picker.findViewById(R.id.id_province);
        WheelView city = picker.findViewById(R.id.id_city);
        WheelView district = picker.findViewById(R.id.id_district);
        // The wheel positions are set directly; the assertions below expect a province of 广东省 and
        // a joined address that starts with it and is longer than six characters.
        province.setCurrentItem(18);
        city.setCurrentItem(2);
        district.setCurrentItem(1);
        picker.findViewById(R.id.btn_ok).performClick();

        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("广东省", ((com.dralalia.quickanswerlawyer.bean.Address) result.getSerializableExtra("province")).getName());
        String address = result.getStringExtra("address");
        assertTrue(address, address.startsWith("广东省") && address.length() > 6);
        // receiveResult delivers the picker's result to the form, which must copy the address text
        // into select_area.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals(address, text(form, R.id.select_area));

        // Moving only the province wheel back to 0 and confirming again checks that the address is
        // rebuilt for the new province and starts with 北京市东城区.
        province.setCurrentItem(0);
        picker.findViewById(R.id.btn_ok).performClick();
        assertTrue(shadowOf(picker).getResultIntent().getStringExtra("address").startsWith("北京市东城区"));
    }

    @Test
    public void inviteSendsTheTextBySmsToTheTappedContact() throws Exception {
        // The fake provider is registered under the contacts authority and READ_CONTACTS is
        // granted, so the contact screen can query without a permission prompt.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity contacts = follow(main, R.id.tv_invite);
        Support.idle(300);
        // The list is taken as the container's first child, so a layout change there breaks this
        // lookup.
        RecyclerView list = (RecyclerView) ((ViewGroup) contacts.findViewById(R.id.container)).getChildAt(0);
        assertEquals(2, list.getAdapter().getItemCount());
        // getChildAt(1) is the second laid-out row, the provider's second contact.
        View row = list.getChildAt(1);
        assertEquals("李四", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        row.performClick();

        Intent sms = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The smsto URI must carry the tapped contact's number, and the body must be the app's
        // invite string resource.
        assertEquals(Uri.parse("smsto:13933334444"), sms.getData());
        assertEquals(contacts.getString(R.string.string_sms_invite_lawyer), sms.getStringExtra("sms_body"));
    }

    @Test
    public void loginLinksOpenAgreementPolicyAndDownloadPage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // links and urls are parallel arrays: each link must open a page whose web view last
        // loaded the URL at the same index.
        int[] links = {R.id.tv_service_agreement, R.id.tv_PrivacyPolicy, R.id.downApp};
        String[] urls = {"file:///android_asset/fuwuxieyi.html", "file:///android_asset/yinsizhengce.html",
                "http://www.app.example/web/lawyer/todown"};
        for (int i = 0; i < links.length; i++) {
            Activity page = follow(login, links[i]);
            WebView web = page.findViewById(R.id.webView);
            assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void registerSuccessSharesTextAndLinkThroughTheChooser() throws Exception {
        RegisterSuccessActivity done = Support.open(new Intent(RuntimeEnvironment.getApplication(), RegisterSuccessActivity.class));
        done.findViewById(R.id.tv_share).performClick();

        Intent chooser = shadowOf(done).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, so it is unwrapped before
        // checking the action and text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(done.getString(R.string.share_content)));
        // The shared text must contain both the share_content string and the download link.
        assertTrue(text, text.contains("http://www.lawyer-app.example/web/lawyer/todown"));
    }

    @Test
    public void certificationFeeNeedsAMethodAndStaysUnpaid() throws Exception {
        Support.login("13800000001");
        PersonalCertificationActivity cert = Robolectric.buildActivity(PersonalCertificationActivity.class).setup().get();
        // Waits until the professional option is selected before tapping the action.
        Support.until(() -> cert.findViewById(R.id.rb_professional_auth).isSelected());
        cert.findViewById(R.id.tv_action).performClick();
        Support.until(() -> shadowOf(cert).peekNextStartedActivity() != null);
        Intent open = shadowOf(cert).getNextStartedActivity();
        PayActivity pay = Support.open(open);
        // The trade id in the pay intent keys the server's trades; that trade's money must appear
        // in the amount text, which has a full-width space before 元.
        String trade = open.getStringExtra("id");
        JSONObject t = StubServer.start().state().getJSONObject("trades").getJSONObject(trade);
        assertEquals("需支付金额：" + t.getString("money") + "　元", text(pay, R.id.tv_money));

        // Validation runs in order: no method chosen, then for each method a toast that its app is
        // missing, since the simulated package manager has neither app.
        pay.findViewById(R.id.tv_action).performClick();
        assertEquals("请选择支付方式！", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.rb_weChatPay).performClick();
        pay.findViewById(R.id.tv_action).performClick();
        assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.rb_aliPay).performClick();
        pay.findViewById(R.id.tv_action).performClick();
        assertEquals("请安装支付宝！", ShadowToast.getTextOfLatestToast());

        // Installing a package info under the second method's package name makes that app seem
        // present, so the pay attempt goes ahead.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(pay.getPackageManager()).installPackage(alipay);
        pay.findViewById(R.id.tv_action).performClick();
        // The payment result arrives later, so the test waits until the last toast is no longer
        // the missing-app warning.
        Support.until(() -> !"请安装支付宝！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // After 支付失败 the pay screen stays open and the trade stays unpaid.
        assertFalse(pay.isFinishing());
        assertFalse(t.getBoolean("paid"));
    }
}
