/*
 * Shows the real-name verification web page inside the page stack and reports its outcome to an
 * AuthListener. createView inflates a layout for the current orientation and wires the WebView,
 * its clients and a JavaScript bridge. It also keeps the error, web and loading views sized to the
 * screen and shifts the content when the soft keyboard opens. onViewCreated then builds the user's
 * parameters into an encoded query and loads the page. Success arrives only from the page through
 * the bridge. Failure comes from the back key or the close button.
 */
package app.account.auth.h5;

import account.upgrade.LoginSessionManager;

import app.auth.realname.RealNameAuthInfo;
import app.common.state.AccountManager;
import app.common.state.ApiRequest;
import app.common.state.AppState;
import app.common.state.SessionInfo;
import app.res.SdkHelper;
import app.ui.base.PageController;
import app.ui.base.PageStack;

import platform.util.MessageUtil;
import app.sdk.core.util.ParamEncoder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.account.coder.LoginUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * h5认证flow
 */
@SuppressLint("SetJavaScriptEnabled")
public class H5AuthViewController extends PageController implements View.OnClickListener {

    /**
     * onAuthSuccess is called from JsBridge, which the WebView runs on its own JavaScript thread
     * rather than the UI thread. onAuthFailed is called from the back key and the close button.
     */
    public interface AuthListener {
        void onAuthSuccess(RealNameAuthInfo authResult);
        void onAuthFailed();
    }

    public WebView            webView;
    public ImageView          closeButton;
    public LinearLayout       errorLayout;
    public LinearLayout       titleLayout;
    public TextView           loadingView;

    /**
     * Receives AuthFlowController.ticket. onViewCreated appends the encoded query to it.
     */
    public String             baseUrl;
    public AuthListener       listener;

    /**
     * Filled with the logged-in user's password by AuthResultCallback. from is "0" for the login
     * flow and "1" for the payment flow.
     */
    public String             accessToken;
    public String             from;
    /**
     * Stays null when no user is logged in or the JSON build throws, and the page then loads with
     * no query.
     */
    public String             encodedParam;

    /**
     * Zero means the visible height has not been measured yet. After that it is the baseline for
     * detecting the keyboard.
     */
    public int lastWindowHeight;
    
    public H5AuthViewController(PageStack pageStack, String baseUrl, String accessToken, String from, AuthListener resultHandler) {
        super(pageStack);

        this.accessToken = accessToken;
        this.from = from;
        this.baseUrl = baseUrl;
        this.listener = resultHandler;
    }

    @Override
    public boolean onBackPressed() {
    	// Any back press counts as a verification failure.
    	listener.onAuthFailed();
    	return false;
    }

    @Override
    public View createView(final Activity activity) {
        View view = null;

        // resourceId stays 0 for orientations other than landscape and portrait.
        int resourceId = 0;
        int orientation = host.activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            resourceId = SdkHelper.resolveResourceId(activity, "bdp_view_controller_account_authenticate_h5_landscap", "layout");
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            resourceId = SdkHelper.resolveResourceId(activity, "bdp_view_controller_account_authenticate_h5", "layout");
        }
        final View rootView = LayoutInflater.from(activity).inflate(resourceId, null);

        // 创建好的rootView 需要一个LayoutParams
        ViewGroup.LayoutParams params;
        // A root inflated with a null parent has no layout params of its own. In that case new
        // params are created at full screen size; otherwise the existing ones are resized.
        ViewGroup.LayoutParams tempParams = rootView.getLayoutParams();

        int w = MessageUtil.getScreenWidth(getContext());
        int h = MessageUtil.getScreenHeight(getContext());

        if (tempParams == null) {
            params = new WindowManager.LayoutParams(w, h);
        } else {
            params = tempParams;
            params.width = w;
            params.height = h;
        }

        rootView.setLayoutParams(params);

        view = rootView;
        this.closeButton = (ImageView)view.findViewById(SdkHelper.resolveResourceId(activity, "imgClose", "id"));
        this.webView = (WebView) view.findViewById(SdkHelper.resolveResourceId(activity, "webView", "id"));
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.errorLayout = (LinearLayout)view.findViewById(SdkHelper.resolveResourceId(activity, "bdp_layout_net_error", "id"));
        this.titleLayout = (LinearLayout)view.findViewById(SdkHelper.resolveResourceId(activity, "auth_h5_title", "id"));
        this.loadingView = (TextView)view.findViewById(SdkHelper.resolveResourceId(activity, "bdp_web_view_loading", "id"));

