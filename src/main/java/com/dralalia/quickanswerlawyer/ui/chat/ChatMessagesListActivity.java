/*
 * Lists the chat conversations that hold at least one message, with the newest last message first,
 * and refreshes on resume and on new or offline message events. Rows are removed through
 * SwipeRecyclerAdapter, and an observer on that adapter compares the snapshot of user names in
 * shownUsers with what remains in conversations. It then deletes each missing conversation from
 * the chat SDK. The snapshot must be retaken after every change to conversations, which both
 * refresh and the observer do; otherwise a later removal would be compared against stale names.
 */
package com.dralalia.quickanswerlawyer.ui.chat;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.utils.SwipeRecyclerAdapter;
import com.dralalia.xldutils.activitys.TitleBarActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会话列表，侧滑删除会话
 */
public class ChatMessagesListActivity extends TitleBarActivity implements EMEventListener {

    private final ArrayList<EMConversation> conversations = new ArrayList<>();
    /**
     * User names of the rows as last shown, in the same order as conversations.
     */
    private final List<String> shownUsers = new ArrayList<>();
    private SwipeRecyclerAdapter adapter;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_chat_messages_list;
    }

    @Override
    protected void initView() {
        setTitle("消息");
        RecyclerView mRecyclerView = bind(R.id.rv_conversations);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SwipeRecyclerAdapter(this, conversations);
        // The adapter's delete button only drops the row; the conversation is deleted here too.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                // E.g. with shownUsers [a, b, c] and conversations now holding a and c, only b is
                // missing, so deleteConversation("b") runs and the snapshot becomes [a, c].
                for (String user : shownUsers) {
                    if (!containsUser(user)) {
                        EMChatManager.getInstance().deleteConversation(user);
                    }
                }
                rememberUsers();
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads the list before registering, so events only ever refresh an already filled list.
        refresh();
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage});
    }

    @Override
    protected void onPause() {
        EMChatManager.getInstance().unregisterEventListener(this);
        super.onPause();
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    private void refresh() {
        conversations.clear();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            // Empty conversations are left out of the list.
            if (conversation.getAllMsgCount() > 0) {
                conversations.add(conversation);
            }
        }
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                // The arguments are swapped to sort in descending order: last messages at times
                // 200 and 100 put the one at 200 first.
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        rememberUsers();
        adapter.notifyDataSetChanged();
    }

    private void rememberUsers() {
        shownUsers.clear();
        for (EMConversation conversation : conversations) {
            shownUsers.add(conversation.getUserName());
        }
    }

    private boolean containsUser(String user) {
        for (EMConversation conversation : conversations) {
            if (conversation.getUserName().equals(user)) {
                return true;
            }
        }
        return false;
    }
}
