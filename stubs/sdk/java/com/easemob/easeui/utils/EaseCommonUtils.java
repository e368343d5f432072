// Stand-in for Easemob's EaseUI kit: message text helpers.
package com.easemob.easeui.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;

public class EaseCommonUtils {
    /** The text of a text message; a short marker for any other kind. */
    public static String getMessageDigest(EMMessage message, Context context) {
        MessageBody body = message.getBody();
        return body instanceof TextMessageBody ? ((TextMessageBody) body).getMessage() : "[消息]";
    }
}
