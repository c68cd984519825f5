/*
 * Receives the stored passport and either falls back to manual login or prepares the auto-login
 * page. When auto-login goes ahead, it switches the controller to its auto-login state and labels
 * the login type. It then clears the cancelled flag, schedules an AutoLoginTask on the main looper
 * with the AutoLoginCallback built here, and hooks the change-account button to a
 * ChangeAccountListener. Finally it starts a LoadingDotsAnimator on its own thread.
 */
package app.account.auth;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import account.upgrade.AutoLoginController;
import account.upgrade.AutoLoginTask;
import account.upgrade.ChangeAccountListener;
import account.upgrade.LoadingDotsAnimator;
import account.upgrade.AutoLoginCallback;
import account.upgrade.PassportInfo;
import app.res.SdkHelper;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.LoginActivity;

/**
 * Decides whether a stored passport starts auto-login. Each refusal falls back to LoginActivity.showManualLogin.
 */
public class LoginActivityAutoLoginCallback implements ICallback<PassportInfo> {
    public final LoginActivity loginActivity;

    public LoginActivityAutoLoginCallback(LoginActivity loginActivity) { this.loginActivity = loginActivity; }

    @Override
    public void onCallback(int resultCode, String resultMsg, PassportInfo passport) {
        if (passport == null || !passport.hasValidToken()) {
            LoginActivity.showManualLogin(this.loginActivity);
            return;
        }

        SharedPreferences prefs = loginActivity.context.getSharedPreferences("bdp_pref", Activity.MODE_PRIVATE);
        // Both flags default to true, so auto-login is refused only when the "al" preference or
        // the "bundle_key_autologin" intent extra is explicitly false.
        boolean allowAutoLogin = prefs.getBoolean("al", true);
        boolean intentAutoLogin = loginActivity.getIntent().getBooleanExtra("bundle_key_autologin", true);

        if (!allowAutoLogin || !intentAutoLogin) {
            LoginActivity.showManualLogin(this.loginActivity);
            return;
        }

        AutoLoginController controller = loginActivity.autoLoginController;
        AutoLoginCallback loginResult = new AutoLoginCallback(controller, passport);
        controller.showAutoLoginState();

        int loginTypeTextRes = 0;
        // String.valueOf turns a null token string into "null" instead of letting the switch
        // throw. Such a token falls to the default tel label.
        switch (String.valueOf(passport.token.token)) {
            case "line":
                loginTypeTextRes = SdkHelper.resolveResourceId(controller.getContext(), "bdp_account_autologin_type_line", "string");
                break;
            case "google":
                loginTypeTextRes = SdkHelper.resolveResourceId(controller.getContext(), "bdp_account_autologin_type_google", "string");
                break;
            case "facebook":
                loginTypeTextRes = SdkHelper.resolveResourceId(controller.getContext(), "bdp_account_autologin_type_facebook", "string");
                break;
            default:
                loginTypeTextRes = SdkHelper.resolveResourceId(controller.getContext(), "bdp_account_autologin_type_tel", "string");
                break;
        }

        // A passport that is not remembered (a guest's) overrides the type label with the guest
        // label.
        if (!passport.isRemembered) {
            loginTypeTextRes = SdkHelper.resolveResourceId(controller.getContext(), "bdp_account_autologin_type_guest", "string");
        }

        // When the resolved id is 0, setText is skipped and the label keeps its current text.
        if (loginTypeTextRes != 0) {
            controller.loginTypeText.setText(loginTypeTextRes);
        }

        // 3s 之后开始登录
        controller.cancelled = false;
        new Handler(Looper.getMainLooper()).postDelayed(
                new AutoLoginTask(controller, passport, loginResult), 3000);
        // The change-account listener is attached after the task is scheduled, while the delay is
        // still running.
        controller.changeAccountButton.setOnClickListener(new ChangeAccountListener(controller));

        // The dot animation runs on a separate thread, apart from the delayed task on the main
        // looper.
        new Thread(new LoadingDotsAnimator(controller)).start();
    }
}
