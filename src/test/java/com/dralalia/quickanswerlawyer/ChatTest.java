/*
 * Robolectric tests that drive the lawyer app's chat features end to end against a StubServer.
 * Each test resets the stub and calls loggedInHome, which logs the lawyer in through the home
 * screen's messages button and deletes every existing conversation so that counts start from zero.
 * Incoming text or command messages are then injected with receive or
 * EMChatManager.receiveMessage. The tests check the conversation list, chat screen, stored
 * ChatUser rows, notifications and the stub's recorded state. Support.open turns a captured intent
 * into a running activity, and Support.idle is given a millisecond budget after each step that
 * starts asynchronous work.
 */
package com.dralalia.quickanswerlawyer;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.daimajia.swipe.SwipeLayout;
import com.dralalia.quickanswerlawyer.bean.ChatUser;
import com.dralalia.quickanswerlawyer.db.ChatUserDao;
import com.dralalia.quickanswerlawyer.ui.LoginActivity;
import com.dralalia.quickanswerlawyer.ui.MainActivity;
import com.dralalia.quickanswerlawyer.ui.chat.ChatActivity;
import com.dralalia.quickanswerlawyer.ui.chat.ChatMessagesListActivity;
import com.dralalia.quickanswerlawyer.ui.order.NewOrderActivity;
import com.dralalia.quickanswerlawyer.ui.order.OrderDetailActivity;
import com.dralalia.quickanswerlawyer.ui.order.TakeOrderActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

