/*
 * Steers navigation in the full-screen web page: web links are reloaded here with extra headers,
 * other schemes go to other apps, and a failed load hides the WebView behind the activity's error
 * panel. shownUrl, errorUrl, netError, webView and errorLayout are shared with
 * FullWebViewActivity, ProgressChromeClient and RetryClickListener. The error flag set here keeps
 * the progress client from showing the WebView again until a retry clears it.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.account.auth.PlatformManager;
import app.common.state.AppState;

import com.baidu.platform.ui.FullWebViewActivity;

import java.util.HashMap;

/**
 * Web client of the full-screen web page. http(s) links load in place with a Referer header (and
 * Gray: 1 in gray mode). Other schemes open in another app only when listed in the server's
 * support_scheme_data; a missing app gives a toast. A load error shows the network error panel.
 * SSL errors cancel the load. The page shown is kept in the activity's shownUrl for its bridge.
 */
public class PageWebViewClient extends WebViewClient {
    public final FullWebViewActivity activity;

    public PageWebViewClient(FullWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Matches http and https alike; returning true tells the WebView that this code has taken
        // over the load.
        if (url.startsWith("http")) {
            // A fresh header map is built for each load, so the Gray header follows the gray-mode
            // flag at the moment of each click.
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Referer", url);
            if (AppState.AppStateHolder.instance.grayMode) {
                headers.put("Gray", "1");
            }
            activity.shownUrl = url;
            view.loadUrl(url, headers);
            return true;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // With no app to take the intent, the load is still consumed so the WebView does not
            // try the unknown scheme itself; the toast is posted to the view's UI thread.
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // "app not installed"
                        Toast.makeText(activity, "\u5e94\u7528\u672a\u5b89\u88c5", Toast.LENGTH_SHORT).show();
                    }
                });
                return true;
            }
            String schemeData = PlatformManager.InstanceHolder.INSTANCE.context
                    .getSharedPreferences("bdp_pref", 0).getString("support_scheme_data", "");
            if (schemeData != null && schemeData.length() > 0) {
                // only schemes listed in the "#"-separated preference may be opened externally
                for (String scheme : schemeData.split("#")) {
                    if (scheme.length() > 0 && url.startsWith(scheme)) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        return true;
                    }
                }
            }
            // An app exists but its scheme is not listed, so false leaves the URL to the WebView.
            return false;
        } catch (Exception e) {
            // A failing parse or start also falls back to the WebView.
            return false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.shownUrl = url;
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // errorUrl is recorded for every failure, but only http(s) failures show the error panel.
        activity.errorUrl = failingUrl;
        if (failingUrl == null || !failingUrl.startsWith("http")) {
            return;
        }
        // The error flag goes up before the view is hidden, so a later 100% progress event cannot
        // make the WebView visible over the panel.
        FullWebViewActivity.setNetError(activity, true);
        if (activity.webView != null) {
            activity.webView.clearCache(true);
        }
        view.setVisibility(View.GONE);
        if (activity.errorLayout != null && activity.errorLayout.getVisibility() != View.VISIBLE) {
            activity.errorLayout.setVisibility(View.VISIBLE);
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        handler.useHttpAuthUsernamePassword();
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (handler != null) {
            handler.cancel();
        }
    }
}
