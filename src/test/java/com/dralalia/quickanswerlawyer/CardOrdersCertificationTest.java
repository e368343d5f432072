/*
 * Robolectric tests for the lawyer card, the order lists and screens, and the paid certification
 * forms, each starting from a reset stub server and most from a login. Screens are opened by
 * intent with string extras through open, which waits for loading, and the next screen is reached
 * by checking and opening the intent a click started, via next. Results between screens are passed
 * by hand with receiveResult, doing what the system would. After the user actions, assertions read
 * the server's JSON state through db and find to confirm what was stored. payNextStep and
 * formBehindPayment walk the certification screen to a trade and, by marking it paid in that
 * state, on to the form behind it.
 */
package com.dralalia.quickanswerlawyer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralalia.quickanswerlawyer.fragment.LawyerAttentionListFragment;
import com.dralalia.quickanswerlawyer.fragment.LawyerFriendsCircleFragment;
import com.dralalia.quickanswerlawyer.ui.PayActivity;
import com.dralalia.quickanswerlawyer.ui.qualificationCertification.PersonalCertificationActivity;
import com.dralalia.quickanswerlawyer.ui.qualificationCertification.ProfessionalAuthActivity;
import com.dralalia.quickanswerlawyer.ui.qualificationCertification.QualificationAuthActivity;
import com.dralalia.xldutils.activitys.CropImageActivity;
import com.dralalia.xldutils.activitys.SelectPhotoDialog;
import com.dralalia.quickanswerlawyer.ui.MobileContactActivity;
import com.dralalia.quickanswerlawyer.ui.chat.ChatActivity;
import com.dralalia.quickanswerlawyer.ui.lawyerCard.AppraiseListActivity;
import com.dralalia.quickanswerlawyer.ui.lawyerCard.EditLawyerCardActivity;
import com.dralalia.quickanswerlawyer.ui.lawyerCard.LawyerCardActivity;
import com.dralalia.quickanswerlawyer.ui.lawyerCard.ReportLawyerActivity;
import com.dralalia.quickanswerlawyer.ui.order.CancelOrderActivity;
import com.dralalia.quickanswerlawyer.ui.order.MyOrdersListActivity;
import com.dralalia.quickanswerlawyer.ui.order.NewOrderActivity;
import com.dralalia.quickanswerlawyer.ui.order.OrderDetailActivity;
import com.dralalia.quickanswerlawyer.ui.order.SettlementOrderActivity;
import com.dralalia.quickanswerlawyer.ui.order.TakeOrderActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.dralalia.quickanswerlawyer.Support.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardOrdersCertificationTest {

    /**
     * Tests both read this state and write into it, for example marking a trade paid or adding
     * orders.
     */
    private static JSONObject db() {
        return StubServer.start().state();
    }

    private static JSONObject find(String key, String field, String value) throws Exception {
        // Scans the named array for the first object whose field equals value; no match returns
        // null, so chained calls on the result then throw NullPointerException.
        JSONArray a = db().getJSONArray(key);
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).optString(field).equals(value)) {
                return a.getJSONObject(i);
            }
        }
        return null;
    }

    private static <T extends Activity> T open(Class<T> type, String... extras) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras come in key, value pairs: open(X, "id", "13800000003") adds one extra, and an odd
        // count makes extras[k + 1] throw ArrayIndexOutOfBoundsException.
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        T a = Support.open(i);
        // The fixed 1500 ms idle gives the new screen time to finish loading before assertions
        // run.
        Support.idle(1500);
        return a;
    }

    private static Intent next(Activity a, Class<?> expected) {
        // If the click started no activity the intent is null and getComponent throws, so a
        // missing navigation fails here.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    private static String toast() {
        // Only the latest toast is read, so a check must follow the action that raised it before
        // another toast appears.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Shows a tab of the card and returns the list of the fragment of that type. */
    private static RecyclerView tab(LawyerCardActivity card, int index, Class<?> type) {
        ((ViewPager) card.findViewById(R.id.viewpager)).setCurrentItem(index);
        // Fragments are looked up by type in the fragment manager, not by page index; null comes
        // back if none of that type is attached.
        Support.idle(1500);
        for (Fragment f : card.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                // Every tab's list has the id xld_recycler, so the type filter is what tells them
                // apart.
                return f.getView().findViewById(R.id.xld_recycler);
            }
        }
        return null;
    }

    @Test
    public void lawyerCardShowsAnotherLawyerAndActsOnIt() throws Exception {
        StubServer.start().reset();
        Support.login("13800000001");
        // Logged in as one lawyer and viewing another, whom the seeded data already follows, hence
        // 取消关注.
        LawyerCardActivity card = open(LawyerCardActivity.class, "id", "13800000003");
        assertEquals("王强", text(card, R.id.tv_name));
        assertEquals("天平律师事务所", text(card, R.id.tv_address));
        assertEquals("取消关注", text(card, R.id.toolbar_edit));
        // the toolbar shows only the screen's own title, without the app's name
        assertEquals("Ta的名片", text(card, R.id.toolbar_name));
        assertTrue(TextUtils.isEmpty(card.getSupportActionBar().getTitle()));
        LinearLayout info = card.findViewById(R.id.ll_card_info);
        // Only the first info row is checked.
        assertEquals("刑事辩护律师，办理案件三百余件。", ((TextView) info.getChildAt(0).findViewById(R.id.tv_info_value)).getText().toString());

        RecyclerView posts = tab(card, 1, LawyerFriendsCircleFragment.class);
        assertEquals("分享一份交通事故赔偿计算清单，供同行参考。", ((TextView) posts.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        RecyclerView follows = tab(card, 2, LawyerAttentionListFragment.class);
        assertEquals(2, follows.getAdapter().getItemCount());
        assertEquals("张明", ((TextView) follows.getChildAt(0).findViewById(R.id.tv_attention_name)).getText().toString());

        // Two taps toggle following: the first empties the caller's attentions array on the
        // server, the second puts the viewed lawyer's phone back as its first entry.
        card.findViewById(R.id.toolbar_edit).performClick();
        Support.idle(1000);
        assertEquals("已取消关注", toast());
        assertEquals("关注Ta", text(card, R.id.toolbar_edit));
        assertEquals(0, find("lawyers", "phone", "13800000001").getJSONArray("attentions").length());
        card.findViewById(R.id.toolbar_edit).performClick();
        Support.idle(1000);
        assertEquals("取消关注", text(card, R.id.toolbar_edit));
        assertEquals("13800000003", find("lawyers", "phone", "13800000001").getJSONArray("attentions").getString(0));

        card.findViewById(R.id.tv_share).performClick();
        // Share goes through a chooser, so the send intent is unwrapped from EXTRA_INTENT; its
        // text links to this lawyer's card.
        Intent share = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("lawyerBusinessCard?phone=13800000003"));
        card.findViewById(R.id.tv_recommend).performClick();
        // Recommend opens the contact picker with content naming the lawyer; chat, report and
        // reviews pass the lawyer's phone as userId or id.
        assertTrue(next(card, MobileContactActivity.class).getStringExtra("content").contains("王强"));
        card.findViewById(R.id.tv_im).performClick();
        assertEquals("13800000003", next(card, ChatActivity.class).getStringExtra("userId"));
        card.findViewById(R.id.tv_report).performClick();
        assertEquals("13800000003", next(card, ReportLawyerActivity.class).getStringExtra("id"));
        card.findViewById(R.id.tv_appraise).performClick();
        assertEquals("13800000003", next(card, AppraiseListActivity.class).getStringExtra("id"));
        card.findViewById(R.id.tv_call_phone).performClick();
        // Calling builds a tel: URI from the viewed lawyer's phone.
        assertEquals("tel:13800000003", shadowOf(card).getNextStartedActivity().getData().toString());
    }

    @Test
    public void ownCardIsEditedAndShowsTheSavedFields() throws Exception {
        StubServer.start().reset();
        Support.login("13800000001");
        LawyerCardActivity card = open(LawyerCardActivity.class, "id", "13800000001");
        // On one's own card the toolbar action is 编辑 instead of a follow toggle.
        assertEquals("编辑", text(card, R.id.toolbar_edit));
        card.findViewById(R.id.toolbar_edit).performClick();
        Intent edit = next(card, EditLawyerCardActivity.class);
        EditLawyerCardActivity editor = Support.open(edit);
        assertEquals("执业十余年，专注婚姻家庭与合同纠纷。", text(editor, R.id.et_intro));
        ((TextView) editor.findViewById(R.id.et_intro)).setText("新的简介");
        editor.findViewById(R.id.select_educational).performClick();
        // The list dialog item at position 3 is expected to be 博士研究生; performItemClick takes the
        // position as both position and id.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
        assertEquals("博士研究生", text(editor, R.id.tv_education));
        editor.findViewById(R.id.select_area).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        Activity picker = Support.open(pick);
        // The picker confirms its starting selection, so place is whatever the wheels open on; the
        // test only requires it to be non-empty.
        Support.idle(1000);
        picker.findViewById(R.id.btn_ok).performClick();
        String place = shadowOf(picker).getResultIntent().getStringExtra("address");
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertFalse(place.isEmpty());
        assertEquals(place, text(editor, R.id.tv_address));
        editor.findViewById(R.id.xld_right).performClick();
        Support.idle(1000);
        assertEquals("保存成功", toast());
        assertTrue(editor.isFinishing());
        JSONObject me = find("lawyers", "phone", "13800000001");
        assertEquals("新的简介", me.getString("intro"));
        // The server stores these under the keys educationBckground and ancestralHmeAddress, so
        // those exact spellings must be used.
        assertEquals("博士研究生", me.getString("educationBckground"));
        assertEquals(place, me.getString("ancestralHmeAddress"));

        // Returning RESULT_OK with no data makes the card reload, so its first info row then shows
        // the new intro.
        shadowOf(card).receiveResult(edit, Activity.RESULT_OK, null);
        Support.idle(1000);
        LinearLayout info = card.findViewById(R.id.ll_card_info);
        assertEquals("新的简介", ((TextView) info.getChildAt(0).findViewById(R.id.tv_info_value)).getText().toString());
    }

    @Test
    public void reportNeedsAReasonAndIsStored() throws Exception {
        StubServer.start().reset();
        Support.login("13800000001");
        ReportLawyerActivity report = open(ReportLawyerActivity.class, "id", "13800000003");
        // Submitting with no reason chosen only toasts; the complaints array stays empty.
        report.findViewById(R.id.xld_right).performClick();
        Support.idle(500);
        assertEquals("请选择举报原因！", toast());
        assertEquals(0, db().getJSONArray("complaints").length());
        // The stored reason below shows rb_2 stands for 冒充律师.
        report.findViewById(R.id.rb_2).performClick();
        report.findViewById(R.id.xld_right).performClick();
        Support.idle(1000);
        assertTrue(report.isFinishing());
        JSONObject c = db().getJSONArray("complaints").getJSONObject(0);
        assertEquals("冒充律师", c.getString("reason"));
        // byLawyerPhone is the reported lawyer and lawyerPhone the one reporting.
        assertEquals("13800000003", c.getString("byLawyerPhone"));
        assertEquals("13800000001", c.getString("lawyerPhone"));
    }

    @Test
    public void reviewsListTheLawyersEvaluationsNewestFirst() throws Exception {
        StubServer.start().reset();
        // Runs without logging in; the lawyer's four reviews are listed, newest first per the
        // test's name.
        AppraiseListActivity list = open(AppraiseListActivity.class, "id", "13800000001");
        RecyclerView rv = list.findViewById(R.id.xld_recycler);
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("张律师很专业，耐心解答了我的问题。", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        assertEquals("很满意。", ((TextView) rv.getChildAt(2).findViewById(R.id.tv_content)).getText().toString());
    }

    private static View row(Activity a, int index) {
        // Returns the laid-out row at index, or null when that row is not attached.
        return ((RecyclerView) a.findViewById(R.id.xld_recycler)).getChildAt(index);
    }

    @Test
    public void myOrdersDeleteACompletedOrderAndOpenADetail() throws Exception {
        StubServer.start().reset();
        Support.login("13800000001");
        MyOrdersListActivity list = open(MyOrdersListActivity.class);
        RecyclerView rv = list.findViewById(R.id.xld_recycler);
        // The logged-in lawyer has six orders in the seeded data.
        assertEquals(6, rv.getAdapter().getItemCount());
        assertEquals("客户名称：刘先生", ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("待服务", ((TextView) row(list, 0).findViewById(R.id.tv_state)).getText().toString());
        // An order still 待服务 hides its delete control with INVISIBLE, keeping its space.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.tv_delete).getVisibility());
        View done = row(list, 3);
        assertEquals("已完成", ((TextView) done.findViewById(R.id.tv_state)).getText().toString());
        // Deleting the completed order in row 3 drops the count to 5 and moves the next order,
        // 已取消, into row 3.
        done.findViewById(R.id.tv_delete).performClick();
        Support.idle(1000);
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals("已取消", ((TextView) row(list, 3).findViewById(R.id.tv_state)).getText().toString());
        // The server keeps the deleted order but marks it hidden.
        assertTrue(find("orders", "number", "D20250210005").getBoolean("hidden"));
        row(list, 0).performClick();
        Intent toDetail = next(list, OrderDetailActivity.class);
        // Row 0 opens the detail of order D20250228002, passed as id.
        assertEquals("D20250228002", toDetail.getStringExtra("id"));
        // confirming service there and going back shows the order's new state
        OrderDetailActivity detail = Support.open(toDetail);
        Support.until(() -> "确认服务".equals(text(detail, R.id.tv_action)));
        detail.findViewById(R.id.tv_action).performClick();
        Support.until(() -> "去结算".equals(text(detail, R.id.tv_action)));
        detail.finish();
        // The detail's own result code is handed back to the list by hand, and the list must
        // refresh so row 0 reads 待结算.
        shadowOf(list).receiveResult(toDetail, shadowOf(detail).getResultCode(), null);
        // Row 0 can be null while the list rebuilds, hence the null check inside the wait.
        Support.until(() -> row(list, 0) != null && "待结算".equals(text(row(list, 0), R.id.tv_state)));
        assertEquals("待结算", text(row(list, 0), R.id.tv_state));
        // a failed load-more asks for the same page again next time
        for (int i = 1; i <= 10; i++) {
            // Ten copies of order D20250228002, renumbered X1 to X10 with addDate 1 to 10, are
            // added before a fresh list is opened and handed to Support.failedPageComesNext for
            // the getOrders call.
            db().getJSONArray("orders").put(new JSONObject(find("orders", "number", "D20250228002").toString())
                    .put("number", "X" + i).put("addDate", i));
        }
        Support.failedPageComesNext(open(MyOrdersListActivity.class).getWindow().getDecorView(), "getOrders", 15);
    }

    @Test
    public void orderDetailConfirmsServiceThenSettlesOnline() throws Exception {
        StubServer.start().reset();
        Support.login("13800000001");
        OrderDetailActivity detail = open(OrderDetailActivity.class, "id", "D20250228002");
        assertEquals("客户：刘先生", text(detail, R.id.tv_name));
        assertEquals("确认服务", text(detail, R.id.tv_action));
        // Cancelling is offered only before service is confirmed; after confirming the control is
        // GONE.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_cancel_order).getVisibility());
        detail.findViewById(R.id.tv_im).performClick();
        assertEquals("13900000002", next(detail, ChatActivity.class).getStringExtra("userId"));
        // Confirming service sets the order's stateFigure to 1 and turns the action into 去结算.
        detail.findViewById(R.id.tv_action).performClick();
        Support.idle(1500);
        assertEquals(1, find("orders", "number", "D20250228002").getInt("stateFigure"));
        assertEquals("去结算", text(detail, R.id.tv_action));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_cancel_order).getVisibility());

        detail.findViewById(R.id.tv_action).performClick();
        Intent settle = next(detail, SettlementOrderActivity.class);
        SettlementOrderActivity s = Support.open(settle);
        // Settlement checks in order: a type must be chosen, then an amount entered.
        s.findViewById(R.id.tv_byOnline).performClick();
        assertEquals("您还未选择结算类型！", toast());
        s.findViewById(R.id.rb_2).performClick();
        s.findViewById(R.id.tv_byOnline).performClick();
        assertEquals("金额不能为空！", toast());
        // an amount may start with 0 while typed; out-of-range amounts are refused on submit
        ((TextView) s.findViewById(R.id.et_money)).setText("0");
        // Bounds: 0 is below the 0.01 minimum and 99999999 above the 9999999 maximum; 800 passes.
        assertEquals("0", text(s, R.id.et_money));
        s.findViewById(R.id.tv_byOnline).performClick();
        assertEquals("金额不能小于0.01", toast());
        ((TextView) s.findViewById(R.id.et_money)).setText("99999999");
        s.findViewById(R.id.tv_byOnline).performClick();
        assertEquals("金额不能超过9999999", toast());
        ((TextView) s.findViewById(R.id.et_money)).setText("800");
        s.findViewById(R.id.tv_byOnline).performClick();
        Support.idle(1000);
        assertTrue(s.isFinishing());
        JSONObject o = find("orders", "number", "D20250228002");
        // A valid online settlement sets stateFigure 2 and stores the amount as the string 800 and
        // orderType 2 from the rb_2 choice.
        assertEquals(2, o.getInt("stateFigure"));
        assertEquals("800", o.getString("money"));
        assertEquals("2", o.getString("orderType"));
        shadowOf(detail).receiveResult(settle, Activity.RESULT_OK, null);
        Support.idle(1000);
        // Back on the detail, the action reads 客户支付中 and is disabled while the client pays.
        assertEquals("客户支付中", text(detail, R.id.tv_action));
        assertFalse(detail.findViewById(R.id.tv_action).isEnabled());
    }

    @Test
    public void newOrderIsTakenThenCancelledWithAReason() throws Exception {
        StubServer.start().reset();
        Support.login("13800000001");
        // Extras are key, value pairs: order number, caller name, address and call time.
        NewOrderActivity pop = open(NewOrderActivity.class, "orderNumber", "D20250301001", "userName", "陈女士",
                "address", "北京市朝阳区三里屯路19号", "callDateTime", "2025-03-01 09:30");
        assertEquals("呼叫人　陈女士", text(pop, R.id.tv_name));
        pop.findViewById(R.id.btn_take_order).performClick();
        Support.idle(1000);
        assertTrue(pop.isFinishing());
        JSONObject o = find("orders", "number", "D20250301001");
        assertEquals("13800000001", o.getString("lawyerPhone"));
        // Taking the order assigns it to the logged-in lawyer and sets stateFigure 4.
        assertEquals(4, o.getInt("stateFigure"));
        // The popup itself opens the take-order screen, which shows the order's type.
        TakeOrderActivity take = Support.open(next(pop, TakeOrderActivity.class));
        assertEquals("类型：婚姻家庭", text(take, R.id.tv_type));
        take.findViewById(R.id.tv_cancel_order).performClick();
        Intent cancel = next(take, CancelOrderActivity.class);
        CancelOrderActivity c = Support.open(cancel);
        ((TextView) c.findViewById(R.id.et_content)).setText("  ");
        c.findViewById(R.id.btn_cancel).performClick();
        assertEquals("请输入消单原因!", toast());
        ((TextView) c.findViewById(R.id.et_content)).setText("客户电话无人接听");
        c.findViewById(R.id.btn_cancel).performClick();
        Support.idle(1000);
        assertTrue(c.isFinishing());
        // These checks reuse o, fetched before the cancel, so they depend on the server changing
        // that same object rather than replacing it.
        assertEquals(3, o.getInt("stateFigure"));
        assertEquals("客户电话无人接听", o.getString("cancelReason"));
        // A RESULT_OK from the cancel screen closes the take-order screen as well.
        shadowOf(take).receiveResult(cancel, Activity.RESULT_OK, null);
        assertTrue(take.isFinishing());
    }

    @Test
    public void takenOrderServiceIsConfirmed() throws Exception {
        StubServer.start().reset();
        Support.login("13800000001");
        TakeOrderActivity take = open(TakeOrderActivity.class, "orderNumber", "D20250228002", "userPhone", "13900000002");
        // Confirming from the take-order screen toasts, closes it and sets stateFigure 1.
        take.findViewById(R.id.tv_sure_order).performClick();
        Support.idle(1000);
        assertEquals("已确认服务", toast());
        assertTrue(take.isFinishing());
        assertEquals(1, find("orders", "number", "D20250228002").getInt("stateFigure"));
    }

    /** Asks for the next step's trade on the certification screen; returns its number after PayActivity opened. */
    private static String payNextStep(String money) throws Exception {
        // Each call opens a fresh certification screen, so its action text reflects the server's
        // current trades.
        PersonalCertificationActivity cert = open(PersonalCertificationActivity.class);
        assertEquals("去支付认证费用", text(cert, R.id.tv_action));
        cert.findViewById(R.id.tv_action).performClick();
        Support.idle(1000);
        Intent pay = next(cert, PayActivity.class);
        // The amount passed to the pay screen must match the step's fee, e.g. 100 for the first
        // step.
        assertEquals(money, pay.getStringExtra("money"));
        return pay.getStringExtra("id");
    }

    /** Marks the trade paid (tests only) and follows the certification screen to the form it opens. */
    private static <T extends Activity> T formBehindPayment(String money, Class<T> form) throws Exception {
        String num = payNextStep(money);
        // Writing paid=true into the trade makes the next certification screen treat the step as
        // paid and offer its form.
        db().getJSONObject("trades").getJSONObject(num).put("paid", true);
        PersonalCertificationActivity cert = open(PersonalCertificationActivity.class);
        assertTrue(text(cert, R.id.tv_action).startsWith("已支付，去完善"));
        cert.findViewById(R.id.tv_action).performClick();
        Intent i = next(cert, form);
        // The form gets the paid trade's number as tradeNum.
        assertEquals(num, i.getStringExtra("tradeNum"));
        return Support.open(i);
    }

    @Test
    public void certificationPaysTheNextStepButStaysUnpaid() throws Exception {
        StubServer.start().reset();
        // This lawyer's next step costs 100, as payNextStep checks.
        Support.login("13800000002");
        PersonalCertificationActivity cert = open(PersonalCertificationActivity.class);
        assertEquals("资格认证（100元）", text(cert, R.id.rb_qualification_auth));
        assertEquals("专业认证（200元）", text(cert, R.id.rb_professional_auth));
        String num = payNextStep("100");
        JSONObject trade = db().getJSONObject("trades").getJSONObject(num);
        // The trade is checked for identify 2.
        assertEquals(2, trade.getInt("identify"));
        // The pay screen is opened directly with the trade's id and money extras.
        PayActivity pay = open(PayActivity.class, "id", num, "money", "100");
        assertEquals("需支付金额：100　元", text(pay, R.id.tv_money));
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(pay.getPackageManager()).installPackage(alipay);
        pay.findViewById(R.id.rb_aliPay).performClick();
        pay.findViewById(R.id.tv_action).performClick();
        // The payment result arrives only after the longer 3000 ms idle.
        Support.idle(3000);
        assertEquals("支付失败", toast());
        assertFalse(pay.isFinishing());
        assertFalse(trade.getBoolean("paid"));
        // A fresh certification screen still offers payment, since the failed attempt left the
        // trade unpaid.
        assertEquals("去支付认证费用", text(open(PersonalCertificationActivity.class), R.id.tv_action));
    }

    @Test
    public void qualificationFormNamesEachMissingFieldThenUploads() throws Exception {
        StubServer.start().reset();
        Support.login("13800000002");
        QualificationAuthActivity form = formBehindPayment("100", QualificationAuthActivity.class);
        // An 80 by 60 PNG is written to the cache dir and its path is returned as the pick result
        // for both photos.
        File photo = new File(form.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picked = new Intent().putExtra("path", photo.getAbsolutePath());
        // Submit checks fields in a fixed order: head image, work image, practice date, then the
        // five text fields.
        form.findViewById(R.id.tv_action).performClick();
        assertEquals("您还没有选择头像！", toast());
        form.findViewById(R.id.select_headImg).performClick();
        // The head image goes on to a crop screen, whose result comes back to the form; the work
        // image below is taken without cropping.
        shadowOf(form).receiveResult(next(form, SelectPhotoDialog.class), Activity.RESULT_OK, picked);
        Intent crop = next(form, CropImageActivity.class);
        CropImageActivity cropper = Support.open(crop);
        cropper.findViewById(R.id.xld_ok).performClick();
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        form.findViewById(R.id.tv_action).performClick();
        assertEquals("您还没有选择执业证！", toast());
        form.findViewById(R.id.select_workImg).performClick();
        shadowOf(form).receiveResult(next(form, SelectPhotoDialog.class), Activity.RESULT_OK, picked);
        form.findViewById(R.id.tv_action).performClick();
        assertEquals("您还没有选择执业时间！", toast());
        form.findViewById(R.id.tv_time).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based, so updateDate(2015, 2, 1) shows as 2015年03月01日.
        date.updateDate(2015, 2, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Support.idle(100);
        assertEquals("2015年03月01日", text(form, R.id.tv_time));
        int[] fields = {R.id.et_workCard_id, R.id.et_bank_name, R.id.et_bankCard_id, R.id.et_workBank_name, R.id.et_workBankCard_id};
        String[] missing = {"执业证号不能为空！", "银行卡开户行不能为空！", "银行卡卡号不能为空！", "律所银行卡开户行不能为空！", "律所银行卡卡号不能为空！"};
        for (int k = 0; k < fields.length; k++) {
            // Each pass submits, expects the toast for the first empty field, then fills it with
            // V0 to V4, so fields are validated in array order.
            form.findViewById(R.id.tv_action).performClick();
            assertEquals(missing[k], toast());
            ((TextView) form.findViewById(fields[k])).setText("V" + k);
        }
        form.findViewById(R.id.tv_action).performClick();
        Support.idle(2000);
        assertEquals("提交成功，请等待审核", toast());
        assertTrue(form.isFinishing());
        JSONObject app = db().getJSONArray("applications").getJSONObject(0);
        assertEquals("qualification", app.getString("kind"));
        // license comes from the first text field and lawyerPlaceCardNumber from the last.
        assertEquals("V0", app.getString("license"));
        assertEquals("V4", app.getString("lawyerPlaceCardNumber"));
        // After submitting, the lawyer is marked reviewing on the server.
        assertTrue(find("lawyers", "phone", "13800000002").getBoolean("reviewing"));
    }

    private static void tap(View cell) {
        // The tap goes to the name inside the cell, followed by a short idle.
        cell.findViewById(R.id.tv_name).performClick();
        Support.idle(100);
    }

    @Test
    public void professionalFormTakesOneToThreeSpecialities() throws Exception {
        StubServer.start().reset();
        Support.login("13800000001");
        ProfessionalAuthActivity form = formBehindPayment("200", ProfessionalAuthActivity.class);
        form.findViewById(R.id.tv_action).performClick();
        // Submitting with nothing selected is refused.
        assertEquals("请至少选择一项擅长专业！", toast());
        RecyclerView rv = form.findViewById(R.id.mRecyclerView);
        assertEquals(8, rv.getAdapter().getItemCount());
        // Tapping four cells keeps three selected and toasts on the fourth.
        for (int k = 0; k < 4; k++) {
            tap(rv.getChildAt(k));
        }
        assertEquals("最多选择3项", toast());
        // Tapping cell 1 again deselects it, so cell 3 is accepted, leaving cells 0, 2 and 3,
        // stored comma-joined as 婚姻家庭,合同纠纷,交通事故.
        tap(rv.getChildAt(1));
        tap(rv.getChildAt(3));
        form.findViewById(R.id.tv_action).performClick();
        Support.idle(1000);
        assertTrue(form.isFinishing());
        JSONObject app = db().getJSONArray("applications").getJSONObject(0);
        assertEquals("professional", app.getString("kind"));
        assertEquals("婚姻家庭,合同纠纷,交通事故", app.getString("beGoodAtCannelName"));
    }
}
