// Stand-in for the Easemob chat SDK.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final String userName;
    private final List<EMMessage> messages = new ArrayList<>();
    private int unread;

    EMConversation(String userName) {
        this.userName = userName;
    }

    synchronized void add(EMMessage m, boolean isUnread) {
        messages.add(m);
        if (isUnread) unread++;
    }

    public String getUserName() { return userName; }
    public synchronized List<EMMessage> getAllMessages() { return new ArrayList<>(messages); }
    public synchronized int getAllMsgCount() { return messages.size(); }
    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
    public synchronized int getUnreadMsgCount() { return unread; }

    public synchronized void markAllMessagesAsRead() {
        unread = 0;
    }
}
