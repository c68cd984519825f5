/*
 * Static entry points that build account requests and start them: most wrap the request in a
 * RequestHandler and run it through RetryTaskRunner, so it is sent only after the handshake and
 * config steps succeed, while the SMS-code request is sent directly with a fresh RequestClient.
 * Results reach the supplied ICallback, if any.
 */
package app.net.request;

import app.account.auth.CallbackDispatcher;
import app.account.login.AccessTokenRequest;
import app.account.login.SecurityVerifyRequest;
import app.account.login.SmsLoginRequest;
import app.account.login.ThirdPartyLoginRequest;
import account.upgrade.LoginSessionManager;
import app.auth.realname.RealNameAuthInfo;
import app.auth.realname.RealNameAuthRequest;
import app.common.state.AccountManager;
import app.common.state.AppConfig;
import app.common.state.RequestClient;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.coder.LoginUser;

public class TaskLauncher {

    public static boolean logout(Context context) {
        LoginSessionManager loginSession = LoginSessionManager.InstanceHolder.instance;
        boolean success = false;
        // Locking the session keeps the user read and clearLogin together against other code
        // holding the same monitor.
        synchronized (loginSession) {
            // Auto-login is turned off even when no user is logged in.
            LoginSessionManager.setAutoLoginEnabled(context, false);
            LoginUser user = loginSession.loginUser;
            if (user != null) {
                // The stored user's password field is sent as the access token; it is copied into
                // the request before clearLogin runs, so the asynchronous send still has it.
                String accessToken = user.password;
                AccessTokenRequest request = new AccessTokenRequest(context, AppConfig.unionUrl, AccountManager.ApiEndpoints.instance);
                request.setMode(4);
                request.act = 9;
                request.accessToken = accessToken;
                // No callback, so the logout request's outcome is not reported.
                ResultHandler handler = new RequestHandler<>(context, request, null);
                RetryTaskRunner task = new RetryTaskRunner(context, handler);
                task.execute();
                // The local session is cleared right away, without waiting for the server call;
                // true is returned only when a user existed.
                loginSession.clearLogin(context);
                success = true;
            }
        }
        return success;
    }

    public static Cancelable requestRealNameAuth(Context context, String accessToken, String source, int money,
                                            ICallback<RealNameAuthInfo> callback) {
        RealNameAuthRequest request = new RealNameAuthRequest(context,
                AppConfig.unionUrl, AccountManager.ApiEndpoints.instance);
        request.setMode(4);
        request.act = 55;
        request.accessToken = accessToken;
        request.source = source;
        request.money = money;

        ResultHandler requestHandler = new RequestHandler<>(context, request, callback);
        RetryTaskRunner task = new RetryTaskRunner(context, requestHandler);
        task.execute();
        // The runner is returned so the caller can cancel the gating steps or the real-name
        // request itself.
        return task;
    }

    public static boolean smsLogin(Context context, String mobileNo, String code,
                                               int verifyState, ICallback<Object> callback) {
        SmsLoginRequest request = SmsLoginRequest.create(context, mobileNo, code,
                LoginSessionManager.InstanceHolder.instance.getAccessToken());
        request.verifyState = verifyState;

        ResultHandler requestHandler = new RequestHandler<>(context, request, callback);
        RetryTaskRunner task = new RetryTaskRunner(context, requestHandler);
        task.execute();
        // Returns true regardless of outcome; the result arrives only through callback, and no
        // cancel handle is given.
        return true;
    }

    public static boolean requestSmsCode(Context context, String countryCode, String mobileNo,
                                         String recallMessage, ICallback<Void> callback) {
        SecurityVerifyRequest payload = SecurityVerifyRequest.create(context, "",
                countryCode, mobileNo, null, null);
        // Skips RetryTaskRunner, so no handshake or config step precedes it; CallbackDispatcher
        // wraps the caller's callback.
        new RequestClient().send(payload, new CallbackDispatcher(callback));
        return true;
    }

    public static boolean thirdPartyLogin(Context context, String loginType, String loginData,
                                        int verifyState, ICallback<Object> callback) {
        ThirdPartyLoginRequest payload = ThirdPartyLoginRequest.create(context, loginType, loginData);
        payload.verifyState = verifyState;

        ResultHandler requestHandler = new RequestHandler<>(context, payload, callback);
        RetryTaskRunner task = new RetryTaskRunner(context, requestHandler);
        task.execute();
        return true;
    }
}
