/*
 * Full-screen activity that shows one web page and lets the page's script talk to the SDK. show
 * builds the launch intent with the url and orientation, and onCreate reads them back, wires the
 * layout views, configures the web view and loads the page. Script calls land in JsBridge, which
 * hands out the login token only to pages on the opened url's host. Because bridge calls do not
 * run on the main thread, JsBridge passes UI changes through handler. handler then toggles the
 * back button or swaps the web view for the error layout, while the retry listener, page client
 * and chrome client each receive the activity itself.
 */
package com.baidu.platform.ui;

import app.account.auth.LoginWatchActivity;
import platform.util.ImmersiveHelper;
import platform.util.MessageUtil;
import app.util.StatisticsHelper;
import app.common.state.AppState;
import app.res.SdkHelper;
import app.ui.base.PageStack;
import app.webview.PageWebViewClient;
import app.webview.ProgressChromeClient;
import app.webview.RetryClickListener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;

@SuppressLint("NewApi")
public class FullWebViewActivity extends LoginWatchActivity implements View.OnClickListener {
    public LayoutInflater inflater;
    public Context context;
    /**
     * Page opened by the activity, taken from the URL extra; it stays null when the extra is
     * missing or empty. JsBridge compares it against shownUrl to decide whether a page gets the
     * token.
     */
    public String url = null;
    /** The page shown, set on the main thread as the web view starts each page; the bridge reads it. */
    public volatile String shownUrl;
    /**
     * Last failing url the page reported through onNetError.
     */
    public String errorUrl = null;
    public ImageView backButton;
    public ImageView closeButton;
    public View toastView;
    public WebView webView;
    /**
     * Set through setNetError when the page reports a failing url that starts with http.
     */
    public boolean netError;
    public Button retryButton;
    public View loadingView;
    public View errorLayout = null;
    /**
     * This activity supplies no page stack.
     */
    @Override
    public PageStack getViewControllerManager()
    {
        return null;
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String extraUrl = getIntent().getStringExtra("URL");
        if (!TextUtils.isEmpty(extraUrl))
            url = extraUrl;

        // Portrait is locked only when requested, and not on API level 26 when the activity is
        // translucent, since Android 8.0 throws when a translucent activity asks for a fixed
        // orientation.
        if (getIntent().getBooleanExtra("PORTRAIT", false))
            if (Build.VERSION.SDK_INT != 26 || !SdkHelper.isActivityTranslucent(this))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Below API 16 no system UI flags are set; from API 21 a wider flag value is applied, and
        // between the two only the full-screen flag.
        if (Build.VERSION.SDK_INT >= 16)
        {
            if (Build.VERSION.SDK_INT >= 21)
                getWindow().getDecorView().setSystemUiVisibility(5894);
            else
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        // Layouts and ids are looked up by name at run time, so the layout must define every name
        // used here; otherwise findViewById returns null and the listener calls below fail.
        getWindow().setBackgroundDrawableResource(SdkHelper.resolveResourceId(getBaseContext(), "bdp_transparent", "color"));
        setContentView(SdkHelper.resolveResourceId(getBaseContext(), "bd_fullweb", "layout"));

        // ImmersiveHelper is not created on API levels 9 and 10.
        if ((Build.VERSION.SDK_INT != 9) && (Build.VERSION.SDK_INT != 10))
            new ImmersiveHelper(this);

        inflater = LayoutInflater.from(this);
        context = this;
        closeButton = ((ImageView)findViewById(getResources().getIdentifier("bd_web_iv_close", "id", getPackageName())));
        backButton = ((ImageView)findViewById(getResources().getIdentifier("bd_iv_web_back","id",getPackageName())));
        loadingView = this.findViewById(SdkHelper.getViewIdentifier(this.context, "float_web_view_loading"));
        toastView = this.inflater.inflate(this.getResources().getIdentifier("bd_floatview_custom_toast", "layout", this.getPackageName()),null);
        TextView textView = toastView.findViewById(this.getResources().getIdentifier("textView", "id", this.getPackageName()));

        errorLayout = findViewById(getResources().getIdentifier("bd_layout_net_error", "id", getPackageName()));
        retryButton = (Button) findViewById(getResources().getIdentifier("bd_btn_retry", "id", getPackageName()));
        retryButton.setOnClickListener(new RetryClickListener(this));

        webView = ((WebView)findViewById(getResources().getIdentifier("float_web_view", "id", getPackageName())));
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the bridge below to be callable; a text zoom of 100 keeps the
        // page's font size independent of the system font scale.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setTextZoom(100);
        JsBridge jsBridge = new JsBridge();
        // Page script reaches JsBridge under the name BaiduMobileGameJsBridge.
        webView.addJavascriptInterface(jsBridge, "BaiduMobileGameJsBridge");
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.setWebViewClient(new PageWebViewClient(this));
        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // shownUrl starts equal to url, so the host check in JsBridge passes for the first page
        // before any page-start callback updates it.
        shownUrl = url;
        webView.loadUrl(url);
        // The window is stretched to fill the screen, and the enter animation is turned off.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        overridePendingTransition(0, 0);
    }

    /**
     * Opens the page without locking portrait.
     */
    public static void show(Context context, String url)
    {
        show(context, url, false);
    }

    /**
     * The url passes through MessageUtil.injectAccessToken before it becomes the URL extra, and a
     * null url adds no extra. FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such
     * as the application, start this activity.
     */
    public static void show(Context context, String url, boolean portrait)
    {
        Intent intent = new Intent(context, FullWebViewActivity.class);
        if (url != null)
            intent.putExtra("URL", MessageUtil.injectAccessToken(context, url));
        intent.putExtra("PORTRAIT", portrait);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * True when shown is on the host of opened, the page the SDK itself loaded: the bridges hand the
     * login's access token only to such a page, not to another site the web view moves on to.
     */
    public static boolean sameHost(String opened, String shown)
    {
        // Hosts are compared ignoring case. A null opened url, a url without a host, or a null
        // shown url all give false, so no token is handed out in those cases.
        String host = opened == null ? null : Uri.parse(opened).getHost();
        return host != null && shown != null && host.equalsIgnoreCase(Uri.parse(shown).getHost());
    }

    /**
     * The url a bridge opens: only a page on the host of opened gets the login's token filled into
     * it (see show); for another site the token placeholder is emptied.
     */
    public static String urlForPage(String opened, String shown, String url)
    {
        // A null url is returned unchanged; for a page on another host every
        // ACCESSTOKEN_PLACEHOLDER occurrence is removed and the rest of the url is kept.
        return url == null || sameHost(opened, shown) ? url : url.replace("ACCESSTOKEN_PLACEHOLDER", "");
    }

    /**
     * Static setter used by the bridge; it returns the value it stored.
     */
    public static boolean setNetError(FullWebViewActivity fullWebViewActivity, boolean netError)
    {
        fullWebViewActivity.netError = netError;
        return netError;
    }

    @Override
    public void onClick(View v)
    {
        // Back walks the web view's history and finishes only when there is no earlier page; close
        // always finishes.
        if (v == closeButton)
            finish();
        else if ((v == backButton) && (!webView.canGoBack()))
            finish();
        else if (v == backButton)
            webView.goBack();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        MessageUtil.updateConfig(getBaseContext());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The web view is destroyed only when the activity is really finishing, so a pause
        // followed by a return keeps the loaded page.
        if (isFinishing())
            webView.destroy();
    }
    /**
     * Created together with the activity on the main thread, so bridge requests are handled there.
     * A what of 1 shows the back button, 0 hides it, and 2 clears the cache, hides the web view
     * and shows the error layout. Other values are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if ((message.what == 1) && (backButton != null)) {
                backButton.setVisibility(View.VISIBLE);
                return;
            }
            if ((message.what == 0) && (backButton != null)) {
                backButton.setVisibility(View.INVISIBLE);
                return;
            }
            if (message.what == 2) {
                if (webView != null) {
                    webView.clearCache(true);
                    webView.setVisibility(View.GONE);
                }
                if ((errorLayout != null) && (errorLayout.getVisibility() != View.VISIBLE))
                    errorLayout.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Methods marked JavascriptInterface are callable from page script and run on a WebView
     * background thread, which is why UI changes go through handler.
     */
    public class JsBridge {
        @JavascriptInterface
        public String getAccessToken() {
            // Returns the token only while the shown page is on the opened url's host; a page on
            // any other host gets null.
            return sameHost(url, shownUrl) ? BDGameSDK.getLoginAccessToken() : null;
        }

        @JavascriptInterface
        public String getSDKVersion() {
            return "1.0.1";
        }

        @JavascriptInterface
        public void showBackButton(boolean visible) {
            // 1 shows and 0 hides the back button, applied on the main thread.
            handler.sendEmptyMessage(visible ? 1 : 0);
        }

        @JavascriptInterface
        public boolean isGrayMode() {
            return AppState.AppStateHolder.instance.grayMode;
        }

        @JavascriptInterface
        public void onTag(String tag) {
            // The page's tag is logged as a statistics event.
            StatisticsHelper.getInstance(FullWebViewActivity.this).logEvent(tag);
        }

        @JavascriptInterface
        public void onNetError(String failingUrl) {
            // Every reported url is kept in errorUrl, but only one starting with http switches to
            // the error view; any other url leaves the page shown.
            errorUrl = failingUrl;
            if (failingUrl.startsWith("http") || errorUrl.startsWith("https")) {
                setNetError(FullWebViewActivity.this, true);
                handler.sendEmptyMessage(2);
            }
        }
    }
}
