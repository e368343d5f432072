/*
 * Splash screen that waits 3 seconds, then opens the guide or MainActivity and finishes.
 */
package com.dralalia.quickanswerlawyer.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dralalia.quickanswerlawyer.R;
import com.dralalia.xldutils.activitys.BaseActivity;

/**
 * 启动页
 */
public class LauncherActivity extends BaseActivity implements Handler.Callback {

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        handler = new Handler(this);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Defaults to true, so the guide is shown until GuideActivity stores false.
                if (getBooleanSharedPreferences("isFirst", true)) {
                    goActivity(GuideActivity.class);
                } else
                    goActivity(MainActivity.class);

                finish();

            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed run, so leaving early does not start the next screen after
        // this one is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean handleMessage(Message msg) {

        return true;
    }
}
