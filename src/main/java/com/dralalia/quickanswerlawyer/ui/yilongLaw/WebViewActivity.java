/*
 * Shows a bundled asset page named by the launching intent's filename extra, in a WebView with
 * built-in zoom that decodes text as UTF-8, and uses the title extra as the window title when
 * present.
 */
package com.dralalia.quickanswerlawyer.ui.yilongLaw;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.dralalia.quickanswerlawyer.R;

/**
 * 显示本地网页
 */
public class WebViewActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yilong_lawyer);
        webView = findViewById(R.id.yilong_webview);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        String fileName = getIntent().getExtras().getString("filename");
        String title = getIntent().getExtras().getString("title");
        // An absent or empty title keeps the activity's default title.
        if (title != null && !"".equals(title)) setTitle(title);
        webView.loadUrl("file:///android_asset/" + fileName);
    }
}
