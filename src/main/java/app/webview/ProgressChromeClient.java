/*
 * Drives the loading view and page visibility of the full-screen web page from progress events,
 * reading the netError flag that the web client and the retry button set.
 */
package app.webview;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.baidu.platform.ui.FullWebViewActivity;

/**
 * Chrome client of the full-screen web page: hides the loading view once the page is past 85%
 * and shows the WebView at 100%, unless a network error is being shown.
 */
public class ProgressChromeClient extends WebChromeClient {
    public final FullWebViewActivity activity;

    public ProgressChromeClient(FullWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        View loadingView = activity.loadingView;
        // The test is strictly above 85, so 86 hides the loading view and 85 does not.
        if (newProgress > 85 && loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
        WebView webView = activity.webView;
        if (newProgress == 100 && webView != null && webView.getVisibility() != View.VISIBLE && !activity.netError) {
            webView.setVisibility(View.VISIBLE);
        }
    }
}
