package app.account.auth;

import app.res.SdkHelper;
import com.baidu.platformsdk.LoginActivity;

public class LoginFailRunnable implements Runnable {
    public final LoginActivity loginActivity;
    public LoginFailRunnable(LoginActivity loginActivity) {this.loginActivity = loginActivity;}

    /**
     * Finishes through the auto-login page with code 0, the passport-login string and no extra.
     */
    @Override
    public void run() {
        loginActivity.autoLoginController.finishWithResult(0,
                loginActivity.getString(SdkHelper.resolveResourceId(loginActivity, "bdp_passport_login", "string")),
                null);
    }
}
