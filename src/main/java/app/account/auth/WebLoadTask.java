/*
 * Runnable that loads the WebActivity's page into its webView. Because it calls WebView.loadUrl,
 * it has to run on the UI thread, for example posted to a main-looper Handler.
 */
package app.account.auth;

import platform.util.MessageUtil;

import com.baidu.platformsdk.WebActivity;

//在WebView中加载页面地址
public class WebLoadTask implements Runnable {
    public final WebActivity activity;

    public WebLoadTask(WebActivity webActivity) {
        this.activity = webActivity;
    }

    @Override
    public void run() {
        String message = "load url :" + this.activity.url;
        // The activity's url goes through MessageUtil.injectAccessToken before loading into webView.
        this.activity.webView.loadUrl(MessageUtil.injectAccessToken(this.activity, this.activity.url));
    }
}
