/*
 * Robolectric tests that drive the lawyer app's schedule, user-center, account, withdrawal and
 * system-message screens by clicking real views. They then check both the UI and the JSON state
 * held by StubServer. Each test first resets that state. Then home() logs in and opens
 * MainActivity, and tap() follows each click to the activity it starts. rows() and row() read
 * RecyclerView rows, pick() answers the photo picker with a generated PNG, and find() looks up the
 * stub's stored records, so a test can check what a screen actually sent.
 */
package com.dralalia.quickanswerlawyer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dralalia.quickanswerlawyer.ui.FeedBackActivity;
import com.dralalia.quickanswerlawyer.ui.MainActivity;
import com.dralalia.quickanswerlawyer.ui.WebViewActivity;
import com.dralalia.quickanswerlawyer.ui.cooperativeCase.CooperativeCaseActivity;
import com.dralalia.quickanswerlawyer.ui.lawyerCard.LawyerCardActivity;
import com.dralalia.quickanswerlawyer.ui.order.MyOrdersListActivity;
import com.dralalia.quickanswerlawyer.ui.qualificationCertification.ProfessionalAuthActivity;
import com.dralalia.quickanswerlawyer.ui.schedule.AddScheduleActivity;
import com.dralalia.quickanswerlawyer.ui.schedule.ScheduleDetailActivity;
import com.dralalia.quickanswerlawyer.ui.schedule.ScheduleManageActivity;
import com.dralalia.quickanswerlawyer.ui.userCenter.AboutUsActivity;
import com.dralalia.quickanswerlawyer.ui.userCenter.MyAccountActivity;
import com.dralalia.quickanswerlawyer.ui.userCenter.SystemMessageActivity;
import com.dralalia.quickanswerlawyer.ui.userCenter.SystemMessageDetailActivity;
import com.dralalia.quickanswerlawyer.ui.userCenter.UserCenterActivity;
import com.dralalia.quickanswerlawyer.ui.userCenter.WithdrawCashActivity;
import com.dralalia.xldutils.activitys.SelectPhotoDialog;
import com.dralalia.xldutils.activitys.VerticalLinearRecyclerViewActivity;
import com.easemob.chat.EMChatManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import stubserver.StubServer;

