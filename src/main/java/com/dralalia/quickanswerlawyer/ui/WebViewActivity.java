/*
 * Hosts a WebView with JavaScript turned on, loads the URL passed in the intent, and keeps the
 * title bar in step with the page's title. Back presses step through the web history before they
 * leave the screen.
 */
package com.dralalia.quickanswerlawyer.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralalia.quickanswerlawyer.R;
import com.dralalia.xldutils.activitys.TitleBarActivity;

/**
 * 显示 extra "url" 指定的网页，标题取网页标题
 */
public class WebViewActivity extends TitleBarActivity {

    private WebView webView;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initView() {
        // Starts blank and is filled in when the page reports its title.
        setTitle("");
        webView = bind(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
        String url = getIntent().getStringExtra("url");
        // With no url extra, the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
