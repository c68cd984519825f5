/*
 * Runs only if auto-login has not been cancelled. It then sets the cancelled flag itself, saves
 * the logged-in user through the account endpoints, and finishes the page with code 0 and an empty
 * message.
 */
package account.upgrade;

import com.baidu.platformsdk.account.coder.LoginUser;

import app.common.state.AccountManager;

public class LoginUserTask implements Runnable {
    public final AutoLoginController controller;
    public final LoginUser user;

    public LoginUserTask(AutoLoginController autoLoginController, LoginUser loginUser) {
        this.controller = autoLoginController;
        this.user = loginUser;
    }

    @Override
    public void run() {
        if (!this.controller.cancelled) {
            this.controller.cancelled = true;
            int tokenType = this.user.autoLoginToken.type;
            boolean remembered = this.user.guest;
            // The user is saved before finishWithResult, so the stored account is in place when
            // success is reported.
            AccountManager.ApiEndpoints.instance.saveLoginUser(this.controller.host.activity, this.user);
            this.controller.finishWithResult(0, "", null);
        }
    }
}