import static com.dralalia.quickanswerlawyer.Support.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * LAWYER is the account that logs in and to which every injected message is addressed; CLIENT
     * is the peer whose messages arrive in several tests.
     */
    private static final String LAWYER = "13800000001";
    private static final String CLIENT = "13900000001";

    /** Home screen; its messages button sends a logged-out lawyer to LoginActivity, where the lawyer logs in. */
    private MainActivity loggedInHome() throws Exception {
        // The home activity is kept and returned so tests can click its messages button again and
        // read the intents it starts after login.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.xld_right).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Checking the intent's target first makes a changed login gate fail here with a clear
        // message, rather than later in Support.open.
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Support.open(intent);
        ((EditText) login.findViewById(R.id.phone)).setText(LAWYER);
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.sign_in_button).performClick();
        // Login is asynchronous, and the 1500 ms idle lets the stub answer and the chat SDK sign
        // in before getCurrentUser is compared.
        Support.idle(1500);
        EMChatManager chat = EMChatManager.getInstance();
        assertEquals(LAWYER, chat.getCurrentUser());
        // Deleting every conversation held by the chat manager makes list rows and unread counts
        // depend only on what the current test receives.
        for (String peer : chat.getAllConversations().keySet()) {
            chat.deleteConversation(peer);
        }
        return main;
    }

    /**
     * Builds an incoming text message from `from` to LAWYER and attaches the sender's display name
     * and head image path; the tests below show these attributes labelling the conversation row
     * and being saved as a ChatUser. The 200 ms idle lets the app's listeners run before callers
     * assert.
     */
    private static void receive(String from, String text) {
        EMMessage m = EMMessage.createTxtReceiveMessage(from, LAWYER, text);
        m.setAttribute("userName", "陈女士");
        m.setAttribute("userHead", "img/user1.png");
        EMChatManager.getInstance().receiveMessage(m);
        Support.idle(200);
    }

    @Test
    public void messagesButtonListsConversationsThatOpenOrDelete() throws Exception {
        // reset returns the stub to its seeded data, so orders and users look the same in every
        // test.
        StubServer.start().reset();
        MainActivity main = loggedInHome();
        // Two messages from one peer must give a single row that shows the later text and an
        // unread count of 2.
        receive(CLIENT, "在吗");
        receive(CLIENT, "想咨询离婚财产");

        main.findViewById(R.id.xld_right).performClick();
        ChatMessagesListActivity list = Support.open(shadowOf(main).getNextStartedActivity());
        Support.idle(300);
        RecyclerView rv = list.findViewById(R.id.rv_conversations);
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = rv.getChildAt(0);
        assertEquals("陈女士", text(row, R.id.tv_name));
        assertEquals("想咨询离婚财产", text(row, R.id.tv_content));
        assertEquals("2", text(row, R.id.tv_unRead));
        // The pattern accepts hours and minutes with an optional leading "MM-dd " part, so either
        // time format the row may show passes.
        assertTrue(text(row, R.id.tv_time).matches("(\\d\\d-\\d\\d )?\\d\\d:\\d\\d"));

        // Tapping the row's content area opens ChatActivity and passes the peer id as userId.
        row.findViewById(R.id.contentLayout).performClick();
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(CLIENT, chat.getStringExtra("userId"));

        ((SwipeLayout) row.findViewById(R.id.swipeLayout)).open();
        row.findViewById(R.id.bottom_wrapper).performClick();
        Support.idle(300);
        assertEquals(0, rv.getAdapter().getItemCount());
        assertFalse(EMChatManager.getInstance().getAllConversations().containsKey(CLIENT));
    }

    @Test
    public void chatFromOrderSendsTypedTextAndShowsReplies() throws Exception {
        StubServer.start().reset();
        loggedInHome();
        // Opens an order's detail by its seeded number; the 1000 ms idle covers the detail load,
        // whose customer the chat button then targets.
        OrderDetailActivity order = Support.open(new Intent(RuntimeEnvironment.getApplication(),
                OrderDetailActivity.class).putExtra("id", "D20250228002"));
        Support.idle(1000);
        order.findViewById(R.id.tv_im).performClick();
        ChatActivity chat = Support.open(shadowOf(order).getNextStartedActivity());
        assertEquals("刘先生", chat.getTitle().toString());

        // The conversation is fetched before sending so its message counts can be read directly;
        // its id is that order's customer phone.
        EMConversation conv = EMChatManager.getInstance().getConversation("13900000002");
        ((EditText) chat.findViewById(R.id.et_message)).setText("  ");
        chat.findViewById(R.id.tv_send).performClick();
        assertEquals(0, conv.getAllMsgCount());
        ((EditText) chat.findViewById(R.id.et_message)).setText("您好，我是张律师");
        chat.findViewById(R.id.tv_send).performClick();
        Support.idle(300);
        // A successful send clears the input box and adds exactly one message.
        assertEquals("", text(chat, R.id.et_message));
        assertEquals(1, conv.getAllMsgCount());
        EMMessage sent = conv.getLastMessage();
        assertEquals(LAWYER, sent.getFrom());
        // Outgoing messages carry the lawyer's own display name as the userName attribute, the
        // same key receive attaches on incoming ones.
        assertEquals("张明", sent.getStringAttribute("userName", null));

        // The reply arrives while the chat is open and must appear under the sent message, in
        // arrival order.
        receive("13900000002", "好的");
        RecyclerView rv = chat.findViewById(R.id.rv_messages);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("您好，我是张律师", text(rv.getChildAt(0), R.id.tv_chat_text));
        assertEquals("好的", text(rv.getChildAt(1), R.id.tv_chat_text));
        // Masking with HORIZONTAL_GRAVITY_MASK drops vertical bits, so the check is only that own
        // messages align right and the peer's align left.
        assertEquals(Gravity.RIGHT, ((LinearLayout) rv.getChildAt(0)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.LEFT, ((LinearLayout) rv.getChildAt(1)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // With the chat screen open, the received reply must leave no unread count.
        assertEquals(0, conv.getUnreadMsgCount());
    }

    @Test
    public void incomingMessageShowsTipSavesSenderAndNotifies() throws Exception {
        StubServer.start().reset();
        MainActivity main = loggedInHome();
        // The messages tip starts hidden, because loggedInHome cleared all conversations, and must
        // appear on the first incoming message.
        assertEquals(View.GONE, main.findViewById(R.id.xld_tip).getVisibility());
        receive(CLIENT, "律师您好");

        assertEquals(View.VISIBLE, main.findViewById(R.id.xld_tip).getVisibility());
        // The sender's name and head path from the message attributes are stored locally, keyed by
        // the sender id.
        ChatUser user = new ChatUserDao(main).getUser(CLIENT);
        assertEquals("陈女士", user.getName());
        assertEquals("img/user1.png", user.getHeadUrl());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification uses the sender's name as title and the message text as
        // body.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("陈女士", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("律师您好", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void newOrderPushCountsDownAndTakesTheOrder() throws Exception {
        StubServer.start().reset();
        // A second home screen is built and destroyed first; the later null check on it shows that
        // only the live home screen reacts to the push.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup().destroy();
        MainActivity main = loggedInHome();
        // The command payload names the lawyerNewOrder action and carries the order number, caller
        // name, address and call time; it is delivered as a command message from "admin".
        String push = new JSONObject().put("action", "lawyerNewOrder").put("orderNumber", "D20250301001")
                .put("userName", "陈女士").put("address", "北京市朝阳区三里屯路19号")
                .put("callDateTime", "2025-03-01 09:30").toString();
        EMChatManager.getInstance().receiveMessage(EMMessage.createCmdReceiveMessage("admin", LAWYER, push));
        Support.idle(200);

        // The live home screen must open NewOrderActivity showing the push's fields.
        NewOrderActivity dialog = Support.open(shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(closed.get()).getNextStartedActivity());
        // Each label puts a caption and a full-width space before the value.
        assertEquals("呼叫人　陈女士", text(dialog, R.id.tv_name));
        assertEquals("呼叫地点　北京市朝阳区三里屯路19号", text(dialog, R.id.tv_address));
        assertEquals("呼叫时间　2025-03-01 09:30", text(dialog, R.id.tv_time));
        // the dialog keeps the 80 % of the screen's width that its onCreate asks for
        int width = dialog.getWindow().getDecorView().getWidth(), screen = dialog.getResources().getDisplayMetrics().widthPixels;
        // The bounds allow rounding around the requested width: on a 1000 px screen any width from
        // 751 to 849 passes.
        assertTrue(width + " of " + screen, width > screen * 0.75 && width < screen * 0.85);
        // After 10 simulated seconds the countdown bar must have moved down; the open range
        // tolerates tick timing instead of requiring one exact value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        int left = ((ProgressBar) dialog.findViewById(R.id.pb)).getProgress();
        assertTrue(String.valueOf(left), left > 480 && left < 510);

        // Taking the order calls the stub. It must show the success toast, start TakeOrderActivity
        // with the customer phone and case type of the stub's order, and finish the dialog.
        dialog.findViewById(R.id.btn_take_order).performClick();
        Support.idle(1000);
        assertEquals("接单成功", ShadowToast.getTextOfLatestToast());
        Intent take = shadowOf(dialog).getNextStartedActivity();
        assertEquals(TakeOrderActivity.class.getName(), take.getComponent().getClassName());
        // userPhone comes from the stub's order record; the push itself carried no phone.
        assertEquals(CLIENT, take.getStringExtra("userPhone"));
        assertEquals("婚姻家庭", take.getStringExtra("type"));
        assertTrue(dialog.isFinishing());
        TakeOrderActivity taken = Support.open(take);
        taken.findViewById(R.id.tv_im).performClick();
        assertEquals(CLIENT, shadowOf(taken).getNextStartedActivity().getStringExtra("userId"));
        // Taking the order must also store the caller as a ChatUser so that the chat can show a
        // name.
        assertEquals("陈女士", new ChatUserDao(taken).getUser(CLIENT).getName());
        // Scans the stub's orders for the pushed number; after the take, it must record the
        // lawyer's phone and state figure 4.
        JSONArray orders = StubServer.start().state().getJSONArray("orders");
        JSONObject order = null;
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("number").equals("D20250301001")) order = orders.getJSONObject(i);
        }
        assertEquals(LAWYER, order.getString("lawyerPhone"));
        assertEquals(4, order.getInt("stateFigure"));

        // The same push is delivered again for an order that is already taken. The second dialog
        // must refuse with the already-taken toast and start nothing.
        EMChatManager.getInstance().receiveMessage(EMMessage.createCmdReceiveMessage("admin", LAWYER, push));
        Support.idle(200);
        NewOrderActivity late = Support.open(shadowOf(main).getNextStartedActivity());
        late.findViewById(R.id.btn_take_order).performClick();
        Support.idle(1000);
        assertEquals("该订单已被接", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(late).getNextStartedActivity());
        // After 61 simulated seconds, just past the countdown, the unanswered dialog must have
        // closed itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(late.isFinishing());
    }
}