        WebSettings webSet = this.webView.getSettings();
        // JavaScript must be on for the page to reach JsBridge. DOM storage and the wide viewport
        // serve the page's own scripts and layout.
        webSet.setJavaScriptEnabled(true);
        webSet.setAppCacheEnabled(true);
        webSet.setDomStorageEnabled(true);
        webSet.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSet.setLoadWithOverviewMode(true);
        webSet.setUseWideViewPort(true);

        JsBridge jsBridge = new JsBridge();
        // Pages call the bridge by this name, so renaming it breaks every call from the page.
        this.webView.addJavascriptInterface(jsBridge, "BaiDuMobileGameJsBridge");

        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // The loading text hides once progress passes 85, not when it reaches 100.
                if (newProgress > 85) {
                    if (loadingView != null && loadingView.getVisibility() != View.GONE) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // 监听webView
        this.webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                // Non-http URLs get no loading indicator. shouldOverrideUrlLoading keeps them from
                // loading anyway.
                if (!url.startsWith("http")) {
                    return;
                }
                super.onPageStarted(webView, url, favicon);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, final String failingUrl) {
                // Swaps the WebView for the error layout. The retry button's listener is set again
                // on each error and reloads the URL that failed.
                super.onReceivedError(view, errorCode, description, failingUrl);
                errorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);

