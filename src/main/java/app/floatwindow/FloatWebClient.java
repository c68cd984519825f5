/*
 * Drives the page lifecycle of the UserCenterWebView that owns it. Each page start records the
 * URL, reports a perf tag, clears pageLoaded and schedules a LoadTimeoutTask. Each page finish
 * sets pageLoaded and copies the title into the owner's title view. Load failures on http(s) URLs,
 * including timeouts raised by LoadTimeoutTask, hide the web view and show the owner's error
 * layout. Clicked http(s) links are reloaded in place with extra headers, and other schemes are
 * launched as intents only when they match a prefix stored in shared preferences.
 */
package app.floatwindow;

import app.account.auth.PlatformManager;
import app.report.tags.PerfTag;
import app.report.tags.TagManager;
import app.common.state.AppState;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

public class FloatWebClient extends WebViewClient {
	/**
	 * Shared with LoadTimeoutTask, which reads it when it fires to decide whether the load timed
	 * out; it stays false from page start until page finish.
	 */
	public boolean pageLoaded =  false;
	public final UserCenterWebView owner;

	public FloatWebClient(UserCenterWebView floatWebView) {
		owner = floatWebView;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		pageLoaded = true;
		String title = view.getTitle();
		if (title == null) {
			title = "";
		}
		owner.titleView.setText(title);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		CookieManager cookieManager = CookieManager.getInstance();
		String cookie = cookieManager.getCookie(url);
		owner.shownUrl = url;
		super.onPageStarted(view, url, favicon);
		TagManager.enqueue(owner.context, new PerfTag(76));
		pageLoaded = false;

		// Reports a timeout if the page has not finished within 8 seconds
		Handler handler = new Handler(Looper.getMainLooper());
		// Every start posts a new task and none is ever removed, so each task reads whichever
		// load's flag is current when it fires.
		handler.postDelayed(new LoadTimeoutTask(this, view, url), 8 * 1000);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

		owner.errorUrl = failingUrl;

		// For non-http URLs such as custom schemes, only errorUrl is recorded; the web view stays
		// visible and the error layout is not shown.
		if (!owner.errorUrl.startsWith("http")
				&& !owner.errorUrl.startsWith("https")) {
			return;
		}

		owner.netErrorShown = true;

		if (owner.webView != null) {
			owner.webView.clearCache(true);
		}
		view.setVisibility(View.GONE);
		if (owner.errorLayout != null) {
			if (owner.errorLayout.getVisibility() != View.VISIBLE) {
				owner.errorLayout.setVisibility(View.VISIBLE);
			}
		}

		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http") || url.startsWith("https")) {
			HashMap<String, String> additionalHttpHeaders = new HashMap<String, String>();
			// The target URL itself is sent as the Referer. Returning true tells WebView the load
			// was handled here.
			additionalHttpHeaders.put("Referer", url);
			if (AppState.AppStateHolder.instance.grayMode) {
				additionalHttpHeaders.put("Gray", "1");
			}
			owner.shownUrl = url;
			view.loadUrl(url, additionalHttpHeaders);
			return true;
		} else {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				ComponentName component = intent
						.resolveActivity(owner.context.getPackageManager());
				if (component == null) {
					view.post(new AppNotInstalledToast(this));
					return true;
				}
				String schemeData = PlatformManager.InstanceHolder.INSTANCE.context
						.getSharedPreferences("bdp_pref", 0).getString(
								"support_scheme_data", "");
				if (schemeData == null) {
					schemeData = "";
				}
				if (!TextUtils.isEmpty(schemeData)) {
					String schemeArr[] = schemeData.split("#");
					if (schemeArr != null && schemeArr.length > 0) {
						for (int i = 0; i < schemeArr.length; i++) {
							String schemePrefix = schemeArr[i];
							if (!TextUtils.isEmpty(schemePrefix)
									&& url.startsWith(schemePrefix)) {
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								owner.context.startActivity(intent);
								return true;
							}
						}
					}
				}
				// Returning false, including on any exception, lets WebView try the URL itself.
				return false;
			} catch (Exception e) {
				return false;
			}
		}
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
			String host, String realm) {
		handler.useHttpAuthUsernamePassword();
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	@Override
	@SuppressLint("NewApi")
	public void onReceivedSslError(WebView view,
	                               SslErrorHandler handler, SslError error) {

		// Every certificate error cancels the load, with no exceptions.
		if (handler != null) {
			handler.cancel();
		}
	}
}
