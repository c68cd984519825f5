/*
 * Runs a page where the user types a 6-digit SMS code for a phone number and area code taken from
 * the page's saved state. createView reads those arguments, sets the button label and starts a
 * CodeCountdown. onViewCreated wires the submit, resend and back controls. Submitting with option
 * "4" sends a BindPhoneRequest answered by bindCallback; any other option sends a "tel"
 * third-party login answered by loginCallback. A risk response can open a CaptchaDialog, and
 * captchaCallback then resends the login using the code stored at submit time.
 */
package account.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.auth.CallbackDispatcher;
import app.account.login.BindPhoneRequest;
import app.account.login.ThirdPartyLoginRequest;
import app.account.widget.ClickCallback;
import app.account.widget.CountdownHandler;
import app.common.state.AccountManager;
import app.common.state.AppConfig;
import app.common.state.RequestClient;
import platform.util.MessageUtil;
import app.net.request.RequestHandler;
import app.net.request.RetryTaskRunner;
import app.net.request.TaskLauncher;
import app.res.SdkHelper;
import app.ui.base.PageController;
import app.ui.base.PageStack;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.widget.PhoneCodeLayout;
import com.baidu.platformsdk.widget.swipecaptchaview.CaptchaDialog;

import org.json.JSONObject;

/**
 * 手机号登录/绑定验证码页面
 */
public class PhoneCodeViewController extends PageController {
    /**
     * Set to this in createView. The callbacks and click handlers reach the page through it, so
     * they rely on createView having run first.
     */
    public PhoneCodeViewController self;
    public TextView sendCodeView;
    public Button submitButton;
    public PhoneCodeLayout phoneCodeLayout;
    public LinearLayout backView;
    /**
     * Starts true, and onBackPressed returns its negation, so back presses report false while it
     * stays true.
     */
    public boolean busy = true;
    public PhoneCodeViewController(PageStack manager) {
        super(manager);
    }

    public String phoneNumber;
    public String areaCode;
    /**
     * Holds the code from the last submit that passed isCodeValid. captchaCallback resends this
     * value, so it is the empty string until such a submit happens.
     */
    public String code = "";
    /**
     * The value "4" selects the bind flow for both the button label and the submit action; any
     * other value, including null, selects phone login.
     */
    public String loginOption;

    @Override
    public View createView(Activity context) {
        self = this;
        // Layout and view ids are looked up by resource name and type through SdkHelper, and the
        // layout is inflated without a parent.
        View view = LayoutInflater.from(context).inflate(SdkHelper.resolveResourceId(context, "bdp_view_controller_phone_code", "layout"), null);
        phoneCodeLayout = (PhoneCodeLayout) view.findViewById(SdkHelper.resolveResourceId(context, "pc_phone_code", "id"));
        sendCodeView = (TextView) view.findViewById(SdkHelper.resolveResourceId(context, "tv_send_code", "id"));
        submitButton = (Button) view.findViewById(SdkHelper.resolveResourceId(context, "btn_submit", "id"));
        backView = (LinearLayout) view.findViewById(SdkHelper.resolveResourceId(context, "iv_back", "id"));
        // savedState must be set before createView. Bundle.getString gives null for a missing key,
        // so an absent phone number is caught later by the empty check on submit.
        Bundle arguments = this.savedState;
        phoneNumber = arguments.getString("phoneNum");
        areaCode = arguments.getString("phoneAreaCode");
        loginOption = arguments.getString("option");
        // Calling equals on the literal keeps a null option from throwing and sends it to the
        // login label.
        if ("4".equals(loginOption)) {
            submitButton.setText(SdkHelper.resolveResourceId(host.activity, "bdp_connect_upper", "string"));
        } else {
            submitButton.setText(SdkHelper.resolveResourceId(host.activity, "bdp_login_btn_upper", "string"));
        }
        // The countdown starts as soon as the view is built, since the code is expected to have
        // been sent before this page opens.
        new CodeCountdown(this).start();
        return view;
    }

    @Override
    public boolean onBackPressed() {
        return !busy;
    }

    /**
     * Accepts only a non-empty code of exactly 6 characters. For example, "12345" or null shows
     * the bdp_plz_enter_right_code toast and returns false, while "123456" returns true.
     */
    public static boolean isCodeValid(PhoneCodeViewController container) {
        String code = container.phoneCodeLayout.getPhoneCode();
        if (TextUtils.isEmpty(code) || code.length() != 6) {
            MessageUtil.showToastById(container.getContext(), SdkHelper.resolveResourceId(container.getContext(), "bdp_plz_enter_right_code", "string"));
            return false;
        }
        return true;
    }

