package account.upgrade;

import android.content.Context;
import android.widget.Toast;

import com.baidu.platformsdk.ICallback;

/**
 * Result of the send-code request. A success is what enables the login button.
 */
public class SendCodeCallback implements ICallback {
    public final Context context;
    public final PhoneBindPanel controller;

    public SendCodeCallback(PhoneBindPanel controller, Context context) {
        super();
        this.controller = controller;
        this.context = context;
    }

    public void onCallback(int result, String message, Object data) {
        String log = result + "+" + message + "+" + data;

        // Only success writes the status. A failed resend leaves an earlier "0" in place.
        if (result == 0) {
            this.controller.sendCodeStatus = String.valueOf(result);
            return;
        }
        Toast.makeText(this.context, "error_code:" + result, Toast.LENGTH_SHORT).show();
    }
}
