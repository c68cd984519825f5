/*
 * Send-code button handler for PhoneBindPanel. It reads the typed phone number and, only if the
 * number is valid, starts a 60-second countdown on the send-code controls. It then asks the server
 * to send a verification code, and SendCodeCallback handles the reply.
 */
package account.upgrade;

import android.content.Context;
import android.view.View;

import app.account.auth.CallbackDispatcher;
import app.common.state.RequestClient;
import app.account.login.SecurityVerifyRequest;
import platform.util.MessageUtil;
import platform.util.SmsCodeTimer;

public class SendCodeClickListener implements View.OnClickListener {

    public final PhoneBindPanel panel;

    public SendCodeClickListener(PhoneBindPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        String phoneNumString = this.panel.phoneInput.getText().toString().trim();
        // The trimmed input must be exactly 11 characters and pass MessageUtil's check. Anything
        // else is ignored with no feedback.
        if (phoneNumString.length() == 11 && MessageUtil.isValidPhoneNumber(phoneNumString)) {
            // The countdown starts before the request is sent and ticks every 1000 ms for 60000
            // ms.
            new SmsCodeTimer(this.panel.sendCodeText, this.panel.sendCodeLayout, 60000L, 1000L).start();
            Context context = this.panel.context;
            new RequestClient().send(SecurityVerifyRequest.create(context, "", null, phoneNumString, "4", null), new CallbackDispatcher(new SendCodeCallback(this.panel, context)));
        }
    }
}
