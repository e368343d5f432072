/*
 * Robolectric tests cover the law-tools screens: the fee calculators, the consultation board with
 * its question form and detail page, and the lawyer finder with its detail page. Each test starts
 * from a reset stub server and grows or reads back its law section to check what the screens fetch
 * and post. These screens fetch on worker threads. So after each action a test either waits and
 * runs the main looper (settle), or polls with Support.until until a list reaches the expected row
 * count. Lists are counted without their footer row, the load-more view.
 */
package com.dralalia.quickanswerlawyer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralalia.quickanswerlawyer.ui.MainActivity;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.AdvancedCalculatorActivity;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.ConsultDetailActivity;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.ConsultEditActivity;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.ConsultsActivity;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.FindLawyerActivity;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.LawyerDetailActivity;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.ReverseCalculatorActivity;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.StandardCalculatorActivity;
import com.dralalia.quickanswerlawyer.ui.yilongLaw.WebViewActivity;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.dralalia.quickanswerlawyer.Support.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric, whose separate class loaders per sandbox can run the static block more
 * than once in one JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class LawToolsTest {

    static {
        // URLConnection accepts a content handler factory only once per JVM and throws an Error on
        // any later call.
        try {
            // as on Android, URL.getContent() of an image gives its stream (the JVM's image handlers are not there)
            URLConnection.setContentHandlerFactory(mime -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection c) throws IOException {
                    return c.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier sandbox of this JVM
        }
    }

    @Before
    public void setUp() {
        // Several tests append consults or lawyers to the server's state, so each one begins from
        // the seeded state.
        StubServer.start().reset();
    }

    /** Lets a screen's worker finish its fetch, then runs the main looper, where its rows are added. */
    private static void settle() throws InterruptedException {
        // A fixed one-second wait for the off-main-thread fetch, which running the looper alone
        // would not wait for.
        Thread.sleep(1000);
        Support.idle(1000);
    }

    private static JSONObject law() throws Exception {
        // The law section of the stub server's state, holding the consults and lawyers arrays that
        // the board and the finder read.
        return StubServer.start().state().getJSONObject("law");
    }

    /** Clicks a home tile and returns the Intent it starts. */
    private static Intent tile(int id) {
        // A fresh MainActivity per call, so no earlier started Intent is left queued ahead of this
        // tile's.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static String cls(Intent i) {
        return i.getComponent().getClassName();
    }

    /**
     * Types an amount, presses the button and returns what the result field shows. The focused view is
     * the window's own, as a device's getCurrentFocus() gives it (Robolectric's shadow keeps a separate one).
     */
    private static String calc(Activity a, int input, int button, int result, String amount) {
        shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());
        ((TextView) a.findViewById(input)).setText(amount);
        // The result is read straight after the click, so each calculation must complete within
        // the click.
        a.findViewById(button).performClick();
        return text(a, result);
    }

    private static void pickItem(int which) throws InterruptedException {
        // Clicks item which of the latest dialog, then settles so the page for that choice has
        // loaded.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(which);
        settle();
    }

    /**
     * Picks a filter item thirty times, each time as soon as the dialog shows, running the main looper
     * (and so the list's layout) while each page loads, until the list holds that filter's rows.
     */
    private static void pickRepeatedly(Activity a, int button, int which, ListView l, int rows, Runnable after) {
        for (int round = 0; round < 30; round++) {
            // The previous dialog is remembered, so the wait ends only when a new list dialog
            // shows, not last round's dialog and not a ProgressDialog shown while choices load.
            AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
            a.findViewById(button).performClick();
            Support.until(() -> ShadowAlertDialog.getLatestAlertDialog() != last
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
            // until polls; the assert after it fails the round if the count never arrived.
            Support.until(() -> count(l) == rows);
            assertEquals(rows, count(l));
            // after puts the list back, for example by tapping all, so the next round starts from
            // the same state.
            after.run();
        }
    }

    private static int pixel(Drawable d) {
        // The top-left pixel's colour is enough to tell two bitmaps apart; the cast fails for a
        // drawable that is not a BitmapDrawable.
        return ((BitmapDrawable) d).getBitmap().getPixel(0, 0);
    }

    private static int count(ListView l) {
        // The adapter counts the load-more footer as a row: ten data rows plus one footer give 11
        // - 1 = 10.
        return l.getAdapter().getCount() - l.getFooterViewsCount();
    }

    private static Object item(ListView l, int row, String key) {
        // Rows are maps keyed by the server's field names, such as title and real_name.
        return ((java.util.Map<?, ?>) l.getAdapter().getItem(row)).get(key);
    }

    private static String rowText(ListView l, int row, int id) {
        // Builds a fresh row view from the adapter instead of reading an on-screen child, so it
        // works whether or not the list has been laid out.
        return ((TextView) l.getAdapter().getView(row, null, l).findViewById(id)).getText().toString();
    }

    @Test
    public void calculatorMenuOpensEachScreen() throws Exception {
        Intent menuIntent = tile(R.id.fl_legal_cost);
        Activity menu = Support.open(menuIntent);
        ExpandableListView view = menu.findViewById(R.id.calculatorView);
        // Groups are expanded so that their children have the flat positions listed below.
        for (int g = 0; g < 3; g++) {
            view.expandGroup(g);
        }
        // flat rows: group 0, its two children, group 1, its child, group 2, its child
        int[] childRows = {1, 2, 4, 6};
        Class<?>[] screens = {StandardCalculatorActivity.class, ReverseCalculatorActivity.class,
                AdvancedCalculatorActivity.class, WebViewActivity.class};
        // each calculator's input, a button, its result, an amount and what it gives
        Object[][] calculators = {
                {R.id.standard_calculator_input, R.id.standard_calculator_accept_btn, R.id.standard_calculator_result, "150000", 3300.0},
                {R.id.reverse_calculator_input, R.id.reverse_calculator_accept_btn, R.id.reverse_calculator_result, "3300", 150000.0},
                {R.id.advanced_calculator_input, R.id.advanced_calculator_btn, R.id.advanced_calculator_result, "150000", 1100.0}};
        // as on a device, where a screen opens in touch mode and only the layout gives a view focus
        new Instrumentation().setInTouchMode(true);
        // After the loop this holds the fourth Intent, the web page, which is opened after the
        // loop.
        Intent started = null;
        for (int i = 0; i < childRows.length; i++) {
            assertTrue(view.performItemClick(null, childRows[i], 0));
            started = next(menu);
            assertEquals(screens[i].getName(), cls(started));
            // Only the first three children are calculators; the fourth opens the web page.
            if (i < calculators.length) {
                Object[] c = calculators[i];
                Activity calculator = Support.open(started);
                // a button pressed straight away, on the untouched field, then on a lone decimal point
                for (String none : new String[]{"", "."}) {
                    // Clearing toasts keeps a toast from an earlier press from satisfying the
                    // assertion.
                    ShadowToast.reset();
                    calc(calculator, (Integer) c[0], (Integer) c[1], (Integer) c[2], none);
                    assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
                }
                // 150000 gives 3300 on the standard calculator and 1100 on the advanced one's
                // default type, and the reverse calculator maps 3300 back to 150000, each within
                // 0.01.
                String shown = calc(calculator, (Integer) c[0], (Integer) c[1], (Integer) c[2], (String) c[3]);
                assertEquals((Double) c[4], Double.parseDouble(shown), 0.01);
            }
        }
        // The fourth child opens a WebView page, titled for single-item calculation, that loads a
        // bundled asset, and that asset must exist.
        Activity page = Support.open(started);
        assertEquals("单件计算", page.getTitle().toString());
        assertEquals("file:///android_asset/danjianshoufei.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.yilong_webview)).getLastLoadedUrl());
        assertNotNull(RuntimeEnvironment.getApplication().getAssets().open("danjianshoufei.html"));
    }

    @Test
    public void standardCalculatorFeesAtBandBoundaries() throws Exception {
        Activity a = Robolectric.buildActivity(StandardCalculatorActivity.class).setup().get();
        int accept = R.id.standard_calculator_accept_btn, keep = R.id.standard_calculator_baoquan_btn,
                divorce = R.id.standard_calculator_divorce_btn, execute = R.id.standard_calculator_execute_btn;
        // Amounts sit on band edges. Acceptance: 10000 gives the 50 minimum, and 10010 adds 10 ×
        // 2.5% = 0.25 for 50.25. Preservation: 200000 gives 1520, and 896000 adds 696000 × 0.5% =
        // 3480 to reach the 5000 cap, which 2400000 also gives. Execution: 500000 gives 50 +
        // 490000 × 1.5% = 7400.
        Object[][] cases = {
                {accept, "10000", 50.0}, {accept, "10010", 50.25}, {accept, "100000", 2300.0},
                {accept, "150000", 3300.0}, {accept, "200000", 4300.0}, {accept, "500000", 8800.0},
                {accept, "1000000", 13800.0}, {accept, "2000000", 22800.0}, {accept, "5000000", 46800.0},
                {accept, "10000000", 81800.0}, {accept, "20000000", 141800.0}, {accept, "30000000", 191800.0},
                {keep, "1000", 30.0}, {keep, "50000", 520.0}, {keep, "60000", 620.0}, {keep, "100000", 1020.0},
                {keep, "200000", 1520.0}, {keep, "896000", 5000.0}, {keep, "2400000", 5000.0},
                {divorce, "200000", 50.0}, {divorce, "300000", 550.0},
                {execute, "10000", 50.0}, {execute, "500000", 7400.0}, {execute, "5000000", 52400.0},
                {execute, "10000000", 77400.0}, {execute, "20000000", 87400.0}};
        for (Object[] c : cases) {
            String shown = calc(a, R.id.standard_calculator_input, (Integer) c[0], R.id.standard_calculator_result, (String) c[1]);
            // All 26 cases reuse one activity, and the message names the button and amount so a
            // failing case can be found.
            assertEquals(c[0] + " " + c[1], (Double) c[2], Double.parseDouble(shown), 0.001);
        }
    }

    @Test
    public void reverseCalculatorGivesAmountFromFee() {
        Activity a = Robolectric.buildActivity(ReverseCalculatorActivity.class).setup().get();
        int accept = R.id.reverse_calculator_accept_btn, keep = R.id.reverse_calculator_baoquan_btn,
                divorce = R.id.reverse_calculator_divorce_btn, execute = R.id.reverse_calculator_execute_btn;
        // Fees at a band's minimum give a notice about the amount's limit instead of a number,
        // e.g. acceptance fee 50 gives the at-most-10000 notice; other fees invert the standard
        // table, e.g. 3300 gives 150000.
        Object[][] cases = {
                {accept, "50", "诉讼标的<=10000元"}, {accept, "50.25", 10010.0}, {accept, "2300", 100000.0},
                {accept, "3300", 150000.0}, {accept, "8800", 500000.0}, {accept, "141800", 20000000.0},
                {accept, "191800", 30000000.0},
                {keep, "30", "保全标的<=1000元"}, {keep, "520", 50000.0}, {keep, "1020", 100000.0}, {keep, "1520", "200000"},
                {divorce, "50", "财产总额不超过20万元"}, {divorce, "550", "300000"},
                {execute, "50", "执行标的<=10000元"}, {execute, "7400", 500000.0}, {execute, "52400", 5000000.0},
                {execute, "77400", 10000000.0}, {execute, "87400", 20000000.0}};
        for (Object[] c : cases) {
            String shown = calc(a, R.id.reverse_calculator_input, (Integer) c[0], R.id.reverse_calculator_result, (String) c[1]);
            // String expectations, including the integer texts for preservation 1520 and divorce
            // 550, are compared exactly; numbers within 0.01.
            if (c[2] instanceof String) {
                assertEquals(c[0] + " " + c[1], c[2], shown);
            } else {
                assertEquals(c[0] + " " + c[1], (Double) c[2], Double.parseDouble(shown), 0.01);
            }
        }
    }

    @Test
    public void advancedCalculatorFeeForEveryCaseType() {
        Activity a = Robolectric.buildActivity(AdvancedCalculatorActivity.class).setup().get();
        Spinner parent = a.findViewById(R.id.advance_calculator_parent);
        Spinner child = a.findViewById(R.id.advance_calculator_child);
        // Each case is parent index, child index, amount and expected fee, e.g. parent 3 child 1
        // halves the 3300 fee on 150000 to 1650.
        Object[][] cases = {
                {0, 0, "150000", 1100.0}, {0, 1, "1", 100.0}, {1, 0, "500000", 7400.0}, {1, 0, "10000000", 77400.0},
                {2, 0, "100000", 1020.0}, {2, 0, "896000", 5000.0}, {2, 0, "1000000", 5000.0},
                {3, 0, "150000", 3300.0}, {3, 0, "20000000", 141800.0}, {3, 1, "150000", 1650.0},
                {3, 1, "200000000", 300000.0}, {4, 0, "300000", 550.0}, {4, 1, "150000", 4300.0},
                {4, 2, "50000", 100.0}, {4, 2, "100000", 600.0}, {4, 2, "200000", 1100.0}, {4, 3, "1", 50.0},
                {4, 4, "1", 100.0}, {4, 5, "1", 10.0}};
        for (Object[] c : cases) {
            parent.setSelection((Integer) c[0]);
            // Running the looper lets the child spinner refill for the new parent before a child
            // is selected.
            Support.idle(100);
            child.setSelection((Integer) c[1]);
            Support.idle(100);
            String shown = calc(a, R.id.advanced_calculator_input, R.id.advanced_calculator_btn,
                    R.id.advanced_calculator_result, (String) c[2]);
            assertEquals(child.getSelectedItem() + " " + c[2], (Double) c[3], Double.parseDouble(shown), 0.001);
        }
        // After the last parent, 4, the child spinner holds six types; indices 0 to 5 are all
        // covered above.
        assertEquals(6, child.getCount());
    }

    @Test
    public void consultBoardPagesFiltersAndShowsAnswer() throws Exception {
        // Eight plain consults are added to the five seeded ones, making 13, which the board shows
        // as a page of 10 and then 3.
        JSONArray consults = law().getJSONArray("consults");
        for (int i = 0; i < 8; i++) {
            consults.put(new JSONObject().put("id", "10" + i).put("title", "问题" + i).put("content", "内容")
                    .put("post_date", "2025-01-0" + (i + 1) + " 08:00").put("user_from", "上海市 上海市 黄浦区")
                    .put("lid", "").put("answer", "").put("real_name", "").put("phone", "").put("repley_date", ""));
        }
        ConsultsActivity board = Support.open(tile(R.id.fl_law_consult));
        settle();
        ListView rows = board.findViewById(R.id.consultsView);
        // The first page holds ten rows, with a seeded question marked answered on top and the
        // footer offering more.
        assertEquals(10, count(rows));
        assertEquals("离婚时房产如何分割？", rowText(rows, 0, R.id.consult_title));
        assertEquals("已回复", rowText(rows, 0, R.id.consult_status));
        assertEquals("获取更多", text(board, R.id.loading_text));
        // Position 10 is the footer, just past the ten data rows.
        View more = rows.getAdapter().getView(10, null, rows);
        more.performClick();
        more.performClick(); // tapped again while the page loads
        settle();
        // The second tap must not fetch the page again: 13 rows, not 16.
        assertEquals(13, count(rows));

        board.findViewById(R.id.consult_filter_by_province).performClick();
        settle();
        // Province item 2 narrows the board to a single consult, and all brings back the first
        // page of ten.
        pickItem(2);
        assertEquals(1, count(rows));
        assertEquals("交通事故对方全责，赔偿怎么算？", item(rows, 0, "title"));
        board.findViewById(R.id.contult_btn_all).performClick();
        settle();
        assertEquals(10, count(rows));
        // Province item 0 is picked thirty times, each expecting three rows; all then restores
        // ten, ending with the fifth added consult.
        pickRepeatedly(board, R.id.consult_filter_by_province, 0, rows, 3, () -> {
            assertEquals("离婚时房产如何分割？", item(rows, 0, "title"));
            board.findViewById(R.id.contult_btn_all).performClick();
            Support.until(() -> count(rows) == 10);
            assertEquals("问题4", item(rows, 9, "title"));
        });

        // Filtering by lawyer opens the finder; picking row 0 finishes it with a result.
        board.findViewById(R.id.consult_filter_by_lawyer).performClick();
        Intent pick = next(board);
        FindLawyerActivity finder = Support.open(pick);
        settle();
        ((ListView) finder.findViewById(R.id.lawyerListView)).performItemClick(null, 0, 0);
        assertTrue(finder.isFinishing());
        board.findViewById(R.id.contult_btn_all).performClick(); // the whole board still loads when the pick returns
        // The finder's result arrives after all was tapped, and the board ends with that lawyer's
        // two consults, so the later pick wins.
        shadowOf(board).receiveResult(pick, Activity.RESULT_OK, shadowOf(finder).getResultIntent());
        settle();
        assertEquals(2, count(rows));
        assertEquals("借条没有写还款日期有效吗？", item(rows, 1, "title"));

        // The detail shows the asker, the replying lawyer and the first consult's answer text.
        rows.performItemClick(null, 0, 0);
        ConsultDetailActivity detail = Support.open(next(board));
        settle();
        assertEquals("钱女士", text(detail, R.id.consult_detail_name));
        assertEquals("孙立", text(detail, R.id.consult_detail_repley_guys));
        assertEquals(consults.getJSONObject(0).getString("answer"), text(detail, R.id.consult_detail_repley_content));
        // failNext makes the next consult request fail: the detail screen shows the load-failed
        // toast and its loading dialog is no longer showing.
        StubServer.start().failNext("consult");
        rows.performItemClick(null, 0, 0);
        Support.open(next(board));
        settle();
        assertEquals("载入失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void askedQuestionIsSavedAndAppearsOnBoard() throws Exception {
        ConsultsActivity board = Support.open(new Intent(RuntimeEnvironment.getApplication(), ConsultsActivity.class));
        settle();
        ListView rows = board.findViewById(R.id.consultsView);
        board.findViewById(R.id.contult_ask).performClick();
        Intent ask = next(board);
        assertEquals(ConsultEditActivity.class.getName(), cls(ask));
        Activity edit = Support.open(ask);
        // An empty submit gives the prompt and posts nothing; the array still holds the five
        // seeded consults.
        edit.findViewById(R.id.consult_edit_submit).performClick();
        assertEquals("请输入标题和内容", ShadowToast.getTextOfLatestToast());
        assertEquals(5, law().getJSONArray("consults").length());

        ((TextView) edit.findViewById(R.id.consult_edit_name)).setText("王先生");
        ((TextView) edit.findViewById(R.id.consult_edit_phone)).setText("13600000009");
        ((TextView) edit.findViewById(R.id.consult_edit_title)).setText("加班费怎么算？");
        ((TextView) edit.findViewById(R.id.consult_edit_content)).setText("周末加班没有调休。");
        // The filled form is saved at index 0 of the consults array, with the name in real_name.
        edit.findViewById(R.id.consult_edit_submit).performClick();
        settle();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        JSONObject saved = law().getJSONArray("consults").getJSONObject(0);
        assertEquals("加班费怎么算？", saved.getString("title"));
        assertEquals("王先生", saved.getString("real_name"));

        // Tapping all fetches again: six rows, the new question on top.
        board.findViewById(R.id.contult_btn_all).performClick();
        settle();
        assertEquals(6, count(rows));
        assertEquals("加班费怎么算？", item(rows, 0, "title"));
    }

    @Test
    public void findLawyerFiltersPagesAndOpensDetail() throws Exception {
        JSONArray all = law().getJSONArray("lawyers");
        // Eleven copies of the third seeded lawyer, each with its own id and name, make 15
        // lawyers, so two pages of 10 and 5.
        for (int i = 0; i < 11; i++) {
            all.put(new JSONObject(all.getJSONObject(2).toString()).put("id", "2" + i).put("real_name", "律师" + i));
        }
        Intent list = tile(R.id.fl_find_lawyer);
        // The tile passes no extras, unlike the favourite picker below, which passes is_popup and
        // type.
        assertNull(list.getExtras());
        FindLawyerActivity finder = Support.open(list);
        settle();
        ListView rows = finder.findViewById(R.id.lawyerListView);
        assertEquals(10, count(rows));
        assertEquals("孙立", rowText(rows, 0, R.id.name));
        assertEquals("婚姻家庭、合同纠纷", rowText(rows, 0, R.id.field));
        View more = rows.getAdapter().getView(10, null, rows);
        more.performClick();
        more.performClick(); // tapped again while the page loads
        settle();
        // The second tap must not load twice: 15 rows, not 20.
        assertEquals(15, count(rows));
        // Province item 0 is picked thirty times, each time giving two rows with the same second
        // lawyer.
        pickRepeatedly(finder, R.id.find_lawyer_province_btn, 0, rows, 2,
                () -> assertEquals("周洁", item(rows, 1, "real_name")));

        // Each step is button, item picked and rows expected: province and city keep two, district
        // item 1 leaves one.
        int[][] steps = {{R.id.find_lawyer_province_btn, 0, 2}, {R.id.find_lawyer_city_btn, 0, 2},
                {R.id.find_lawyer_district_btn, 1, 1}};
        for (int[] s : steps) {
            finder.findViewById(s[0]).performClick();
            settle();
            pickItem(s[1]);
            assertEquals(s[2], count(rows));
        }
        assertEquals("孙立", item(rows, 0, "real_name"));
        rows.performItemClick(null, 0, 0);
        Intent detail = next(finder);
        assertEquals(LawyerDetailActivity.class.getName(), cls(detail));
        // The detail screen gets the lawyer's id as a string extra.
        assertEquals("1", detail.getStringExtra("lawyerId"));

        finder.findViewById(R.id.filter_by_field).performClick();
        settle();
        // Field item 1 leaves no lawyer shown.
        pickItem(1);
        assertEquals(0, count(rows));

        // picking a favourite: every lawyer shown, then a field with a further page, then its first lawyer
        FindLawyerActivity fav = Support.open(new Intent(RuntimeEnvironment.getApplication(), FindLawyerActivity.class)
                .putExtra("is_popup", true).putExtra("type", "set_my_fav"));
        settle();
        ListView favRows = fav.findViewById(R.id.lawyerListView);
        // Loads the picker's second page before filtering by field.
        favRows.getAdapter().getView(10, null, favRows).performClick();
        settle();
        fav.findViewById(R.id.filter_by_field).performClick();
        settle();
        // Field item 3 is picked without settling, so its page loads during the wait that follows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Thread.sleep(1000);
        synchronized (StubServer.start()) { // the site holds the portraits back meanwhile
            Support.idle(500);
            // Inside the block the rows must already be usable without portraits: ten of them, the
            // footer visible because this field has a further page, and a tap on row 0 picking a
            // lawyer.
            assertEquals(10, count(favRows));
            assertEquals(View.VISIBLE, favRows.getAdapter().getView(10, null, favRows).getVisibility());
            favRows.performItemClick(null, 0, 0);
        }
        // The picked lawyer comes back as a serializable map in the lawyer extra.
        assertEquals("吴昊", ((java.util.Map<?, ?>) shadowOf(fav).getResultIntent().getSerializableExtra("lawyer")).get("real_name"));
    }

    @Test
    public void lawyerDetailShowsRatesOnceCallsAndAsks() throws Exception {
        // Id 1 is the lawyer the finder's first row opened.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LawyerDetailActivity.class).putExtra("lawyerId", "1");
        LawyerDetailActivity detail = Support.open(intent);
        settle();
        ImageView portrait = detail.findViewById(R.id.lawyer_detail_portrait);
        assertEquals("孙立", text(detail, R.id.lawyer_detail_name));
        assertEquals("13700000001", text(detail, R.id.lawyer_detail_phone));
        assertEquals("婚姻家庭、合同纠纷", text(detail, R.id.lawyer_detail_field));
        // The answer and rating counts are shown in the labels' parentheses.
        assertEquals("回答问题数(2)", text(detail, R.id.lawyer_detail_answer_count));
        assertEquals("好评数(12)", text(detail, R.id.lawyer_detail_estimate_label));
        // the portrait fetched from the site replaced the layout's placeholder
        assertNotEquals(pixel(detail.getDrawable(R.drawable.placeholder)), pixel(portrait.getDrawable()));

        Button rate = detail.findViewById(R.id.lawyer_detail_estimate_btn);
        // Rating once disables the button and raises both the label and the server's count from 12
        // to 13.
        rate.performClick();
        settle();
        assertFalse(rate.isEnabled());
        assertEquals("好评数(13)", text(detail, R.id.lawyer_detail_estimate_label));
        assertEquals("13", law().getJSONArray("lawyers").getJSONObject(0).getString("estimate"));
        // A second detail screen for the same lawyer opens with rating already disabled, so the
        // rating is remembered beyond the first screen.
        LawyerDetailActivity again = Support.open(intent);
        settle();
        assertFalse(again.findViewById(R.id.lawyer_detail_estimate_btn).isEnabled());

        // Call starts ACTION_CALL with a tel: URI of the shown phone, and ask opens the
        // consultation board.
        detail.findViewById(R.id.lawyer_detail_func_call).performClick();
        Intent call = next(detail);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13700000001", call.getDataString());
        detail.findViewById(R.id.lawyer_detail_func_ask).performClick();
        assertEquals(ConsultsActivity.class.getName(), cls(next(detail)));
    }
}
