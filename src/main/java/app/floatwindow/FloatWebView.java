/*
 * Builds the announcement page shown inside the SDK container, and wires up its web clients and
 * its JavaScript bridge. All the work is in update(), and it runs only when
 * FloatWindowManager.sFloatInfo has a non-empty announceUrl. It then inflates the layout,
 * configures the WebView, loads that URL with a Referer header (plus Gray in gray mode) and
 * installs the clients. The clients keep shownUrl current and switch between the loading view, the
 * page and the network-error view. netError and errorUrl are shared with the retry button, so a
 * retry reloads the URL that failed. JsBridge lets page script open a full web view, read the
 * login token, log events and report errors.
 */
package app.floatwindow;

import app.account.auth.PlatformManager;
import app.common.state.AppState;
import app.util.StatisticsHelper;
import sdk.game.core.GameSdk;
import sdk.game.view.EventType;
import ui.AdViewBase;
import app.res.SdkHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.ui.FullWebViewActivity;

import java.util.HashMap;

@SuppressLint({"SetJavaScriptEnabled", "HandlerLeak"})
public class FloatWebView
extends AdViewBase {
    public ImageView closeButton;
    // Last failing URL, reported by either the web client or the page's onNetError. Null until the
    // first failure; with null, retry reloads nothing.
    public String errorUrl = null;
    public View loadingView;
    public Button retryButton;
    public View netErrorView = null;
    // True after an http(s) failure and cleared by retry. While it is set, reaching 100% progress
    // does not reveal the web view.
    public boolean netError = false;
    public WebView webView;
    /** The page the SDK loaded, and the page shown (set on the main thread as each page starts). */
    public String pageUrl;
    // volatile because JsBridge methods read it on the WebView's bridge thread, while the clients
    // write it on the main thread.
    public volatile String shownUrl;
    // Closing finishes the whole container activity held by GameSdk. An exception there is only
    // printed.
    public View.OnClickListener closeListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            try {
                GameSdk.getInstance().containerManager.containerActivity.finish();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public FloatWebView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Returns the value it just stored, so the inner classes can set the flag in one call.
    public static boolean setNetError(FloatWebView floatWebView, boolean netError) {
        floatWebView.netError = netError;
        return netError;
    }

    @Override
    public void bind(EventType eventType, Object object) {
    }

    // Nothing to prepare here; update() creates every view.
    @Override
    public void init() {
    }

    // The argument is ignored. Each qualifying call inflates a fresh container and replaces every
    // view field. Without sFloatInfo or an announceUrl, nothing changes.
    @Override
    public void update(Object o) {
        if (FloatWindowManager.sFloatInfo != null && !TextUtils.isEmpty(FloatWindowManager.sFloatInfo.announceUrl)) {
            this.container = (ViewGroup)View.inflate(this.context, SdkHelper.getLayoutIdentifier(this.context, "bd_announce_view"), null);
            this.closeButton = (ImageView)this.container.findViewById(SdkHelper.getViewIdentifier(this.context, "bd_web_iv_close"));
            this.closeButton.setOnClickListener(this.closeListener);
            this.loadingView = this.container.findViewById(SdkHelper.getViewIdentifier(this.context, "float_web_view_loading"));
            this.netErrorView = this.container.findViewById(SdkHelper.getViewIdentifier(this.context, "bd_layout_net_error"));
            this.retryButton = (Button)this.container.findViewById(SdkHelper.getViewIdentifier(this.context, "bd_btn_retry"));
            // Retry clears netError before reloading, so the reload can reveal the page again at
            // 100%. The reload sends no Referer or Gray header.
            this.retryButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    FloatWebView.this.netErrorView.setVisibility(View.GONE);
                    FloatWebView.setNetError(FloatWebView.this, false);
                    if (FloatWebView.this.errorUrl != null) {
                        FloatWebView.this.webView.loadUrl(FloatWebView.this.errorUrl);
                    }
                }
            });
            this.webView = (WebView)this.container.findViewById(SdkHelper.getViewIdentifier(this.context, "float_web_view"));
            WebSettings webSettings = this.webView.getSettings();
            // JavaScript must be on for the bridge and the page scripts; DOM storage and the
            // default cache mode serve the same pages.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // A fixed tag is appended to the device's user agent, so every request from this view
            // carries it.
            String ua = webSettings.getUserAgentString();
            StringBuffer sb = new StringBuffer(ua);
            sb.append(" BaiduMgame/1.0.1");
            webSettings.setUserAgentString(sb.toString());
            ua = webSettings.getUserAgentString();
            // Every page loaded in this view, including pages navigated to later, can call these
            // methods under the fixed bridge name.
            webView.addJavascriptInterface(new JsBridge(), "BaiduMobileGameJsBridge");
            this.webView.setHorizontalScrollBarEnabled(false);
            this.webView.setVerticalScrollBarEnabled(false);
            try {
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("Referer", FloatWindowManager.sFloatInfo.announceUrl);
                if (AppState.AppStateHolder.instance.grayMode) {
                    header.put("Gray", "1");
                }
                // Both URLs start equal, so the first page satisfies the bridge's pageUrl/shownUrl
                // check before onPageStarted runs.
                this.pageUrl = this.shownUrl = FloatWindowManager.sFloatInfo.announceUrl;
                this.webView.loadUrl(FloatWindowManager.sFloatInfo.announceUrl, header);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            this.webView.setWebChromeClient(new WebChromeClient(){

                @Override
                public void onProgressChanged(WebView webView, int newProgress) {
                    // The loading indicator hides past 85%, before the page is complete.
                    if (newProgress > 85 && FloatWebView.this.loadingView != null && FloatWebView.this.loadingView.getVisibility() != View.GONE) {
                        FloatWebView.this.loadingView.setVisibility(View.GONE);
                    }
                    // The page is revealed only at exactly 100, and only when the view exists, is
                    // still hidden and no network error is pending. For example, progress 100
                    // after a failed load leaves it hidden.
                    if (newProgress != 100 || FloatWebView.this.webView == null || FloatWebView.this.webView.getVisibility() == View.VISIBLE || FloatWebView.this.netError) {
                        return;
                    }
                    FloatWebView.this.webView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedTitle(WebView webView, String title) {
                    super.onReceivedTitle(webView, title);
                }
            });
            this.webView.setWebViewClient(new WebViewClient(){

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, final String url) {
                    // Non-web URLs are handed to other apps. Returning true stops the WebView;
                    // returning false lets it try the URL itself.
                    if (!url.startsWith("http") && !url.startsWith("https")) {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            // When no installed activity can handle the URL, a short toast is
                            // posted and the navigation is swallowed.
                            if (intent.resolveActivity(FloatWebView.this.context.getPackageManager()) == null) {
                                webView.post(new Runnable(){

                                    @Override
                                    public void run() {
                                        Toast.makeText(FloatWebView.this.context, "\u5e94\u7528\u672a\u5b89\u88c5", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return true;
                            }
                            // An absent preference yields "", which allows no scheme at all.
                            String schemeData = PlatformManager.InstanceHolder.INSTANCE.context.getSharedPreferences("bdp_pref", 0)
                                    .getString("support_scheme_data", "");
                            if (schemeData == null) {
                                schemeData = "";
                            }
                            // only schemes listed in the "#"-separated preference may be opened externally
                            if (!TextUtils.isEmpty(schemeData)) {
                                String[] schemes = schemeData.split("#");
                                if (schemes != null && schemes.length > 0) {
                                    for (int i = 0; i < schemes.length; ++i) {
                                        String scheme = schemes[i];
                                        if (TextUtils.isEmpty(scheme) || !url.startsWith(scheme)) continue;
                                        // NEW_TASK is needed because the context here need not be
                                        // an Activity.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        FloatWebView.this.context.startActivity(intent);
                                        return true;
                                    }
                                }
                            }
                            return false;
                        }
                        catch (Exception e) {
                            // Any exception while resolving or starting the activity falls back to
                            // letting the WebView handle the URL.
                            return false;
                        }
                    }
                    // Web navigations are reloaded by hand so that each one carries its own URL as
                    // Referer, plus Gray in gray mode. Returning true cancels the WebView's own
                    // load.
                    HashMap<String, String> header = new HashMap<String, String>();
                    header.put("Referer", url);
                    if (AppState.AppStateHolder.instance.grayMode) {
                        header.put("Gray", "1");
                    }
                    FloatWebView.this.shownUrl = url;
                    webView.loadUrl(url, header);
                    return true;
                }

                @Override
                public void onPageFinished(WebView webView, String url) {
                    super.onPageFinished(webView, url);
                }

                @Override
                public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                    CookieManager.getInstance().getCookie(url);
                    // Also covers loads that never pass through shouldOverrideUrlLoading, such as
                    // the first load and retry loads.
                    FloatWebView.this.shownUrl = url;
                    super.onPageStarted(webView, url, favicon);
                }

                @Override
                public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                    // errorUrl is recorded for every failure. Only URLs starting with "http",
                    // which includes https, switch to the error view.
                    FloatWebView.this.errorUrl = failingUrl;
                    if (!failingUrl.startsWith("http")) {
                        if (!FloatWebView.this.errorUrl.startsWith("https")) return;
                    }
                    // netError is set before the page is hidden, so a later progress of 100 does
                    // not show it again.
                    FloatWebView.setNetError(FloatWebView.this, true);
                    if (FloatWebView.this.webView != null) {
                        FloatWebView.this.webView.clearCache(true);
                    }
                    webView.setVisibility(View.GONE);
                    if (FloatWebView.this.netErrorView != null && FloatWebView.this.netErrorView.getVisibility() != View.VISIBLE) {
                        FloatWebView.this.netErrorView.setVisibility(View.VISIBLE);
                    }
                    super.onReceivedError(webView, errorCode, description, failingUrl);
                }

                @Override
                public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
                    httpAuthHandler.useHttpAuthUsernamePassword();
                    super.onReceivedHttpAuthRequest(webView, httpAuthHandler, host, realm);
                }

                @SuppressLint(value={"NewApi"})
                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                    if (sslErrorHandler != null) {
                        // Any certificate error cancels the load. No error view is shown for it.
                        sslErrorHandler.cancel();
                    }
                }

            });
        }
    }

    // Bridge methods run on a WebView background thread, so the view changes are passed to
    // messageHandler.
    public class JsBridge {
        @android.webkit.JavascriptInterface
        public void openFullWebView(String url) {
            // urlForPage receives the loaded page, the currently shown page and the URL from the
            // script; the result is built there.
            FullWebViewActivity.show(context, FullWebViewActivity.urlForPage(FloatWebView.this.pageUrl, FloatWebView.this.shownUrl, url));
        }

        @android.webkit.JavascriptInterface
        public String getAccessToken() {
            // The login token is returned only when FullWebViewActivity.sameHost accepts pageUrl
            // and shownUrl. Otherwise script gets null.
            return FullWebViewActivity.sameHost(FloatWebView.this.pageUrl, FloatWebView.this.shownUrl) ? BDGameSDK.getLoginAccessToken() : null;
        }

        @android.webkit.JavascriptInterface
        public String getSDKVersion() {
            String versionName = "1.0.1";
            return versionName;
        }

        @android.webkit.JavascriptInterface
        public boolean isGrayMode() {
            return AppState.AppStateHolder.instance.grayMode;
        }

        @android.webkit.JavascriptInterface
        public void onNetError(final String url) {
            FloatWebView.this.errorUrl = url;
            if (!FloatWebView.this.errorUrl.startsWith("http")) {
                if (!FloatWebView.this.errorUrl.startsWith("https")) return;
            }
            // Same http filter as onReceivedError. The flag is set here at once, and the views
            // change later on the handler's thread.
            FloatWebView.setNetError(FloatWebView.this, true);
            messageHandler.sendEmptyMessage(2);
        }

        @android.webkit.JavascriptInterface
        public void onTag(String tag) {
            StatisticsHelper.getInstance(FloatWebView.this.context).logEvent(tag);
        }

        /**
         * Built with the no-argument Handler, so it runs on the looper of the thread that
         * constructs the bridge, which is the thread running update().
         */
        public Handler messageHandler;

        public JsBridge() {
            this.messageHandler = new Handler(){

                @Override
                public void handleMessage(Message message) {
                    // Message 2 repeats the error path of onReceivedError: clear the cache, hide
                    // the page and show the error view.
                    if (message.what == 2) {
                        if (FloatWebView.this.webView != null) {
                            FloatWebView.this.webView.clearCache(true);
                            FloatWebView.this.webView.setVisibility(View.GONE);
                        }
                        if (FloatWebView.this.netErrorView != null && FloatWebView.this.netErrorView.getVisibility() != View.VISIBLE) {
                            FloatWebView.this.netErrorView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
        }
    }

}