                Button btnRetry = (Button) errorLayout.findViewById(SdkHelper.resolveResourceId(activity, "bdp_btn_retry", "id"));
                btnRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        errorLayout.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        webView.loadUrl(failingUrl);
                    }
                });

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                handler.useHttpAuthUsernamePassword();
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler,
                                           SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                if (sslErrorHandler != null) {
                    // Any certificate error cancels the load, so the page never continues on a bad
                    // certificate.
                    sslErrorHandler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true tells the WebView not to load the URL. So only http and https
                // addresses load in place, and other schemes are dropped.
                return !url.startsWith("http");
            }

        });

        // Runs after every layout pass. It sizes the error, web and loading views to the space
        // below the title and watches the visible frame for the keyboard.
        ViewTreeObserver observer = rootView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int titleHeight = titleLayout.getMeasuredHeight();

                // The 48 is subtracted as raw pixels, while 267 is converted from dp. For example,
                // a 1920 px screen at 3x density in portrait with a 120 px title gives 1920 − 48 −
                // 801 − 120 = 951 px.
                int screenHeight = MessageUtil.getScreenHeight(activity) - 48;
                Configuration config = activity.getResources().getConfiguration();
                if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    screenHeight -= MessageUtil.dpToPxByDpi(activity, 267);
                }

                ViewGroup.LayoutParams layoutParams = errorLayout.getLayoutParams();
                // Set only when changed: setting them asks for another layout, and so another call.
                if (layoutParams.height != screenHeight - titleHeight) {
                layoutParams.height = screenHeight - titleHeight;
                errorLayout.setLayoutParams(layoutParams);

                layoutParams = webView.getLayoutParams();
                layoutParams.height = screenHeight - titleHeight;
                webView.setLayoutParams(layoutParams);

                layoutParams = loadingView.getLayoutParams();
                layoutParams.height = screenHeight - titleHeight;
                loadingView.setLayoutParams(layoutParams);
                }
                
                // 监听键盘是否弹起、收起
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);

                int visibleHeight = r.height();

                // The first pass only records the height. A later drop of more than 200 px counts
                // as the keyboard opening, for example 1800 to 1100. The content is then pulled up
                // by 48 dp, and a rise of more than 200 px puts it back. Smaller changes leave the
                // baseline unchanged.
                if (lastWindowHeight == 0) {
                    lastWindowHeight = visibleHeight;
                } else if (lastWindowHeight != visibleHeight) {
                    if (lastWindowHeight - visibleHeight > 200) {
                        // 弹起
                    	LinearLayout llContent = (LinearLayout) rootView.findViewById(SdkHelper.resolveResourceId(host.activity, "ll_content", "id"));
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llContent.getLayoutParams();

                        params.topMargin = -MessageUtil.dpToPxByDpi(getContext(), 48);
                        llContent.setLayoutParams(params);

                        lastWindowHeight = visibleHeight;
                    } else if (visibleHeight - lastWindowHeight > 200) {
                        // 收起
                    	LinearLayout llContent = (LinearLayout) rootView.findViewById(SdkHelper.resolveResourceId(host.activity, "ll_content", "id"));
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llContent.getLayoutParams();

                        params.topMargin = 0;
                        llContent.setLayoutParams(params);

                        lastWindowHeight = visibleHeight;
                    }
                }
            }
        });

        return view;
    }

    /**
     * js桥
     *
     */
    public class JsBridge {
        /**
         * 实名认证结果返回
         *
         * @param result
         *            认证结果
         */
        @JavascriptInterface
        public void onRealNameAuthResult(final String result) {
            try {
                JSONObject resultInfo = new JSONObject(result);
                // Only ResultCode "0" reaches the listener. Other codes and any parse exception
                // are dropped quietly, and the page stays open.
                if (!resultInfo.getString("ResultCode").equals("0"))
                    return;
                RealNameAuthInfo authResult = RealNameAuthInfo.fromJson(result);
                SharedPreferences sp = host.activity.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
                // The stored version is attached to the result, and it defaults to 0 when none was
                // saved.
                authResult.realNameAuthVer = sp.getInt("authenticate_version", 0);
                listener.onAuthSuccess(authResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 显示toast
         */
        @JavascriptInterface
        public void showToast(String toastMsg) {
            // Null or empty messages are ignored.
            if (TextUtils.isEmpty(toastMsg)) {
                return;
            }
            MessageUtil.showToast(getContext(), toastMsg);
        }

        /**
         * 是否为ab灰度测试模式
         */
        @JavascriptInterface
        public boolean isGrayMode() {
            // Read from the shared AppState on each call from the page.
            return AppState.AppStateHolder.instance.grayMode;
        }

    }

    @Override
    public void onViewCreated(final Activity activity, View view) {
        // 下面是构建参数,并将参数拼接到url上去
        this.closeButton.setOnClickListener(this);
        // Builds the page's parameters from the logged-in user. If the JSON build throws,
        // encodedParam stays unset.
        try {
            LoginSessionManager manager = LoginSessionManager.InstanceHolder.instance;
            LoginUser loginUser;
            synchronized (manager) {
                loginUser = manager.loginUser;
            }
            if (loginUser != null) {
                DisplayMetrics display = activity.getResources().getDisplayMetrics();
                String bduid = loginUser.baiduOAuthUid;
                if (loginUser.guest) {
                    // Guest accounts send "guest_" plus their name instead of a Baidu user id.
                    bduid = "guest_" + loginUser.name;
                }
                JSONObject paramsObj = new JSONObject();
                paramsObj.put("accessToken", this.accessToken);
                paramsObj.put("bdUid",       bduid);
                paramsObj.put("bdUss",       loginUser.bduss);
                paramsObj.put("from",        this.from);
                AccountManager accountManager = AccountManager.ApiEndpoints.instance;
                SessionInfo sessionInfo;
                synchronized (accountManager) {
                    sessionInfo = accountManager.sessionInfo;
                }
                // The session id is held as bytes, so it is decoded as UTF-8. It is sent as an
                // empty string when there is no session or no id.
                paramsObj.put("sessionID",   sessionInfo == null || sessionInfo.sessionId == null ? "" : new String(sessionInfo.sessionId, java.nio.charset.StandardCharsets.UTF_8));
                paramsObj.put("appId",       AccountManager.ApiEndpoints.instance.appId);
                paramsObj.put("sDKVersion",  "1.0.1");
                paramsObj.put("fWVersion",   Build.VERSION.RELEASE);
                paramsObj.put("phoneType",   Build.MODEL);
                paramsObj.put("resolution",  display.widthPixels + "x" + display.heightPixels);
                // Sent as "1" when the network is connected, otherwise "0".
                paramsObj.put("network",     String.valueOf(ApiRequest.isNetworkConnected(activity) ? 1 : 0));
                paramsObj.put("jailbreak",   String.valueOf(0));
                paramsObj.put("channelID",   AccountManager.ApiEndpoints.instance.getChannelId(activity));
                
                // The JSON text goes through ParamEncoder here and is URL-encoded below, so it
                // fits in the single param value.
                this.encodedParam = new ParamEncoder().encode(paramsObj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The query is appended with "?" whatever baseUrl already holds.
        StringBuffer url = new StringBuffer(baseUrl);
        try {
            if (this.encodedParam != null) url.append("?param=" + URLEncoder.encode(this.encodedParam, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        this.webView.loadUrl(url.toString());
    }

    @Override
    public void onClick(View view) {
        // Closing the page is reported the same way as a back press.
        if (view == this.closeButton) {
        	listener.onAuthFailed();
        }
    }
}
