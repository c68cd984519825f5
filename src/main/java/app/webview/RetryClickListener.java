/*
 * Click handler of the error panel's retry button, undoing what PageWebViewClient.onReceivedError
 * set up.
 */
package app.webview;

import android.view.View;

import com.baidu.platform.ui.FullWebViewActivity;

/**
 * Retry button of the full-screen web page's network error panel: hides the panel, clears the
 * error and loads the failed URL again.
 */
public class RetryClickListener implements View.OnClickListener {
    public final FullWebViewActivity activity;

    public RetryClickListener(FullWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.errorLayout != null) {
            activity.errorLayout.setVisibility(View.GONE);
        }
        // The flag clears before reloading so that ProgressChromeClient may show the WebView again
        // at 100%.
        FullWebViewActivity.setNetError(activity, false);
        // Nothing reloads until a failure has set errorUrl.
        if (activity.errorUrl != null && activity.webView != null) {
            activity.webView.loadUrl(activity.errorUrl);
        }
    }
}
