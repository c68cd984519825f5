/*
 * Starts the automatic sign-in at most once, picking one of two request types by whether the saved
 * passport is remembered. Both paths pass the reply to the controller's DelayedCallback, so the
 * result arrives no sooner than one second after that callback was created. Each request runs
 * through a RetryTaskRunner, which is stored on the controller so the page can cancel it.
 */
package account.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.coder.AutoLoginToken;

import app.net.request.RequestHandler;
import app.net.request.RetryTaskRunner;
import app.common.state.AppConfig;
import app.common.state.AccountManager;
import app.account.login.AutoLoginRequest;
import app.account.login.GuestLoginRequest;

public class AutoLoginTask implements Runnable {
    public final AutoLoginController.DelayedCallback callback;
    public final AutoLoginController controller;
    public final PassportInfo passport;

    public AutoLoginTask(AutoLoginController autoLoginController, PassportInfo passportInfo, AutoLoginController.DelayedCallback delayedCallback) {
        this.controller = autoLoginController;
        this.passport = passportInfo;
        this.callback = delayedCallback;
    }

    @Override
    public void run() {
        // Checking and then setting cancelled turns a second run, or a run after the user has
        // left, into a no-op.
        if (!this.controller.cancelled) {
            this.controller.cancelled = true;
            RetryTaskRunner runner;
            // Remembered accounts use the auto-login request with act 62 and a null user name. All
            // others use the guest request with act 46.
            if (this.passport.isRemembered) {
                Context context = this.controller.getContext();
                AutoLoginToken token = this.passport.token;
                ICallback requestCallback = new ICallback<Object>() {
                    @Override
                    public void onCallback(int code, String message, Object result) {
                        AutoLoginTask.this.callback.dispatchResult(code, message, result);
                    }
                };
                AutoLoginRequest request = new AutoLoginRequest(context, AppConfig.unionUrl, AccountManager.ApiEndpoints.instance);
                request.setMode(4);
                request.act = 62;
                request.userName = null;
                request.autoLoginToken = token;
                RequestHandler handler = new RequestHandler<>(context, request, requestCallback);
                runner = new RetryTaskRunner(context, handler);
                runner.execute();
            } else {
                Context context = this.controller.getContext();
                PassportInfo info = this.passport;
                String authCode = info.authCode;
                AutoLoginToken token = info.token;
                ICallback requestCallback = new ICallback<Object>() {
                    @Override
                    public void onCallback(int code, String message, Object result) {
                        AutoLoginTask.this.callback.dispatchResult(code, message, result);
                    }
                };
                GuestLoginRequest request = new GuestLoginRequest(context, AppConfig.unionUrl, AccountManager.ApiEndpoints.instance);
                request.setMode(4);
                request.act = 46;
                // A null or empty auth code leaves userName at the request's default.
                if (!TextUtils.isEmpty(authCode)) {
                    request.userName = authCode;
                }
                request.autoLoginToken = token;
                RequestHandler handler = new RequestHandler<>(context, request, requestCallback);
                runner = new RetryTaskRunner(context, handler);
                runner.execute();
            }
            // The runner is stored after execute, so release cancels whichever request was
            // actually started.
            this.controller.loginRequest = runner;
        }
    }
}
