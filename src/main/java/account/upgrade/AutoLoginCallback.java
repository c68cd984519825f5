/*
 * Handles the result of an auto-login attempt for one saved passport and picks the next step by
 * result code. Code 0 logs a start event and finishes the controller as a success. Code 95 shows a
 * dialog whose confirm retries with the saved account. Code 80030 shows a two-button dialog naming
 * the passport's account. Any other code falls back to a guest login or the saved-account login,
 * and then shows a failure toast. Every dialog, string and statistics call uses
 * controller.host.activity, so onResult depends on it being set.
 */
package account.upgrade;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.platformsdk.widget.ConfirmDialog;

import app.account.widget.ClickCallback;
import platform.util.MessageUtil;
import app.util.StatisticsHelper;
import app.res.SdkHelper;

public class AutoLoginCallback extends AutoLoginController.DelayedCallback {

    public final AutoLoginController controller;
    public final PassportInfo passport;

    public AutoLoginCallback(AutoLoginController autoLoginController, PassportInfo passportInfo) {
        // DelayedCallback is an inner class of AutoLoginController, so autoLoginController.super()
        // binds this instance to that outer controller.
        autoLoginController.super();
        this.controller = autoLoginController;
        this.passport = passportInfo;
    }

    @Override
    public void onResult(int code, String message, Object result) {
        if (code == 0) {
            StatisticsHelper.getInstance(this.controller.host.activity).logEvent("bd_sdk_auto_login_start");
            PassportInfo info = this.passport;
            int tokenType = info.token.type;
            boolean remembered = info.isRemembered;
            // Only the code and message reach the controller; the result object passed on is null.
            this.controller.finishWithResult(code, message, null);
        } else if (code == 95) {
            SdkHelper.showAccountForbiddenDialog(this.controller.host.activity, message, new ClickCallback() {
                @Override
                public void onConfirmed() {
                    AutoLoginCallback.this.controller.loginWithSavedAccount();
                }
            });
        } else if (code == 80030) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this.controller.host.activity);
            // The forbidden text is formatted with the passport's account as its only argument.
            confirmDialog.setContent(this.controller.host.activity.getString(SdkHelper.resolveResourceId(this.controller.host.activity, "bdp_account_forbidden", "string"), new Object[]{this.passport.account}));
            confirmDialog.setButtonA(this.controller.host.activity.getString(SdkHelper.resolveResourceId(this.controller.host.activity, "bdp_account_forbidden_cancle", "string")), new DialogDismissListener(this.controller, confirmDialog));
            confirmDialog.setButtonB(this.controller.host.activity.getString(SdkHelper.resolveResourceId(this.controller.host.activity, "bdp_account_forbidden_connect", "string")), new ContactServiceListener(this.controller, confirmDialog, this.controller.host.activity));
            confirmDialog.show();
        } else {
            // With auto-login enabled, a guest account is set up and GuestLoginFinishTask finishes
            // the controller 600 ms later on the main thread; otherwise the saved-account login
            // starts at once. The toast below shows in both cases.
            if (this.controller.autoLoginEnabled) {
                SdkHelper.initGuestAccount(this.controller.getContext());
                new Handler(Looper.getMainLooper()).postDelayed(new GuestLoginFinishTask(this.controller), 600);
            } else {
                this.controller.loginWithSavedAccount();
            }
            // TextUtils.isEmpty covers both null and "", so either falls back to the generic
            // auto-login failure string.
            if (TextUtils.isEmpty(message)) {
                MessageUtil.showToastById(this.controller.getContext(), SdkHelper.resolveResourceId(this.controller.getContext(), "bdp_account_autologin_fail", "string"));
            } else {
                MessageUtil.showToast(this.controller.getContext(), message);
            }
        }
    }
}
