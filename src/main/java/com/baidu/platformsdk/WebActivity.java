/*
 * Shows the "URL" extra in a WebView that fills the screen. onCreate sets the view up and then
 * posts WebLoadTask to the main looper, so loading starts only after onCreate has returned. Back
 * walks the page history before closing the screen, and onDestroy releases the WebView.
 */
package com.baidu.platformsdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.account.auth.LoginWatchActivity;
import app.account.auth.WebLoadTask;
import app.ui.base.PageStack;

/**
 * Plain web page of the platform: loads the "URL" extra, with the session's access token filled
 * in (WebLoadTask), in a full-screen WebView. Back goes back in the page history first.
 */
public class WebActivity extends LoginWatchActivity {

    public String url;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("URL");
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links stay inside this page.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // Without a URL the screen closes at once; the WebView created above is still released in
        // onDestroy.
        if (url == null) {
            finish();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new WebLoadTask(this));
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public PageStack getViewControllerManager() {
        // Returns null because this screen keeps no stack of pages.
        return null;
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the activity is still in place.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
