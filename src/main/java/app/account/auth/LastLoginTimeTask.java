/*
 * Reports the session user's last login time to a callback as a Long with code 0; it runs wherever
 * a Runnable is accepted.
 */
package app.account.auth;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.coder.LoginUser;

import account.upgrade.LoginSessionManager;

public class LastLoginTimeTask implements Runnable {
    public final ICallback<Long> callback;

    public LastLoginTimeTask(PlatformManager platformManager, ICallback<Long> callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        long lastLoginTime;
        LoginUser loginUser = LoginSessionManager.InstanceHolder.instance.loginUser;
        if (loginUser != null) {
            lastLoginTime = loginUser.loginTime;
        } else {
            // Zero stands in for no login, so the callback always gets code 0 and a value, never
            // an error.
            lastLoginTime = 0;
        }
        this.callback.onCallback(0, "", Long.valueOf(lastLoginTime));
    }
}
