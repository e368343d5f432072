/*
 * Robolectric tests for the lawyers' circle feed and for cooperative cases, each run against a
 * freshly reset StubServer. The stub's JSON state is read for expected values and edited to force
 * refreshes and paging. tile opens a screen from a home-screen tile, show starts an activity from
 * an intent and lets it load, next checks which activity was started by its bare class name, and
 * row fetches list rows under xld_recycler. grow appends older copies of an entry so that a
 * pull-to-refresh leaves a second page, which Support.failedPageComesNext then exercises for a
 * named endpoint.
 */
package com.dralalia.quickanswerlawyer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralalia.quickanswerlawyer.fragment.LawyerFriendsCircleFragment;
import com.dralalia.quickanswerlawyer.ui.LoginActivity;
import com.dralalia.quickanswerlawyer.ui.MainActivity;
import com.dralalia.quickanswerlawyer.ui.cooperativeCase.AddNewCaseActivity;
import com.dralalia.quickanswerlawyer.ui.cooperativeCase.CooperativeCaseActivity;
import com.dralalia.quickanswerlawyer.ui.cooperativeCase.CooperativeCaseDetailActivity;
import com.dralalia.quickanswerlawyer.ui.friends.FriendsCircleDetailActivity;
import com.dralalia.quickanswerlawyer.ui.friends.LawyerFriendsCircleActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

import stubserver.StubServer;

