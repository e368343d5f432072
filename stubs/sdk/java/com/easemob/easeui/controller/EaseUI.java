// Stand-in for Easemob's EaseUI kit: holds the notifier.
package com.easemob.easeui.controller;

import android.app.Activity;
import android.content.Context;

import com.easemob.easeui.model.EaseNotifier;

public class EaseUI {
    private static final EaseUI INSTANCE = new EaseUI();
    private EaseNotifier notifier;

    public static EaseUI getInstance() { return INSTANCE; }

    /** Called once by the Application; the notifier needs its context. */
    public synchronized void init(Context context) {
        notifier = new EaseNotifier(context.getApplicationContext());
    }

    /** No activity stack is kept: the notifier always posts. */
    public void popActivity(Activity activity) {
    }

    public synchronized EaseNotifier getNotifier() { return notifier; }
}