import static com.dralalia.quickanswerlawyer.Support.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 2000dp-tall screen qualifier lets the layout managers lay out every row at once, which
 * rows() depends on because it only sees rows that have a view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ScheduleUserCenterTest {

    /**
     * The login account shared by every test; find() matches it against the phone field of the
     * lawyers and withdrawals records.
     */
    private static final String ME = "13800000001";

    /**
     * Logs in before building MainActivity so the home screen starts in the logged-in state, then
     * idles so its first loads can settle.
     */
    private MainActivity home() {
        Support.login(ME);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Support.idle(500);
        return main;
    }

    /** Clicks a view and opens the screen it starts. */
    private <T extends Activity> T tap(Activity a, View v) throws Exception {
        // The click must come first: getNextStartedActivity then takes the intent that this click
        // started, and Support.open turns it into a running activity of the caller's expected
        // type.
        v.performClick();
        T next = Support.open(shadowOf(a).getNextStartedActivity());
        Support.idle(1000);
        return next;
    }

    private <T extends Activity> T tap(Activity a, int id) throws Exception {
        return tap(a, a.findViewById(id));
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Lists only the positions whose view the layout manager has actually laid out, so the result
     * can be shorter than the adapter's item count.
     */
    private static List<View> rows(Activity a, int listId) {
        RecyclerView rv = a.findViewById(listId);
        List<View> l = new ArrayList<>();
        // Positions come from the adapter, but views from the layout manager; a position with no
        // view is skipped, not returned as null.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = rv.getLayoutManager().findViewByPosition(i);
            if (v != null) {
                l.add(v);
            }
        }
        return l;
    }

    /** Feeds the photo picker a small image file the test writes. */
    private void pick(Activity a, View addTile) throws Exception {
        // The add tile starts the picker for a result; the test checks that the picker is
        // SelectPhotoDialog and then returns a result itself, instead of running the picker.
        addTile.performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SelectPhotoDialog.class.getName(), r.intent.getComponent().getClassName());
        File f = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 40x30 bitmap gives the picked photo a width of 40 that showsPhoto() can recognise;
            // PNG at quality 100 keeps that width unchanged.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns RESULT_OK with the file under the "path" extra, as the screen under test reads
        // it from the picker's result.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("path", f.getPath()));
        Support.idle(200);
    }

    /** The row of the schedule list that shows the address. */
    private static View row(Activity a, String address) {
        // Returns the first laid-out row whose tv_address text equals the given address, or null
        // when none does.
        for (View v : rows(a, R.id.xld_recycler)) {
            if (address.equals(text(v, R.id.tv_address))) {
                return v;
            }
        }
        return null;
    }

    /** Picks a date (month from 0) and a time through the two pickers the views open. */
    private static void pickDateTime(Activity a, int dayView, int timeView, int year, int month, int day, int hour, int minute) {
        // Each view click is expected to open its own picker; getLatestDialog returns that dialog.
        // For example, (2026, 5, 8) is month index 5, which shows as June.
        a.findViewById(dayView).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        confirm(date);
        a.findViewById(timeView).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        confirm(time);
    }

    private static void confirm(Dialog dialog) {
        // android.R.id.button1 is the positive button of the platform dialogs, so this accepts the
        // picked value or the confirmation.
        dialog.findViewById(android.R.id.button1).performClick();
        Support.idle(1000);
    }

    /** Waits for a thumbnail to show the 40x30 photo that pick() feeds. */
    private static void showsPhoto(View tile) {
        // The wait ends only when the thumbnail holds a BitmapDrawable 40 pixels wide; the
        // assertion after it fails the test if the wait ended without that.
        ImageView image = tile.findViewById(R.id.image);
        Support.until(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 40);
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    /**
     * Scans the named array in the stub's state and returns the first record whose field matches,
     * or null if no record does. Tests that fetch a record early read it again later, so they rely
     * on the stub updating stored records in place.
     */
    private static JSONObject find(String key, String field, String value) throws Exception {
        JSONArray a = StubServer.start().state().getJSONArray(key);
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).optString(field).equals(value)) {
                return a.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void addScheduleFromHomeTileIsSavedAndListed() throws Exception {
        StubServer.start().reset();
        MainActivity main = home();
        AddScheduleActivity add = tap(main, R.id.fl_add_schedule);
        // Saving before a date is picked must stop at the empty-date toast.
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("日程到期日期不能为空！", ShadowToast.getTextOfLatestToast());

        // Month index 5 becomes 06 on screen: (2026, 5, 8, 14, 30) shows "2026年06月08日" and
        // "14时30分".
        pickDateTime(add, R.id.tv_day, R.id.tv_time, 2026, 5, 8, 14, 30);
        assertEquals("2026年06月08日", text(add.getWindow().getDecorView(), R.id.tv_day));
        assertEquals("14时30分", text(add.getWindow().getDecorView(), R.id.tv_time));
        // Choosing the meeting radio button is what later appears as proceeding "会见" on the stored
        // schedule.
        add.findViewById(R.id.rb_meet).performClick();
        type(add, R.id.et_address, "上海市第一看守所");
        type(add, R.id.et_remarks, "会见当事人");
        // The last tile is always the add tile, so each pass adds one photo ahead of it. Three
        // picks give 3 photos plus the add tile, which is the 4 items checked next.
        for (int i = 0; i < 3; i++) {
            List<View> tiles = rows(add, R.id.mRecyclerView);
            pick(add, tiles.get(tiles.size() - 1).findViewById(R.id.image));
        }
        assertEquals(4, ((RecyclerView) add.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount());
        showsPhoto(rows(add, R.id.mRecyclerView).get(0));
        add.findViewById(R.id.btn_save).performClick();
        Support.idle(1500);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());

        JSONObject s = find("schedules", "address", "上海市第一看守所");
        assertEquals("会见", s.getString("proceeding"));
        assertEquals("会见当事人", s.getString("remark"));
        assertEquals(3, s.getJSONArray("pictures").length());
        // Comparing whole minutes (millis / 60000) ignores any seconds or millis the pickers leave
        // in the stored dateDue.
        assertEquals(new GregorianCalendar(2026, 5, 8, 14, 30).getTimeInMillis() / 60000, s.getLong("dateDue") / 60000);

        // MainActivity is still the screen that starts the manage list, so tap reads the next
        // intent from it.
        ScheduleManageActivity manage = tap(main, R.id.fl_manage_schedule);
        List<View> list = rows(manage, R.id.xld_recycler);
        // In the list's default order the new schedule is expected at the second-to-last laid-out
        // row.
        View last = list.get(list.size() - 2);
        assertEquals("上海市第一看守所", text(last, R.id.tv_address));
        assertEquals("2026-06-08 14:30", text(last, R.id.tv_time));
    }

    @Test
    public void manageSchedulesFiltersSortsDeletesAndOpensDetail() throws Exception {
        StubServer.start().reset();
        ScheduleManageActivity manage = tap(home(), R.id.fl_manage_schedule);
        List<View> rows = rows(manage, R.id.xld_recycler);
        // The reset stub holds five schedules, and the tall screen lays out all five.
        assertEquals(5, rows.size());
        assertEquals("办事", text(rows.get(0), R.id.tv_type));
        assertEquals("2025-03-05 14:00", text(rows.get(0), R.id.tv_time));
        // The time-sort toggle must change the first row from the "办事" entry to the "其他" one.
        manage.findViewById(R.id.tv_timeSort).performClick();
        Support.idle(1000);
        assertEquals("其他", text(rows(manage, R.id.xld_recycler).get(0), R.id.tv_type));

        manage.findViewById(R.id.tv_type).performClick();
        // The type filter opens a popup window whose content is a ListView of 5 choices. Index 1
        // filters to "开庭", which leaves 2 rows and puts the choice on the header's tv_type.
        ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(5, types.getCount());
        types.performItemClick(null, 1, 0);
        Support.idle(1000);
        rows = rows(manage, R.id.xld_recycler);
        assertEquals(2, rows.size());
        assertEquals("北京市朝阳区人民法院", text(rows.get(0), R.id.tv_address));
        assertEquals("开庭", text(manage.getWindow().getDecorView(), R.id.tv_type));

        // The list passes the stored addDateMillis as the "id" extra when it opens a schedule's
        // detail screen.
        String id = find("schedules", "address", "北京市朝阳区人民法院").getString("addDateMillis");
        rows.get(0).performClick();
        Intent detail = shadowOf(manage).getNextStartedActivity();
        assertEquals(ScheduleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("id"));

        rows.get(0).findViewById(R.id.tv_delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确认删除该日程？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // After confirming, the row and the stored record are both gone: the list drops to 1 row
        // and the stub goes from 5 schedules to 4.
        confirm(ask);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(manage, R.id.xld_recycler).size());
        assertNull(find("schedules", "address", "北京市朝阳区人民法院"));
        assertEquals(4, StubServer.start().state().getJSONArray("schedules").length());
    }

    @Test
    public void scheduleDetailChangesTimeContentAndPhotos() throws Exception {
        StubServer.start().reset();
        // Fetched before the edit; the assertions after saving read this same object.
        JSONObject s = find("schedules", "address", "北京市朝阳区人民法院");
        ScheduleManageActivity manage = tap(home(), R.id.fl_manage_schedule);
        ScheduleDetailActivity d = tap(manage, row(manage, "北京市朝阳区人民法院"));
        View root = d.getWindow().getDecorView();
        assertEquals("2025年03月10日09时30分", text(root, R.id.tv_time));
        assertEquals("带齐证据原件", text(root, R.id.et_remarks));
        assertEquals("开庭", text(root, R.id.tv_type));
        // Three items means two photos plus the trailing add tile, as in the add test where three
        // photos gave four items.
        assertEquals(3, ((RecyclerView) d.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount());

        // The first press on the right title button switches to edit mode, which exposes the date
        // and time pickers and the tile close buttons.
        d.findViewById(R.id.xld_right).performClick();
        // (2025, 3, 1) is month index 3, so the screen later shows "2025年04月01日16时00分".
        pickDateTime(d, R.id.tv_select_day, R.id.tv_select_time, 2025, 3, 1, 16, 0);
        type(d, R.id.et_remarks, "改期开庭");
        d.findViewById(R.id.tv_type).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 0);
        // Item 2 of the type dialog is "会见".
        assertEquals("会见", text(root, R.id.tv_type));
        List<View> tiles = rows(d, R.id.mRecyclerView);
        // Closing the first photo leaves the kept original at position 0, so the newly picked
        // photo shows at position 1.
        tiles.get(0).findViewById(R.id.close).performClick();
        Support.idle(200);
        tiles = rows(d, R.id.mRecyclerView);
        pick(d, tiles.get(tiles.size() - 1).findViewById(R.id.image));
        showsPhoto(rows(d, R.id.mRecyclerView).get(1));
        // While editing, the right button reads "保存"; after a successful save it goes back to
        // "修改".
        assertEquals("保存", text(root, R.id.xld_right));
        d.findViewById(R.id.xld_right).performClick();
        Support.idle(1500);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("修改", text(root, R.id.xld_right));
        assertEquals("2025年04月01日16时00分", text(root, R.id.tv_time));
        // back on the list, the row shows the edit without a pull
        d.finish();
        // Hands the detail's result code back to the list as if the user returned; the row must
        // then show the new type and time without a reload.
        shadowOf(manage).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), null);
        Support.idle(1000);
        View edited = row(manage, "北京市朝阳区人民法院");
        assertEquals("会见", text(edited, R.id.tv_type));
        assertEquals("2025-04-01 16:00", text(edited, R.id.tv_time));

        assertEquals("改期开庭", s.getString("remark"));
        assertEquals("会见", s.getString("proceeding"));
        // Exact millis here, not minutes: 16:00 chosen through the picker must be stored with no
        // stray seconds.
        assertEquals(new GregorianCalendar(2025, 3, 1, 16, 0).getTimeInMillis(), s.getLong("dateDue"));
        JSONArray pics = s.getJSONArray("pictures");
        assertEquals(2, pics.length());
        // Two pictures remain, one kept and one new, and the kept original comes first under id
        // "2".
        assertEquals("2", pics.getJSONObject(0).getString("id"));

        // saving again after a glance at the time keeps the full hour and sends no photo twice
        d.findViewById(R.id.xld_right).performClick();
        // Opening the time picker and cancelling it must not change the stored time. Saving again
        // must also not upload the existing photos a second time, so dateDue is still exactly
        // 16:00 and the count stays at 2.
        d.findViewById(R.id.tv_select_time).performClick();
        ShadowDialog.getLatestDialog().cancel();
        d.findViewById(R.id.xld_right).performClick();
        Support.idle(1500);
        assertEquals(new GregorianCalendar(2025, 3, 1, 16, 0).getTimeInMillis(), s.getLong("dateDue"));
        assertEquals(2, s.getJSONArray("pictures").length());
    }

    @Test
    public void userCenterShowsProfileOpensItemsSharesChecksVersionAndLogsOut() throws Exception {
        StubServer.start().reset();
        // Setting state 0 and rank 3 on the stored lawyer before the user center loads lets the
        // test see the rank copied into preferences and state changed by the logout.
        JSONObject me = find("lawyers", "phone", ME).put("state", 0).put("rank", 3);
        UserCenterActivity uc = tap(home(), R.id.tv_user_center);
        View root = uc.getWindow().getDecorView();
        assertEquals("张明", text(root, R.id.tv_name));
        assertEquals("擅长领域：婚姻家庭,合同纠纷", text(root, R.id.tv_good_at));
        assertEquals(4.5f, ((RatingBar) uc.findViewById(R.id.rb_score)).getRating(), 0.01);
        assertTrue(text(root, R.id.tv_version).matches("当前版本：v\\S+"));
        SharedPreferences prefs = uc.getSharedPreferences("quick_lawyers", Context.MODE_PRIVATE);
        // The screen stores the loaded rank under userRank in the quick_lawyers preferences.
        assertEquals(3, prefs.getInt("userRank", 0));

        // The two arrays are parallel: item i must open the screen at index i, so their orders
        // must match.
        int[] items = {R.id.rl_user_info, R.id.ll_level, R.id.tv_my_orders, R.id.tv_my_account, R.id.tv_system_msg,
                R.id.tv_cooperative_case, R.id.tv_about_us, R.id.tv_recommend_download, R.id.tv_feedback};
        Class<?>[] screens = {LawyerCardActivity.class, ProfessionalAuthActivity.class, MyOrdersListActivity.class,
                MyAccountActivity.class, SystemMessageActivity.class, CooperativeCaseActivity.class, AboutUsActivity.class,
                WebViewActivity.class, FeedBackActivity.class};
        for (int i = 0; i < items.length; i++) {
            // uc stays the starting activity, so each tap takes the one intent started by its own
            // click.
            Activity screen = tap(uc, items[i]);
            assertEquals(screens[i], screen.getClass());
            if (screen instanceof AboutUsActivity) {
                assertEquals("关于快答", text(screen.getWindow().getDecorView(), R.id.xld_title));
            }
        }

        uc.findViewById(R.id.tv_share).performClick();
        // Sharing starts a chooser, and the ACTION_SEND intent it wraps is carried in
        // EXTRA_INTENT.
        Intent send = shadowOf(uc).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.app-server.example/web/lawyer/todown"));
        uc.findViewById(R.id.tv_service).performClick();
        Intent dial = shadowOf(uc).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        uc.findViewById(R.id.ll_version).performClick();
        // The check shows a "checking" toast at once and the result toast only after the wait.
        assertEquals("正在检查版本...", ShadowToast.getTextOfLatestToast());
        Support.idle(200);
        assertEquals("已是最新版本！", ShadowToast.getTextOfLatestToast());

        // The chat login is checked before logout so that its being cleared afterwards shows the
        // logout caused it.
        assertEquals(ME, EMChatManager.getInstance().getCurrentUser());
        uc.findViewById(R.id.tv_logout).performClick();
        Support.idle(1000);
        assertTrue(uc.isFinishing());
        assertEquals("已下班", ShadowToast.getTextOfLatestToast());
        // Logging out sets the stored lawyer's state from 0 to 1 and clears the login flag, the
        // saved phone and the chat user.
        assertEquals(1, me.getInt("state"));
        assertFalse(prefs.getBoolean("isLogin", false));
        assertNull(prefs.getString("userPhone", null));
        assertNull(EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void myAccountShowsBalanceAndWithdrawLowersIt() throws Exception {
        StubServer.start().reset();
        UserCenterActivity uc = tap(home(), R.id.tv_user_center);
        MyAccountActivity account = tap(uc, R.id.tv_my_account);
        assertEquals("1250.5", text(account.getWindow().getDecorView(), R.id.tv_balance));
        WithdrawCashActivity w = tap(account, R.id.tv_action);
        // 2000 is more than the balance of 1250.5, so the request is refused on the device and no
        // withdrawal is recorded.
        type(w, R.id.et_money, "2000");
        type(w, R.id.et_name, "张明");
        type(w, R.id.et_bankCard_id, "6222020200112233445");
        w.findViewById(R.id.btn_action).performClick();
        Support.idle(500);
        assertEquals("提现金额不能大于余额！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, StubServer.start().state().getJSONArray("withdrawals").length());

        // 250.5 passes; after the result comes back, 1250.5 - 250.5 shows as "1000.0".
        type(w, R.id.et_money, "250.5");
        w.findViewById(R.id.btn_action).performClick();
        Support.idle(1000);
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(w.isFinishing());
        // The stored withdrawal carries the card number that was typed.
        assertEquals("6222020200112233445", find("withdrawals", "phone", ME).getString("bankCardNumber"));
        // back on the account screen, the balance is the new one without a reopen
        shadowOf(account).receiveResult(w.getIntent(), shadowOf(w).getResultCode(), null);
        Support.idle(1000);
        assertEquals("1000.0", text(account.getWindow().getDecorView(), R.id.tv_balance));
    }

    @Test
    public void withdrawRefusesMissingOrWrongInputAndSendsNothing() throws Exception {
        StubServer.start().reset();
        Support.login(ME);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawCashActivity.class);
        // The same Intent is reused, and the second putExtra replaces the balance extra.
        WithdrawCashActivity w = Support.open(intent.putExtra("balance", 0.0));
        type(w, R.id.et_money, "10");
        w.findViewById(R.id.btn_action).performClick();
        // A zero balance is refused before the amount is even looked at.
        assertEquals("当前余额小于等于零，不能提现！", ShadowToast.getTextOfLatestToast());
        w = Support.open(intent.putExtra("balance", 1250.5));
        w.findViewById(R.id.btn_action).performClick();
        assertEquals("提现金额不能为空！", ShadowToast.getTextOfLatestToast());
        // A lone "." is not accepted as a number, so the amount-format check catches it.
        type(w, R.id.et_money, ".");
        w.findViewById(R.id.btn_action).performClick();
        assertEquals("请输入正确的提现金额！", ShadowToast.getTextOfLatestToast());
        type(w, R.id.et_money, "100");
        w.findViewById(R.id.btn_action).performClick();
        assertEquals("持卡人姓名不能为空！", ShadowToast.getTextOfLatestToast());
        type(w, R.id.et_name, "张明");
        w.findViewById(R.id.btn_action).performClick();
        assertEquals("银行卡卡号不能为空！", ShadowToast.getTextOfLatestToast());
        // A card number of 123 gets past every local check, yet after the wait it is still
        // refused. The screen stays open, and both the withdrawals and the stored balance are
        // unchanged.
        type(w, R.id.et_bankCard_id, "123");
        w.findViewById(R.id.btn_action).performClick();
        Support.idle(1000);
        assertEquals("请填写正确的持卡人和银行卡号", ShadowToast.getTextOfLatestToast());
        assertFalse(w.isFinishing());
        assertEquals(0, StubServer.start().state().getJSONArray("withdrawals").length());
        assertEquals("1250.5", find("lawyers", "phone", ME).getString("allBalance"));
    }

    @Test
    public void systemMessagesListDeleteAndOpenMarksRead() throws Exception {
        StubServer.start().reset();
        SystemMessageActivity list = tap(tap(home(), R.id.tv_user_center), R.id.tv_system_msg);
        List<View> rows = rows(list, R.id.xld_recycler);
        assertEquals(3, rows.size());
        assertEquals("您有一笔订单待结算，请及时处理。", text(rows.get(0), R.id.tv_content));
        assertEquals("2025-03-01 08:00", text(rows.get(0), R.id.tv_time));
        // The unread marker shows on the first message but not the third.
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.isRead).getVisibility());
        assertEquals(View.GONE, rows.get(2).findViewById(R.id.isRead).getVisibility());

        rows.get(1).findViewById(R.id.tv_delete).performClick();
        Support.idle(1000);
        assertEquals(2, rows(list, R.id.xld_recycler).size());
        // Deleting hides the message in the stub by setting its hidden flag, and the list drops
        // from 3 rows to 2.
        assertTrue(find("news", "id", "2").getBoolean("hidden"));

        // The next updateNewsIsRead call fails, so the first opening still shows the message but
        // does not mark it read; the second opening does.
        StubServer.start().failNext("updateNewsIsRead");
        SystemMessageDetailActivity unmarked = tap(list, rows(list, R.id.xld_recycler).get(0));
        assertEquals("您有一笔订单待结算，请及时处理。", text(unmarked.getWindow().getDecorView(), R.id.tv_content));
        SystemMessageDetailActivity detail = tap(list, rows(list, R.id.xld_recycler).get(0));
        assertEquals("您有一笔订单待结算，请及时处理。", text(detail.getWindow().getDecorView(), R.id.tv_content));
        assertEquals(0, find("news", "id", "1").getInt("isRead"));
        detail.finish();
        // Returning the detail's result to the list hides the first row's unread marker without a
        // reload.
        shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        Support.idle(200);
        assertEquals(View.GONE, rows(list, R.id.xld_recycler).get(0).findViewById(R.id.isRead).getVisibility());

        // a failed load-more asks for the same page again next time
        for (int i = 1; i <= 10; i++) {
            // Copies message 1 through its string form so that each of the ten new records X1 to
            // X10 is independent. With the two messages still visible this makes 12 loadable
            // messages.
            StubServer.start().state().getJSONArray("news").put(new JSONObject(find("news", "id", "1").toString())
                    .put("id", "X" + i).put("publishDate", i));
        }
        // Reopening reloads the list from the first page so that the extra messages can be paged
        // in.
        list = Support.open(list.getIntent());
        Support.idle(1000);
        StubServer.start().failNext("getNews");
        // loadMore is declared on the shared recycler activity base and is not public, so it is
        // called through reflection.
        Method loadMore = VerticalLinearRecyclerViewActivity.class.getDeclaredMethod("loadMore");
        loadMore.setAccessible(true);
        // The first call hits the failure set by failNext("getNews") and adds nothing. The second
        // call must ask for the same page, so the list ends with all 12 messages, none skipped or
        // loaded twice.
        for (int i = 0; i < 2; i++) {
            loadMore.invoke(list);
            Support.idle(1000);
        }
        assertEquals(12, ((RecyclerView) list.findViewById(R.id.xld_recycler)).getAdapter().getItemCount());
    }
}