import static com.dralalia.quickanswerlawyer.Support.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CircleAndCasesTest {
    /**
     * The logged-in lawyer's phone; the seeded data has this lawyer as author of the first post
     * and as a liker of the second.
     */
    private static final String ME = "13800000001";

    @Before
    public void setUp() {
        // Resetting before every test keeps the edits one test makes to stub state, such as added
        // posts or cases, from reaching the next.
        StubServer.start().reset();
    }

    private static <T extends Activity> T tile(int id) throws Exception {
        // A fresh home screen is built each time, so only this tile's click is pending when the
        // next started activity is read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(id).performClick();
        return show(shadowOf(main).getNextStartedActivity());
    }

    private static <T extends Activity> T show(Intent intent) throws Exception {
        T a = Support.open(intent);
        // The 1000 ms idle lets the first page load before callers count rows or read text.
        Support.idle(1000);
        return a;
    }

    private static Intent next(Activity a, String cls) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Only the part after the last dot is compared, so callers pass bare names for classes not
        // imported here; for example ".ui.friends.ImagePagerActivity" becomes
        // "ImagePagerActivity".
        assertEquals(cls, i.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        return i;
    }

    private static View row(View root, int pos) {
        RecyclerView r = root.findViewById(R.id.xld_recycler);
        // findViewHolderForAdapterPosition returns a holder only for laid-out positions, so
        // callers read rows near the top; a position that is not laid out makes this line throw.
        return r.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static JSONObject post(int i) throws Exception {
        // Returns the stub's own post object, so a caller's put changes what the server serves on
        // the next request.
        return StubServer.start().state().getJSONArray("posts").getJSONObject(i);
    }

    private static int rowCount(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.xld_recycler)).getAdapter().getItemCount();
    }

    /** Adds n copies of an entry, older than all others, so that its list gets a second page. */
    private static void grow(String key, int index, int n) throws Exception {
        // Each copy is parsed from a string and is therefore independent of the original. Copy i
        // gets addDate i and addDateMillis "i"; with n=10 these run from 1 to 10, older than every
        // seeded entry, so the copies sort after it.
        JSONArray a = StubServer.start().state().getJSONArray(key);
        for (int i = 1; i <= n; i++) {
            a.put(new JSONObject(a.getJSONObject(index).toString()).put("addDate", i).put("addDateMillis", "" + i));
        }
    }

    @Test
    public void feedPagesLikesAndOpensImagesAndCards() throws Exception {
        Support.login(ME);
        Activity feed = tile(R.id.fl_friends);
        View top = row(feed.getWindow().getDecorView(), 0);
        // Four rows are three seeded posts plus a footer row, which later reads "no more".
        assertEquals(4, rowCount(feed));
        assertEquals("今天调解成功一起离婚财产纠纷，双方都很满意。", text(top, R.id.tv_content));
        assertEquals("张明", text(top, R.id.tv_name));
        assertFalse(text(top, R.id.tv_time).isEmpty());
        assertEquals("王强", text(top, R.id.tv_appraise_names));

        // The first like appends ME to the post's favours and to the names line; the second click
        // removes it again.
        top.findViewById(R.id.tv_appraise).performClick();
        Support.idle(800);
        top = row(feed.getWindow().getDecorView(), 0);
        assertTrue(top.findViewById(R.id.tv_appraise).isSelected());
        assertEquals("王强,张明", text(top, R.id.tv_appraise_names));
        assertEquals("[\"13800000003\",\"13800000001\"]", post(0).getJSONArray("favours").toString());
        top.findViewById(R.id.tv_appraise).performClick();
        Support.idle(800);
        top = row(feed.getWindow().getDecorView(), 0);
        assertFalse(top.findViewById(R.id.tv_appraise).isSelected());
        assertEquals(1, post(0).getJSONArray("favours").length());

        ((ViewGroup) top.findViewById(R.id.mGridView)).getChildAt(0).findViewById(R.id.image).performClick();
        Intent pager = next(feed, "ImagePagerActivity");
        assertEquals("img/post1.png", new JSONArray(pager.getStringExtra("image_urls")).getString(0));
        assertEquals(0, pager.getIntExtra("image_index", -1));
        // The avatar opens the author's card, and post 0 is ME's own.
        top.findViewById(R.id.dv_image).performClick();
        assertEquals(ME, next(feed, "LawyerCardActivity").getStringExtra("id"));

        // After the stub's content is edited, a pull-to-refresh must reload the first page and
        // show the new text.
        post(0).put("content", "改过的内容");
        Support.pull(feed.getWindow().getDecorView().findViewById(R.id.xld_swipe));
        assertEquals("改过的内容", text(row(feed.getWindow().getDecorView(), 0), R.id.tv_content));
        ((RecyclerView) feed.findViewById(R.id.xld_recycler)).scrollBy(0, 20000);
        Support.idle(800);
        assertEquals(4, rowCount(feed));
        assertEquals("没有更多了！", ((TextView) row(feed.getWindow().getDecorView(), 3)).getText().toString());
        // Ten older copies of post 0 make a second page after refresh. 14 fits three seeded posts,
        // ten copies and the footer row.
        grow("posts", 0, 10);
        Support.pull(feed.getWindow().getDecorView().findViewById(R.id.xld_swipe));
        Support.failedPageComesNext(feed.getWindow().getDecorView(), "lawyerCircle", 14);
    }

    /**
     * Opens the comment screen and checks that whitespace-only input keeps send disabled. It then
     * sends the words and expects the screen to finish. The activity is returned so the caller can
     * pass its result back.
     */
    private static Activity send(Intent commentIntent, String words) throws Exception {
        Activity c = show(commentIntent);
        TextView et = c.findViewById(R.id.et_content);
        et.setText("   ");
        assertFalse(c.findViewById(R.id.btn_send).isEnabled());
        et.setText(words);
        c.findViewById(R.id.btn_send).performClick();
        Support.idle(800);
        assertTrue(c.isFinishing());
        return c;
    }

    private static String item(AdapterView<?> list, int pos, int id) {
        // Building the row with getView and no recycled view reads an item even when the list has
        // not laid it out.
        return text(list.getAdapter().getView(pos, null, list), id);
    }

    @Test
    public void commentIsStoredAndShownUnderThePost() throws Exception {
        Support.login(ME);
        Activity feed = tile(R.id.fl_friends);
        row(feed.getWindow().getDecorView(), 0).findViewById(R.id.tv_comment).performClick();
        Intent ci = next(feed, "CommentLawyerCircleActivity");
        Activity c = send(ci, "同意这个做法");
        // The new comment is stored at index 1 because the seeded post already has one comment;
        // the shown count becomes 2 accordingly.
        JSONObject stored = post(0).getJSONArray("comments").getJSONObject(1);
        assertEquals(ME, stored.getString("lawyerPhone"));
        assertEquals("同意这个做法", stored.getString("content"));

        // Passing the comment screen's result back to the feed makes it reload. The new comment
        // then shows with the commenter's name and a full-width colon.
        shadowOf(feed).receiveResult(ci, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        Support.idle(300);
        View top = row(feed.getWindow().getDecorView(), 0);
        assertEquals("2", text(top, R.id.tv_comment));
        assertEquals("同意这个做法", item((AdapterView<?>) top.findViewById(R.id.comments_list), 1, R.id.tv_content));
        assertEquals("张明：", item((AdapterView<?>) top.findViewById(R.id.comments_list), 1, R.id.tv_name));
    }

    @Test
    public void newPostWithPhotosLeadsTheFeed() throws Exception {
        Support.login(ME);
        Activity feed = tile(R.id.fl_friends);
        feed.findViewById(R.id.xld_right).performClick();
        Intent ni = next(feed, "NewArticleActivity");
        Activity na = show(ni);
        View sendButton = na.findViewById(R.id.xld_right);
        // Send starts disabled because neither text nor a photo has been given.
        assertFalse(sendButton.isEnabled());

        // A 40×30 PNG is written to a temp file and returned as the picked path every time; its
        // width of 40 is checked later in the preview and the upload.
        File png = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AdapterView<?> grid = na.findViewById(R.id.mGridView);
        // Each of the ten rounds clicks the add cell, which is always the last grid cell, and
        // answers SelectPhotoDialog with the path. The first photo is closed again, so nine
        // remain, and the grid shows them plus the hidden add cell: 10 items.
        for (int i = 0; i < 10; i++) {
            grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.add).performClick();
            shadowOf(na).receiveResult(next(na, "SelectPhotoDialog"), Activity.RESULT_OK,
                    new Intent().putExtra("path", png.getPath()));
            if (i == 0) {
                // a photo alone may be sent; closing it takes that back
                assertTrue(sendButton.isEnabled());
                grid.getAdapter().getView(0, null, grid).findViewById(R.id.close).performClick();
                assertFalse(sendButton.isEnabled());
                ((TextView) na.findViewById(R.id.et_content)).setText("新帖子内容");
                assertTrue(sendButton.isEnabled());
            }
        }
        assertEquals(10, grid.getAdapter().getCount());
        ImageView preview = grid.getAdapter().getView(0, null, grid).findViewById(R.id.image);
        // The preview is decoded asynchronously, so until polls until the drawable holds the 40 px
        // bitmap.
        Support.until(() -> preview.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == 40);
        assertEquals(40, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, grid.getAdapter().getView(9, null, grid).findViewById(R.id.add).getVisibility());

        sendButton.performClick();
        Support.idle(1500);
        assertTrue(na.isFinishing());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JSONArray posts = StubServer.start().state().getJSONArray("posts");
        // The new post is appended last in the stub, yet it must lead the refreshed feed, which
        // orders newest first.
        JSONObject made = posts.getJSONObject(posts.length() - 1);
        assertEquals("新帖子内容", made.getString("content"));
        assertEquals(9, made.getJSONArray("pictures").length());
        assertEquals(40, made.getJSONArray("pictures").getJSONObject(0).getInt("width"));

        // A RESULT_OK from the new-post screen makes the feed reload.
        shadowOf(feed).receiveResult(ni, Activity.RESULT_OK, null);
        Support.idle(800);
        View top = row(feed.getWindow().getDecorView(), 0);
        assertEquals("新帖子内容", text(top, R.id.tv_content));
        assertEquals(9, ((AdapterView<?>) top.findViewById(R.id.mGridView)).getAdapter().getCount());
    }

    @Test
    public void detailShowsPostAndLikesAndComments() throws Exception {
        Support.login(ME);
        // The detail is addressed by the post's addDateMillis string, and isSelf false keeps the
        // delete action hidden.
        Intent di = new Intent(RuntimeEnvironment.getApplication(), FriendsCircleDetailActivity.class)
                .putExtra("id", post(1).getString("addDateMillis")).putExtra("isSelf", false);
        Activity d = show(di);
        View root = d.getWindow().getDecorView();
        assertEquals("分享一份交通事故赔偿计算清单，供同行参考。", text(root, R.id.tv_content));
        assertEquals("王强", text(root, R.id.tv_name));
        assertEquals("张明,赵敏", text(root, R.id.tv_appraise_names));
        // Like is preselected because ME is already in this post's favours.
        assertTrue(root.findViewById(R.id.tv_appraise).isSelected());
        assertEquals(View.GONE, root.findViewById(R.id.xld_right).getVisibility());

        // Unliking removes ME and leaves one liker, so the shown count reads 1.
        root.findViewById(R.id.tv_appraise).performClick();
        Support.idle(800);
        assertFalse(root.findViewById(R.id.tv_appraise).isSelected());
        assertEquals("1", text(root, R.id.tv_appraise));
        assertEquals("[\"13800000004\"]", post(1).getJSONArray("favours").toString());

        root.findViewById(R.id.tv_comment).performClick();
        Intent ci = next(d, "CommentLawyerCircleActivity");
        Activity c = send(ci, "很实用");
        // The comment result goes back to the detail screen, which must show the count and the
        // comment right away.
        shadowOf(d).receiveResult(ci, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals("1", text(root, R.id.tv_comment));
        assertEquals("很实用", item((AdapterView<?>) root.findViewById(R.id.comments_list), 0, R.id.tv_content));
        assertEquals("很实用", post(1).getJSONArray("comments").getJSONObject(0).getString("content"));
    }

    @Test
    public void ownPostsOnCardOpenDetailAndDeleteLeavesFeed() throws Exception {
        Support.login(ME);
        Activity card = tile(R.id.fl_my_card);
        ((ViewPager) card.findViewById(R.id.viewpager)).setCurrentItem(1);
        Support.idle(1000);
        View page = null;
        for (Fragment f : ((FragmentActivity) card).getSupportFragmentManager().getFragments()) {
            if (f instanceof LawyerFriendsCircleFragment) {
                page = f.getView();
            }
        }
        RecyclerView list = page.findViewById(R.id.xld_recycler);
        // Three rows are ME's two seeded posts plus the footer row.
        assertEquals(3, list.getAdapter().getItemCount());
        String content = post(0).getString("content");
        assertEquals(content, text(row(page, 0), R.id.tv_content));

        // Tapping an own post opens its detail with isSelf true, which puts the delete action in
        // xld_right.
        row(page, 0).performClick();
        Intent di = next(card, "FriendsCircleDetailActivity");
        assertTrue(di.getBooleanExtra("isSelf", false));
        Activity d = show(di);
        assertEquals(content, text(d.getWindow().getDecorView(), R.id.tv_content));
        TextView delete = d.findViewById(R.id.xld_right);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        Support.idle(800);
        assertTrue(d.isFinishing());
        // Deleting removes the post from the stub, leaving two of the three seeded posts.
        assertEquals(2, StubServer.start().state().getJSONArray("posts").length());

        // Only the result code is passed back; it makes the card's list reload, giving one post
        // plus the footer.
        shadowOf(card).receiveResult(di, shadowOf(d).getResultCode(), null);
        Support.idle(300);
        assertEquals(2, list.getAdapter().getItemCount());
        // A fresh feed now has two posts plus the footer, and the deleted content no longer leads.
        Activity feed = show(new Intent(card, LawyerFriendsCircleActivity.class));
        assertEquals(3, rowCount(feed));
        assertFalse(content.equals(text(row(feed.getWindow().getDecorView(), 0), R.id.tv_content)));
        // 12 fits one remaining own post, ten copies of the entry at index 1 and the footer row.
        grow("posts", 1, 10);
        Support.pull(page.findViewById(R.id.xld_swipe));
        Support.failedPageComesNext(page, "myComments", 12);
    }

    @Test
    public void casesListDetailAndPublishHeadsList() throws Exception {
        Support.login(ME);
        Activity cases = tile(R.id.fl_cooperative_case);
        // Four rows are three seeded cases plus the footer row.
        assertEquals(4, rowCount(cases));
        View r0 = row(cases.getWindow().getDecorView(), 0);
        assertEquals("广州买卖合同纠纷一审代理", text(r0, R.id.tv_name));
        assertEquals("办案地区:广东省广州市天河区", text(r0, R.id.tv_area));
        assertEquals("有效期至:2026-12-31", text(r0, R.id.tv_time));
        // A numeric price is shown with one decimal and a per-time unit. A negotiable price gets a
        // different prefix, and the detail screen shows the whole number.
        assertEquals("¥5000.0元／次", text(r0, R.id.tv_price));
        assertEquals("¥：协商", text(row(cases.getWindow().getDecorView(), 1), R.id.tv_price));

        r0.performClick();
        Activity d = show(next(cases, "CooperativeCaseDetailActivity"));
        assertEquals("价格：5000元／次", text(d.getWindow().getDecorView(), R.id.tv_price));
        assertEquals("联系电话：13800000003", text(d.getWindow().getDecorView(), R.id.tv_call_number));

        cases.findViewById(R.id.xld_right).performClick();
        Intent ai = next(cases, "AddNewCaseActivity");
        Activity add = show(ai);
        ((TextView) add.findViewById(R.id.et_title)).setText("深圳借贷纠纷开庭");
        ((TextView) add.findViewById(R.id.et_name)).setText("张明");
        ((TextView) add.findViewById(R.id.et_phone)).setText(ME);
        add.findViewById(R.id.tv_deadline).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Using next year keeps the deadline in the future whatever day the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // Calendar months are zero-based, so month 5 is June and the field must read year-06-30;
        // the stored validityDate is that day's local midnight.
        picker.updateDate(year, 5, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Support.idle(100);
        assertEquals(year + "-06-30", text(add.getWindow().getDecorView(), R.id.tv_deadline));
        add.findViewById(R.id.tv_district).performClick();
        // The district comes back from SelectAddressActivity in the "address" extra.
        shadowOf(add).receiveResult(next(add, "SelectAddressActivity"), Activity.RESULT_OK,
                new Intent().putExtra("address", "广东省深圳市福田区"));
        add.findViewById(R.id.btn_ok).performClick();
        Support.idle(800);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        JSONArray all = StubServer.start().state().getJSONArray("cases");
        JSONObject made = all.getJSONObject(all.length() - 1);
        // No price was entered, so the case is stored as negotiable.
        assertEquals("协商", made.getString("price"));
        assertEquals("广东省深圳市福田区", made.getString("transactArea"));
        assertEquals(new GregorianCalendar(year, 5, 30).getTimeInMillis(), made.getLong("validityDate"));

        // RESULT_OK makes the list reload, and the new case must lead it.
        shadowOf(cases).receiveResult(ai, Activity.RESULT_OK, null);
        Support.idle(800);
        r0 = row(cases.getWindow().getDecorView(), 0);
        assertEquals("深圳借贷纠纷开庭", text(r0, R.id.tv_name));
        assertEquals("有效期至:" + year + "-06-30", text(r0, R.id.tv_time));
        assertEquals("¥：协商", text(r0, R.id.tv_price));
        // 15 fits four cases, ten copies and the footer row.
        grow("cases", 0, 10);
        Support.pull(cases.getWindow().getDecorView().findViewById(R.id.xld_swipe));
        Support.failedPageComesNext(cases.getWindow().getDecorView(), "getCollaborativeList", 15);
    }

    @Test
    public void publishingAsksForLoginThenCertification() throws Exception {
        // Nobody is logged in yet, so publish on both screens must lead to LoginActivity.
        Activity cases = show(new Intent(RuntimeEnvironment.getApplication(), CooperativeCaseActivity.class));
        Activity feed = show(new Intent(cases, LawyerFriendsCircleActivity.class));
        for (Activity a : new Activity[]{cases, feed}) {
            a.findViewById(R.id.xld_right).performClick();
            next(a, "LoginActivity");
        }
        // This account logs in but is not certified, so publish shows a notice whose positive
        // button opens PersonalCertificationActivity.
        Support.login("13800000002");
        for (Activity a : new Activity[]{cases, feed}) {
            a.findViewById(R.id.xld_right).performClick();
            AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("您未资格认证不能发布信息，请认证后再发布信息。",
                    ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
            notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Support.idle(100);
            next(a, "PersonalCertificationActivity");
        }
        Activity d = show(new Intent(cases, CooperativeCaseDetailActivity.class).putExtra("id", "1"));
        // For this account the case detail hides the call button.
        assertEquals(View.GONE, d.findViewById(R.id.tv_call).getVisibility());

        Activity add = show(new Intent(cases, AddNewCaseActivity.class));
        // Validation checks the title first and the deadline next. Nothing is posted, so the stub
        // keeps its three seeded cases.
        add.findViewById(R.id.btn_ok).performClick();
        assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.et_title)).setText("无期限的需求");
        add.findViewById(R.id.btn_ok).performClick();
        Support.idle(300);
        assertEquals("有效期不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(3, StubServer.start().state().getJSONArray("cases").length());
    }
}
