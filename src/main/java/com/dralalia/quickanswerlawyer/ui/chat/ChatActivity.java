/*
 * Shows a one-to-one text chat with the user whose id arrives in the extra "userId". The title is
 * that user's stored name, or the id when no name is stored. refresh rebuilds the visible list
 * from the chat SDK's conversation on resume, after each send, and on each new or offline message
 * event. Events are only received between onResume and onPause, so a paused screen catches up on
 * its next resume. Only text messages are listed, and each sent message carries the sender's name
 * and avatar taken from the shared preferences.
 */
package com.dralalia.quickanswerlawyer.ui.chat;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.bean.ChatUser;
import com.dralalia.quickanswerlawyer.db.ChatUserDao;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 与 extra "userId" 的单聊
 */
public class ChatActivity extends TitleBarActivity implements EMEventListener {

    private String userId;
    /**
     * Backing list of the adapter; refresh clears and refills it in place, so the adapter keeps
     * the same instance.
     */
    private final List<EMMessage> messages = new ArrayList<>();
    private BaseRecyclerAdapter<EMMessage> adapter;
    private RecyclerView rv_messages;
    private EditText et_message;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initView() {
        // A missing extra becomes "", which keeps the equals check in onBind and the
        // getConversation call off a null id.
        userId = getIntent().getStringExtra("userId") == null ? "" : getIntent().getStringExtra("userId");
        ChatUser user = new ChatUserDao(this).getUser(userId);
        setTitle(user != null && !TextUtils.isEmpty(user.getName()) ? user.getName() : userId);
        et_message = bind(R.id.et_message);
        rv_messages = bind(R.id.rv_messages);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacks rows from the bottom, so a short conversation sits next to the input field like a
        // chat log.
        layoutManager.setStackFromEnd(true);
        rv_messages.setLayoutManager(layoutManager);
        adapter = new BaseRecyclerAdapter<EMMessage>(messages, R.layout.item_chat_message) {
            @Override
            public void onBind(int position, EMMessage data, BaseRecyclerAdapter.ViewHolder holder) {
                // A message counts as mine when its sender is not the other user: e.g. from equal
                // to userId gives a white bubble aligned left, and any other sender gives a green
                // bubble aligned right.
                boolean mine = !userId.equals(data.getFrom());
                TextView tv_message = holder.bind(R.id.tv_chat_text);
                // The cast holds because refresh only keeps messages of type TXT.
                tv_message.setText(((TextMessageBody) data.getBody()).getMessage());
                tv_message.setBackgroundColor(mine ? 0xFF9FE658 : 0xFFFFFFFF);
                ((LinearLayout) holder.itemView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            }
        };
        rv_messages.setAdapter(adapter);
        bind(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage});
        refresh();
    }

    @Override
    protected void onPause() {
        EMChatManager.getInstance().unregisterEventListener(this);
        super.onPause();
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        // refresh touches the adapter and the RecyclerView, so it is posted to the main thread
        // whatever thread the SDK delivers the event on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    private void send() {
        String text = et_message.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(text, userId);
        // An unset preference reads as "", so both attributes are always present, though possibly
        // empty.
        message.setAttribute("userName", getStringSharedPreferences("userName"));
        message.setAttribute("userHead", getStringSharedPreferences("userHead"));
        // The field is cleared at once, before the send result is known; on failure only a toast
        // reports it and the text is not restored.
        et_message.setText("");
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("发送失败：" + error);
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // Redraws straight after handing the message over, without waiting for onSuccess or
        // onError.
        refresh();
    }

    private void refresh() {
        EMConversation conversation = EMChatManager.getInstance().getConversation(userId);
        // Every refresh marks the whole conversation read, including messages that arrive while
        // the screen is in front.
        conversation.markAllMessagesAsRead();
        messages.clear();
        for (EMMessage message : conversation.getAllMessages()) {
            if (message.getType() == EMMessage.Type.TXT) {
                messages.add(message);
            }
        }
        adapter.notifyDataSetChanged();
        // Guards the scroll, since an empty list would give position -1.
        if (!messages.isEmpty()) {
            rv_messages.scrollToPosition(messages.size() - 1);
        }
    }
}
