package account.upgrade;

import android.content.Context;
import android.view.View;

import app.account.auth.CallbackDispatcher;
import app.common.state.RequestClient;
import app.account.login.SecurityVerifyRequest;
import platform.util.MessageUtil;
import platform.util.SmsCodeTimer;

public class SendCodeClickListener implements View.OnClickListener {

    public final PhoneBindPanel host;

    public SendCodeClickListener(PhoneBindPanel host2) {
        this.host = host2;
    }

    @Override
    public void onClick(View v) {
        String phoneNumString = this.host.phoneInput.getText().toString().trim();
        if (phoneNumString.length() == 11 && MessageUtil.isValidPhoneNumber(phoneNumString)) {
            new SmsCodeTimer(this.host.sendCodeText, this.host.sendCodeLayout, 60000L, 1000L).start();
            PhoneBindPanel phoneBindPanel = this.host;
            Context context = phoneBindPanel.context;
            new RequestClient().send(SecurityVerifyRequest.create(context, "", null, phoneNumString, "4", null), new CallbackDispatcher(new SendCodeCallback(phoneBindPanel, context)));
        }
    }
}
