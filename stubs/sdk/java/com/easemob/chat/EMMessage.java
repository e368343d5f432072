// Stand-in for the Easemob chat SDK.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
    public enum Type { TXT, CMD }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    public enum Direct { SEND, RECEIVE }

    public Direct direct;
    String from, to;
    long msgTime = System.currentTimeMillis();
    private final Type type;
    private final MessageBody body;
    private final Map<String, String> attributes = new HashMap<>();

    private EMMessage(Type type, Direct direct, String from, String to, MessageBody body) {
        this.type = type;
        this.direct = direct;
        this.from = from;
        this.to = to;
        this.body = body;
    }

    public static EMMessage createTxtSendMessage(String text, String to) {
        return new EMMessage(Type.TXT, Direct.SEND, null, to, new TextMessageBody(text));
    }

    public static EMMessage createTxtReceiveMessage(String from, String to, String text) {
        return new EMMessage(Type.TXT, Direct.RECEIVE, from, to, new TextMessageBody(text));
    }

    public static EMMessage createCmdReceiveMessage(String from, String to, String action) {
        return new EMMessage(Type.CMD, Direct.RECEIVE, from, to, new CmdMessageBody(action));
    }

    public Type getType() { return type; }
    /**
     * Always Chat in this stub, while the SDK returns the chat type set on the message, which can
     * also be GroupChat or ChatRoom.
     */
    public ChatType getChatType() { return ChatType.Chat; }
    public String getFrom() { return from; }
    public String getTo() { return to; }
    public MessageBody getBody() { return body; }
    public long getMsgTime() { return msgTime; }

    public synchronized void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public synchronized String getStringAttribute(String key, String def) {
        String v = attributes.get(key);
        return v == null ? def : v;
    }
}
