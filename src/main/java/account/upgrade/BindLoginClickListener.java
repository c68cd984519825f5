/*
 * Reads the bind panel's phone and code fields and, once a code has been sent, starts an SMS login
 * request carrying the session's access token. The request runs through RetryTaskRunner, and its
 * result goes to the panel's loginCallback.
 */
package account.upgrade;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.platformsdk.ICallback;

import app.account.login.SmsLoginRequest;
import app.net.request.RequestHandler;
import app.net.request.RetryTaskRunner;
import app.res.SdkHelper;
import platform.util.MessageUtil;

/**
 * Login button of the phone-bind panel.
 */
public class BindLoginClickListener implements View.OnClickListener {
    public final PhoneBindPanel panel;

    public BindLoginClickListener(PhoneBindPanel panel) {
        super();
        this.panel = panel;
    }

    public void onClick(View v) {
        // Stored on the panel because captchaCallback resends the request with these values.
        this.panel.phoneNumber = this.panel.phoneInput.getText().toString().trim();
        this.panel.verifyCode = this.panel.codeInput.getText().toString().trim();

        // Both values are trimmed first, so a field of only spaces counts as empty and stops here
        // with a short toast.
        if ((this.panel.phoneNumber.length() == 0) || (this.panel.verifyCode.length() == 0)) {
            Toast.makeText(this.panel.context, "输入栏不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        String status = this.panel.sendCodeStatus;
        // sendCodeStatus starts as "". SendCodeCallback sets it to "0" after a successful send, so
        // no request is made before a code has been sent.
        if (status.equals("0")) {
            SmsLoginRequest request;

            String phone = this.panel.phoneNumber;
            String code = this.panel.verifyCode;

            if (TextUtils.isEmpty(phone)) {
                MessageUtil.showToastById(this.panel.context, SdkHelper.resolveResourceId(this.panel.context, "bdp_error_empty_phone_no", "string"));
                return;
            }

            if (TextUtils.isEmpty(code)) {
                MessageUtil.showToastById(this.panel.context, SdkHelper.resolveResourceId(this.panel.context, "bdp_error_empty_verifycode", "string"));
                return;
            }

            // loginCallback hides this loading indicator on every result.
            this.panel.page.showLoading(SdkHelper.resolveResourceId(this.panel.page.getContext(), "bdp_dialog_loading_login", "string"));
            Context context = this.panel.page.getContext();
            ICallback loginCallback = this.panel.loginCallback;
            // This is null when no user is logged in, and it is passed to the request as is.
            String accessToken = LoginSessionManager.InstanceHolder.instance.getAccessToken();
            request = SmsLoginRequest.create(context , phone , code , accessToken);
            // RetryTaskRunner wraps a RequestHandler, which reports the result to loginCallback;
            // that callback is also what hides the loading shown above.
            new RetryTaskRunner(context, new RequestHandler(context, request, loginCallback)).execute();
        } else {
            // Any status other than "0" lands here: a long toast is shown and no request is made.
            Toast.makeText(this.panel.context, "未获取验证码", Toast.LENGTH_LONG).show();
        }
    }
}
