/*
 * Receives the result of a verification-code send request for a PhoneBindPanel. Success stores "0"
 * in the panel's sendCodeStatus; a failure only shows a short toast.
 */
package account.upgrade;

import android.content.Context;
import android.widget.Toast;

import com.baidu.platformsdk.ICallback;

public class SendCodeCallback implements ICallback {
    public final Context context;
    public final PhoneBindPanel panel;

    public SendCodeCallback(PhoneBindPanel panel, Context context) {
        super();
        this.panel = panel;
        this.context = context;
    }

    public void onCallback(int result, String message, Object data) {
        String log = result + "+" + message + "+" + data;

        // String.valueOf(0) gives "0"; a failure such as 80001 shows "error_code:80001" and leaves
        // the status unchanged.
        if (result == 0) {
            this.panel.sendCodeStatus = String.valueOf(result);
            return;
        }
        Toast.makeText(this.context, "error_code:" + result, Toast.LENGTH_SHORT).show();
    }
}
