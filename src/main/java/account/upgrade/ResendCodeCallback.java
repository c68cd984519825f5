/*
 * Handles the result of sending the SMS code again on PhoneCodeViewController: it either restarts
 * the countdown or shows why the send failed.
 */
package account.upgrade;

import com.baidu.platformsdk.ICallback;

import platform.util.MessageUtil;

/**
 * Result of sending the SMS code again from the code page. Loading is hidden on every result;
 * status 0 starts the countdown again, and any other status shows the message.
 */
public class ResendCodeCallback implements ICallback {
    public final PhoneCodeViewController page;

    public ResendCodeCallback(PhoneCodeViewController phoneCodeViewController) {
        super();
        this.page = phoneCodeViewController;
    }

    public void onCallback(int status, String message, Object data) {
        String log = status + "+" + message + "+" + data;
        // Loading is hidden before the status is checked, so it ends on success and on failure
        // alike.
        page.hideLoading();

        if (status == 0) {
            // Every success creates a new CodeCountdown and calls start() on it.
            new PhoneCodeViewController.CodeCountdown(page).start();
        } else {
            MessageUtil.showToast(this.page.getContext(), message);
        }
    }
}
