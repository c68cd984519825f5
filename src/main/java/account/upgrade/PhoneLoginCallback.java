/*
 * Handles the reply to the SMS code request sent from PhoneLoginView. It hides that page's loading
 * indicator. On code 0 it opens PhoneCodeViewController in the page's place, passing the number,
 * area code and mode; on any other code it shows the server message as a toast.
 */
package account.upgrade;

import android.os.Bundle;

import com.baidu.platformsdk.ICallback;

import platform.util.MessageUtil;

public class PhoneLoginCallback implements ICallback {

    public final PhoneLoginView loginView;

    public PhoneLoginCallback(PhoneLoginView loginView){
        this.loginView = loginView;
    }

    @Override
    public void onCallback(int code, String msg, Object data) {
        Void aVoid = (Void) data;
        loginView.hideLoading();
        String toast = code + "+" + msg + "+" + aVoid;
        if (code == 0) {
            Bundle b = new Bundle();
            b.putString("phoneNum", loginView.phoneNumber);
            b.putString("phoneAreaCode", loginView.areaCode);
            // Option "4" passes through unchanged; any other value, including null, becomes "2".
            b.putString("option", "4".equals(loginView.option) ? "4" : "2");
            PhoneCodeViewController phoneLoginVc = new PhoneCodeViewController(loginView.host);
            loginView.host.replace(phoneLoginVc,b);
        } else {
            MessageUtil.showToast(loginView.getContext(), msg);
        }
    }
}
