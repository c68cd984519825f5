package account.upgrade;

import com.baidu.platformsdk.ICallback;

import platform.util.MessageUtil;

/**
 * Result of the phone-code login. Loading is hidden on every result; status 0 navigates on, and
 * any other status shows the message.
 */
public class LoginCallback implements ICallback {
    public final PhoneCodeViewController loginView;

    public LoginCallback(PhoneCodeViewController phoneCodeViewController) {
        super();
        this.loginView = phoneCodeViewController;
    }

    public void onCallback(int status, String message, Object uid) {
        String log = status + "+" + message + "+" + uid;
        loginView.hideLoading();

        if (status == 0) {
            new PhoneCodeViewController.ControllerHelper(loginView).start();
        } else {
            MessageUtil.showToast(this.loginView.getContext(), message);
        }
    }
}
