// Stand-in for the Easemob chat SDK: in-process, in-memory.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Accounts, and each account's conversations, live in this process; callbacks run on a worker thread. */
public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();

    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, Map<String, EMConversation>> boxes = new HashMap<>();
    private final Map<EMEventListener, List<EMNotifierEvent.Event>> listeners = new LinkedHashMap<>();
    private String currentUser;

    public static EMChatManager getInstance() { return INSTANCE; }

    /** Creates or replaces the account, as the chat server's user registration does. */
    public synchronized void createAccountOnServer(String username, String password) {
        accounts.put(username, password);
    }

    public void login(String username, String password, EMCallBack callback) {
        boolean ok;
        synchronized (this) {
            ok = password != null && password.equals(accounts.get(username));
            if (ok) currentUser = username;
        }
        answer(callback, ok, 202, "invalid username or password");
    }

    public void logout(EMCallBack callback) {
        synchronized (this) {
            currentUser = null;
        }
        answer(callback, true, 0, null);
    }

    /** Conversations are kept in memory, so they are always loaded. */
    public void loadAllConversations() {
    }

    /** The nickname only shows in the cloud's push notices; there are none here. */
    public synchronized boolean updateCurrentUserNick(String nick) {
        return currentUser != null;
    }

    public synchronized String getCurrentUser() { return currentUser; }
    public synchronized boolean isConnected() { return currentUser != null; }

    public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        listeners.put(listener, Arrays.asList(events));
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }

    private Map<String, EMConversation> box(String owner) {
        return boxes.computeIfAbsent(owner, o -> new LinkedHashMap<>());
    }

    private EMConversation conversation(String owner, String peer) {
        return box(owner).computeIfAbsent(peer, EMConversation::new);
    }

    public synchronized EMConversation getConversation(String userName) {
        return conversation(currentUser, userName);
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(box(currentUser));
    }

    public synchronized boolean deleteConversation(String userName) {
        return box(currentUser).remove(userName) != null;
    }

    public synchronized int getUnreadMsgsCount() {
        int n = 0;
        for (EMConversation c : box(currentUser).values()) n += c.getUnreadMsgCount();
        return n;
    }

    public void sendMessage(EMMessage message, EMCallBack callback) {
        boolean ok;
        synchronized (this) {
            ok = currentUser != null;
            if (ok) {
                message.from = currentUser;
                message.msgTime = System.currentTimeMillis();
                conversation(currentUser, message.to).add(message, false);
            }
        }
        answer(callback, ok, 201, "not logged in");
    }

    /**
     * Delivers a message as the chat cloud would: a text message goes into its recipient's conversation with the
     * sender (unread); a command message is not stored. When the recipient is logged in, the listeners hear of it
     * on the main thread.
     */
    public void receiveMessage(final EMMessage message) {
        final EMNotifierEvent event;
        synchronized (this) {
            boolean cmd = message.getType() == EMMessage.Type.CMD;
            if (!cmd) conversation(message.to, message.from).add(message, true);
            if (currentUser == null || !currentUser.equals(message.to)) return;
            event = new EMNotifierEvent(cmd ? EMNotifierEvent.Event.EventNewCMDMessage
                    : EMNotifierEvent.Event.EventNewMessage, message);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            List<EMEventListener> targets = new ArrayList<>();
            synchronized (this) {
                for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> e : listeners.entrySet()) {
                    if (e.getValue().contains(event.getEvent())) targets.add(e.getKey());
                }
            }
            for (EMEventListener l : targets) l.onEvent(event);
        });
    }

    private static void answer(final EMCallBack callback, final boolean ok, final int code, final String error) {
        if (callback == null) return;
        new Thread(() -> {
            if (ok) callback.onSuccess();
            else callback.onError(code, error);
        }).start();
    }
}