    @Override
    public void onViewCreated(Activity activity, View view) {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCodeValid(PhoneCodeViewController.this)) {
                    // The code is copied into the field before branching so that a later captcha
                    // retry can resend the same value.
                    code = phoneCodeLayout.getPhoneCode();
                    if ("4".equals(loginOption)) {
                        String phoneCode = phoneCodeLayout.getPhoneCode();
                        Context ctx = PhoneCodeViewController.this.getContext();
                        if (TextUtils.isEmpty(phoneNumber)) {
                            MessageUtil.showToastById(ctx, SdkHelper.resolveResourceId(ctx, "bdp_error_empty_phone_no", "string"));
                        } else if (TextUtils.isEmpty(phoneCode)) {
                            MessageUtil.showToastById(ctx, SdkHelper.resolveResourceId(ctx, "bdp_error_empty_verifycode", "string"));
                        } else {
                            // Loading is shown before the token check, which is why the no-token
                            // branch hides it again.
                            self.showLoading(SdkHelper.resolveResourceId(self.getContext(), "bdp_dialog_loading_bind", "string"));
                            Context requestContext = self.getContext();
                            String token = LoginSessionManager.InstanceHolder.instance.getAccessToken();
                            // Without a session token, no bind request is sent; the user is told
                            // the login has expired.
                            if (!TextUtils.isEmpty(token)) {
                                BindPhoneRequest request = new BindPhoneRequest(requestContext, AppConfig.unionUrl, AccountManager.ApiEndpoints.instance);
                                LoginSessionManager sessionManager = LoginSessionManager.InstanceHolder.instance;
                                LoginUser currentUser;
                                // loginUser is read while holding the session manager's lock, as
                                // the other readers of the session do.
                                synchronized (sessionManager) {
                                    currentUser = sessionManager.loginUser;
                                }
                                String userKey = currentUser.extra;
                                // The mode and act values are fixed for this request. The session
                                // token and the user's extra value go out as accessToken and
                                // deviceKey.
                                request.setMode(4);
                                request.act = 73;
                                request.countryCode = areaCode;
                                request.accessToken = token;
                                request.mobileNo = phoneNumber;
                                request.verifyCode = phoneCode;
                                request.deviceKey = userKey;
                                // CallbackDispatcher wraps bindCallback, so the bind result
                                // arrives in bindCallback's onCallback.
                                new RequestClient().send(request, new CallbackDispatcher(bindCallback));
                            } else {
                                self.hideLoading();
                                MessageUtil.showToastById(ctx, SdkHelper.resolveResourceId(ctx, "bdp_passport_invalid_passport", "string"));
                            }
                        }
                    } else {
                        String phoneCode = phoneCodeLayout.getPhoneCode();
                        Context ctx = PhoneCodeViewController.this.getContext();
                        if (TextUtils.isEmpty(phoneNumber)) {
                            MessageUtil.showToastById(ctx, SdkHelper.resolveResourceId(ctx, "bdp_error_empty_phone_no", "string"));
                        } else if (TextUtils.isEmpty(phoneCode)) {
                            MessageUtil.showToastById(ctx, SdkHelper.resolveResourceId(ctx, "bdp_error_empty_verifycode", "string"));
                        } else {
                            self.showLoading(SdkHelper.resolveResourceId(self.getContext(), "bdp_dialog_loading_login", "string"));
                            // The login payload is built as a JSON string. For example, phone
                            // 5550100, area code 86 and code 123456 give
                            // {"mobileNo":"5550100","cc":"86","code":"123456"}.
                            String loginData = "{\"mobileNo\":\"" + phoneNumber + "\",\"cc\":\"" + areaCode + "\",\"code\":\"" + phoneCode + "\"}";
                            Context requestContext = self.getContext();
                            ThirdPartyLoginRequest request = ThirdPartyLoginRequest.create(requestContext, "tel", loginData);
                            // RequestHandler joins the request to loginCallback, and
                            // RetryTaskRunner executes it with the same context.
                            RequestHandler handler = new RequestHandler<>(requestContext, request, loginCallback);
                            new RetryTaskRunner(requestContext, handler).execute();
                        }
                    }
                }
            }
        });
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context ctx = v.getContext();
                // Shows a loading text with no message. The SMS result goes to ResendCodeCallback.
                showLoadingText(null);
                // Asks for a new SMS code for the same area code and number, passing null as the
                // third argument.
                TaskLauncher.requestSmsCode(ctx, areaCode, phoneNumber, null, new ResendCodeCallback(PhoneCodeViewController.this));
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this page off the host stack, passing no result.
                host.pop(null);
            }
        });
    }

    /**
     * Activity results are ignored by this page.
     */
    @Override
    public void onActivityResult(int requestCode, Intent resultIntent) {
    }

    /**
     * Handles the phone-login result after hiding the loading view. Code 0 finishes the flow with
     * result 0 and the bdp_phone_login text. 80001 shows the server message and clears the code
     * boxes so the user can retype. 95 opens the account-forbidden dialog, whose confirm does
     * nothing. 80031 may open a captcha. Any other code only shows the message.
     */
    public ICallback loginCallback = new ICallback<Object>() {
        @Override
        public void onCallback(int resultCode, String resultMsg, Object extra) {
            self.hideLoading();
            if (resultCode == 0) {
                String result = self.getContext().getString(SdkHelper.resolveResourceId(self.getContext(), "bdp_phone_login", "string"));
                self.finishWithResult(0, result, null);
            } else if (resultCode == 80001) {
                MessageUtil.showToast(self.getContext(), resultMsg);
                phoneCodeLayout.showEmptyCode();
            } else if (resultCode == 95) {
                SdkHelper.showAccountForbiddenDialog(
                        self.host.activity,
                        resultMsg, new ClickCallback() {
                                    @Override
                                    public void onConfirmed() {
                                    }
                                }
                );
            } else if (resultCode == 80031) {
                MessageUtil.showToast(self.getContext(), resultMsg);
                if (extra instanceof JSONObject) {
                    try {
                        CaptchaDialog dialog = new CaptchaDialog(host.activity);
                        String riskLevel = MessageUtil.getJsonString(((JSONObject) extra), "riskLevel");
                        String imgUrl = MessageUtil.getJsonString(((JSONObject) extra), "riskVerifyimg");
                        dialog.imgUrl = imgUrl;
                        dialog.callback = captchaCallback;
                        // A null or non-numeric riskLevel makes parseInt throw. The catch below
                        // only prints it, so the user sees the toast and no dialog.
                        int level = Integer.parseInt(riskLevel);
                        // The captcha opens only when an image URL is present and the level is
                        // exactly 2. For example, riskLevel "1" leaves just the toast.
                        if (imgUrl != null && level == 2) {
                            dialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                MessageUtil.showToast(self.getContext(), resultMsg);
            }
        }
    };

    /**
     * Both outcomes rebuild the login payload from the stored phone, area code and code, and call
     * thirdPartyLogin with 2 on failure and 1 on success. The result comes back to loginCallback,
     * so another 80031 can open a new captcha.
     */
    public CaptchaDialog.CallBack captchaCallback = new CaptchaDialog.CallBack() {
        @Override
        public void onFailed() {
            String verifyData = "{\"mobileNo\":\"" + phoneNumber + "\",\"cc\":\"" + areaCode + "\",\"code\":\"" + code + "\"}";
            TaskLauncher.thirdPartyLogin(self.getContext(), "tel", verifyData, 2, loginCallback);
        }

        @Override
        public void onSuccess() {
            String verifyData = "{\"mobileNo\":\"" + phoneNumber + "\",\"cc\":\"" + areaCode + "\",\"code\":\"" + code + "\"}";
            TaskLauncher.thirdPartyLogin(self.getContext(), "tel", verifyData, 1, loginCallback);
        }
    };

    /**
     * On success, clears the stack, sets mode 1 and pushes BindSuccessController with the same phone
     * and area code. Errors are handled as in loginCallback.
     */
    public ICallback bindCallback = new ICallback<Object>() {
        @Override
        public void onCallback(int resultCode, String resultMsg, Object extra) {
            self.hideLoading();
            if (resultCode == 0) {
                Bundle args = new Bundle();
                args.putString("phoneNum", phoneNumber);
                args.putString("phoneAreaCode", areaCode);
                BindSuccessController nextController = new BindSuccessController(host);
                // The next controller is built before clear, and clear runs before push, so the
                // bind-success page becomes the only page in mode 1.
                host.clear();
                host.setMode(1);
                host.push(nextController, args);
            } else if (resultCode == 80001) {
                MessageUtil.showToast(self.getContext(), resultMsg);
                phoneCodeLayout.showEmptyCode();
            } else if (resultCode == 95) {
                SdkHelper.showAccountForbiddenDialog(
                        self.host.activity,
                        resultMsg, new ClickCallback() {
                                    @Override
                                    public void onConfirmed() {
                                    }
                                }
                );
            } else if (resultCode == 80031) {
                MessageUtil.showToast(self.getContext(), resultMsg);
                if (extra instanceof JSONObject) {
                    try {
                        CaptchaDialog dialog = new CaptchaDialog(host.activity);
                        String riskLevel = MessageUtil.getJsonString(((JSONObject) extra), "riskLevel");
                        String imgUrl = MessageUtil.getJsonString(((JSONObject) extra), "riskVerifyimg");
                        dialog.imgUrl = imgUrl;
                        int level = Integer.parseInt(riskLevel);
                        // The captcha outcome goes to captchaCallback, which resends the phone
                        // login rather than the bind request. Its result therefore arrives in
                        // loginCallback, not here.
                        dialog.callback = captchaCallback;
                        if (imgUrl != null && level == 2) {
                            dialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                MessageUtil.showToast(self.getContext(), resultMsg);
            }
        }
    };

    /**
     * Adds nothing to CountdownHandler beyond binding it to this page type. It is started once,
     * from createView.
     */
    public static class CodeCountdown extends CountdownHandler<PhoneCodeViewController> {
        public CodeCountdown(PhoneCodeViewController page) {
            super(page);
        }
    }
}
