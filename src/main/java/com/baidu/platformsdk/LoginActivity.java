/*
 * Login activity with a single-instance guard and a page stack. onCreate claims the static alive
 * flag, pushes the auto-login page and sends the saved-entry lookup to a thread pool. That
 * lookup's callback leads to auto-login or to showManualLogin, which either swaps in the phone
 * page or starts a guest login. The flag is released through finish or onDestroy, whichever comes
 * first, and only by the screen that claimed it.
 */
package com.baidu.platformsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import account.upgrade.AutoLoginController;
import account.upgrade.LoadingDotsAnimator;
import account.upgrade.GuestLoginFinishTask;
import account.upgrade.PhoneLoginView;
import app.account.auth.CallbackDispatcher;
import app.account.auth.LoginActivityAutoLoginCallback;
import app.account.auth.LoginWatchActivity;
import app.common.state.AppState;
import app.common.state.RequestClient;
import app.net.request.CallableRunnable;
import app.net.request.CallableWithCallback;
import app.net.request.ContextCallable;
import app.res.SdkHelper;
import app.ui.base.PageStack;
import com.baidu.platformsdk.account.coder.LoginUser;

/**
 * The platform login screen. It opens on the auto-login page while the saved auto-login entry is
 * looked up (LoginSessionManager.selectAutoLoginEntry); with a usable entry that page logs in
 * after 3 s, otherwise the phone login page replaces it. The page that finishes the login sets
 * the result (intent_key_callback_result_code / _desc) the starter reads; back with no page left
 * finishes with RESULT_CANCELED.
 */
public class LoginActivity extends LoginWatchActivity {

    /**
     * True while a login screen is open, so a second start closes at once. Reset by SDK init.
     */
    public static boolean alive = false;

    /**
     * True for the screen that set alive, which clears it again when it closes.
     */
    public boolean ownsAlive;
    /**
     * The activity itself, kept as a Context for code that holds this object.
     */
    public Context context;
    public AutoLoginController autoLoginController;
    public PageStack pageStack;

    public static void ressetAliveFlag() {
        alive = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A duplicate screen closes without claiming the flag. Its ownsAlive stays false, so its
        // finish leaves the first screen's flag set.
        if (alive) {
            finish();
            return;
        }
        alive = true;
        ownsAlive = true;
        context = this;
        View contentView = LayoutInflater.from(this).inflate(SdkHelper.resolveResourceId(this, "bdp_blank", "layout"), null);
        setContentView(contentView);
        pageStack = new PageStack(this, (ViewGroup) contentView);

        // The auto-login page's failure paths and the change-account button go on to the phone
        // login page through loginWithSavedAccount, which needs a login option.
        AppState settings = AppState.AppStateHolder.instance;
        // An unset login type becomes "0", so the phone page always receives an option.
        if (TextUtils.isEmpty(settings.loginType)) {
            settings.loginType = "0";
        }

        autoLoginController = new AutoLoginController(pageStack);
        // A game that allows guests and shows no login page by default plays as a guest when
        // nobody has logged in on this device yet (showManualLogin); changing account never does.
        autoLoginController.autoLoginEnabled = "1".equals(settings.supportGuest) && "0".equals(settings.showLoginDefault)
                && getIntent().getBooleanExtra("bundle_key_autologin", true);
        // The intent's extras are handed to the auto-login page as its arguments.
        pageStack.push(autoLoginController, getIntent().getExtras());

        // The saved entry is read off the main thread; the decision is taken on it.
        RequestClient.threadPool.submit(new CallableRunnable(new CallableWithCallback(
                new ContextCallable(getApplicationContext()),
                new CallbackDispatcher(new LoginActivityAutoLoginCallback(this)))));
    }

    /**
     * Replaces the auto-login page with the phone login page; in guest mode on a device with no
     * stored user, logs in as a new local guest instead (playAsGuest).
     */
    public static void showManualLogin(LoginActivity activity) {
        // A lookup that finishes after the screen has closed is ignored.
        if (activity.isFinishing()) {
            return;
        }
        // LoginUser.load returning null means no user is stored on this device. Only then, and
        // only in guest mode, does a guest login replace the phone page.
        if (activity.autoLoginController.autoLoginEnabled && LoginUser.load(activity) == null) {
            playAsGuest(activity);
            return;
        }
        activity.autoLoginController.cancelled = true;
        String loginType = AppState.AppStateHolder.instance.loginType;
        PhoneLoginView view = new PhoneLoginView(activity.pageStack, TextUtils.isEmpty(loginType) ? "0" : loginType);
        activity.pageStack.hideKeyboard();
        // The auto-login page is popped before the phone page is pushed. Back from the phone page
        // therefore does not return to the auto-login page.
        activity.pageStack.popCount(1);
        activity.pageStack.push(view, null);
    }

    /**
     * The local guest account (SdkHelper.initGuestAccount: made on the device, registered with the
     * server by the login config it starts) is logged in after the auto-login page's 3 s.
     */
    private static void playAsGuest(LoginActivity activity) {
        AutoLoginController controller = activity.autoLoginController;
        // The guest account is created first so the delayed finish task has an account to log in.
        SdkHelper.initGuestAccount(activity);
        controller.showAutoLoginState();
        controller.loginTypeText.setText(SdkHelper.resolveResourceId(activity, "bdp_account_autologin_type_guest", "string"));
        controller.changeAccountButton.setVisibility(View.GONE);
        controller.cancelled = false;
        // Dots animate on their own thread. The finish task runs on the main thread after 3000 ms,
        // matching the normal auto-login delay.
        new Thread(new LoadingDotsAnimator(controller)).start();
        new Handler(Looper.getMainLooper()).postDelayed(new GuestLoginFinishTask(controller), 3000);
    }

    @Override
    public PageStack getViewControllerManager() {
        return pageStack;
    }

    @Override
    public void finish() {
        releaseAlive();
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseAlive();
    }

    /**
     * Safe to call from both finish and onDestroy: only the first call by the owning screen clears
     * the flag.
     */
    private void releaseAlive() {
        if (ownsAlive) {
            ownsAlive = false;
            alive = false;
        }
    }
}
