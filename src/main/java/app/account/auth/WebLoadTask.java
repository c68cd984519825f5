package app.account.auth;

import app.account.auth.util.MessageUtil;

import com.baidu.platformsdk.WebActivity;

//在WebView中加载页面地址
public class WebLoadTask implements Runnable {
    public final WebActivity activity;

    public WebLoadTask(WebActivity webActivity) {
        this.activity = webActivity;
    }

    @Override
    public void run() {
        String message = "load url :" + this.activity.l;
        WebActivity webActivity = this.activity;
        // The activity's l goes through MessageUtil.buildUrl before loading into g.
        webActivity.g.loadUrl(MessageUtil.buildUrl(webActivity, webActivity.l));
    }
}
