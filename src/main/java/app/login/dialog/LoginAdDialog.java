/*
 * Holds the login advertisement dialog and its activity in a lazily created singleton, and exposes
 * LoginAdJsBridge, whose @JavascriptInterface methods let the page inside the dialog close it,
 * open a link in the SDK's float view or container activity, open the system browser, and query
 * gray mode and screen orientation. Link-opening methods log a cp_login_ad_click event first and
 * close the dialog last. The dialog and activity fields are public and assigned from outside; the
 * bridge reads the enclosing instance's dialog field, so it must be set before the page asks to
 * close.
 */
package app.login.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.ui.BDContainerActivity;

import app.common.state.AppState;
import app.util.StatisticsHelper;
import sdk.game.core.GameSdk;
import app.account.UserInfoHolder;
import app.util.Config;

public class LoginAdDialog extends Singleton {

    public static volatile LoginAdDialog loginAdInstance;

    /**
     * Double-checked locking: the volatile field publishes a fully built instance to other
     * threads, and the second null check inside the lock stops two threads that both saw null from
     * each creating one. This field is separate from the inherited Singleton.instance, so
     * Singleton.getInstance returns a different object.
     */
    public static LoginAdDialog getLoginAdInstance() {

        if (loginAdInstance == null) {
            synchronized (LoginAdDialog.class) {
                if (loginAdInstance == null)
                    loginAdInstance = new LoginAdDialog();
            }
        }
        return loginAdInstance;

    }

    public Dialog dialog;
    public Activity activity;

    public LoginAdDialog() {
        Handler handler = new Handler();
    }




    /**
     * 关闭窗口
     */

    public void closeWindow() {

        // activity may be null when none was assigned; the close broadcast is sent either way.
        if (activity != null) {

            activity.finish();

        }
        // The broadcast is sent through GameSdk's activity, so that activity must be set even when
        // this.activity is null.
        Intent i = new Intent();
        i.setAction("com.baidu.platform.close");
        GameSdk.getInstance().activity.sendBroadcast(i);
    }

    public class LoginAdJsBridge {

        public Context context;


        public LoginAdJsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void closeLoginAdDialog() {

            // The isShowing check makes repeated calls harmless, and nulling the field means later
            // calls do nothing until a new dialog is assigned.
            if (dialog != null && dialog.isShowing()) {

                dialog.dismiss();

                dialog = null;

            }


        }

        @JavascriptInterface
        public void jumpToH5(String link) {
            StatisticsHelper.getInstance(context).logEvent("cp_login_ad_click");
            // When the SDK's service handle exists the link opens in a float view over the current
            // activity; otherwise the container activity is launched with function_code 10001 and
            // the link as bdp_operate_url.
            if (BDGameSDK.mIService != null) {
                Log.i("GameService", "start showFloatView:" + link);
                try {
                    if (!TextUtils.isEmpty(link)) {
                        // 含有悬浮窗
                        Activity activity = (Activity) context;
                        if (Config.debugEnabled)
                            BDGameSDK.showFloatView(activity, 2, link,
                                    UserInfoHolder.getInfoBuilder().build());
                        else
                            BDGameSDK.showFloatView(activity, 2, link,
                                    UserInfoHolder.getInfoBuilder().build());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent(context, BDContainerActivity.class);
                intent.putExtra("function_code", 10001);
                // A null or empty link still launches the container, just without the
                // bdp_operate_url extra.
                if (!TextUtils.isEmpty(link)) {
                    intent.putExtra("bdp_operate_url", link);
                }
                GameSdk.getInstance().containerManager.dispatchIntent(context, intent, null);
            }
            // Reached on both branches, including after a caught exception, so the dialog closes
            // once a jump has been attempted.
            closeLoginAdDialog();
        }

        @JavascriptInterface
        public void openBrowser(String url) {
            StatisticsHelper.getInstance(context).logEvent("cp_login_ad_click");
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing component and selector leaves the choice of app to intent resolution alone,
            // so the page cannot aim the VIEW intent at a specific component.
            it.setComponent(null);
            it.setSelector(null);
            // The context should be an Activity, since no FLAG_ACTIVITY_NEW_TASK is added to this
            // intent.
            context.startActivity(it);
            closeLoginAdDialog();
        }

        @JavascriptInterface
        public boolean isGrayMode() {
            // Read from AppState's shared holder on every call, so the page always sees the
            // current value.
            return AppState.AppStateHolder.instance.grayMode;
        }

        @JavascriptInterface
        public boolean isHorizontalScreen() {

            return GameSdk.getInstance().isLandscape();
        }

        @JavascriptInterface
        public synchronized void downloadGame(String taskId, String taskName, String appName, String appLogo,
                                              String appDownURL, String bdgameId, String packageName) {
        }

    }
}
