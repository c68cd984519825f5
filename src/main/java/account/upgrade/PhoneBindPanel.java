/*
 * Builds and drives a phone and SMS code login form inside the upgrade page. The constructor calls
 * initViews, which inflates the layout, caches the inputs and buttons and attaches listener
 * objects that share this panel's fields. SMS login results land in loginCallback, which deals
 * with wrong codes, forbidden accounts and captcha checks itself and passes other outcomes to the
 * page's onUpgradeResult. captchaCallback repeats the login with the stored phone number and code
 * once the captcha dialog reports back.
 */
package account.upgrade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.VisitorBindActivity;
import com.baidu.platformsdk.widget.swipecaptchaview.CaptchaDialog;

import org.json.JSONObject;

import app.account.widget.ClickCallback;
import app.res.SdkHelper;
import app.ui.base.PageController;
import app.net.request.TaskLauncher;
import platform.util.MessageUtil;

public class PhoneBindPanel {
    /**
     * Stays "" until a send-code request succeeds. BindLoginClickListener requires "0".
     */
    public String sendCodeStatus = "";

    /**
     * Handles each SMS login result and decides whether it is resolved here or forwarded to the
     * page.
     */
    public ICallback<Object> loginCallback = new ICallback<Object>() {
        @Override
        public void onCallback(int errNo, String desc, Object data) {

            // The loading indicator is hidden first, so every branch below leaves it hidden.
            page.hideLoading();

            if (errNo == 0) {
                // listener is cast to AccountUpgradePage, so any other ControllerCallback
                // implementation would throw ClassCastException here.
                if (listener != null) {
                    ((AccountUpgradePage) listener).onUpgradeResult(errNo, desc, data);
                }
                return;
            }

            // 80001 keeps the user on the form and clears only the code field, so the phone number
            // stays for another try.
            if (errNo == 80001) {
                MessageUtil.showToast(page.getContext(), desc);
                codeInput.setText("");
                return;
            }
            // 95 shows the account-forbidden dialog; its confirm action does nothing, so the form
            // stays as it is.
            if (errNo == 95) {
                SdkHelper.showAccountForbiddenDialog(page.host.activity, desc, new ClickCallback() {
                    @Override
                    public void onConfirmed() {
                    }
                });
                return;
            }

            // 80031 asks for a captcha when the data is a JSONObject.
            if (errNo == 80031) {
                MessageUtil.showToast(page.getContext(), desc);
                if (data instanceof JSONObject) {
                    try {
                        CaptchaDialog mDialog = new CaptchaDialog(page.host.activity);
                        JSONObject jsonObject = (JSONObject) data;
                        // A missing or non-numeric riskLevel makes parseInt throw; the catch below
                        // prints the trace and no dialog is shown.
                        int riskLevel = Integer.parseInt(MessageUtil.getJsonString(jsonObject, "riskLevel"));
                        mDialog.imgUrl = MessageUtil.getJsonString(jsonObject, "riskVerifyimg");
                        mDialog.callback = captchaCallback;
                        // The captcha appears only for risk level 2 with an image URL; other
                        // levels end with just the toast.
                        if ((mDialog.imgUrl != null) && (riskLevel == 2)) {
                            mDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }

            // Remaining codes, such as 80011 and 80012, go to onUpgradeResult, which shows the
            // account-exists dialog or a toast.
            if (listener != null) {
                ((AccountUpgradePage) listener).onUpgradeResult(errNo, desc, data);
            }
        }
    };

    public ControllerCallback listener;
    public View rootView;
    public Context context;
    public EditText phoneInput;
    public EditText codeInput;
    public ImageView clearButton;
    public LinearLayout sendCodeLayout;
    public TextView sendCodeText;
    public Button loginButton;
    public String phoneNumber;
    public String verifyCode;
    public View closeView;
    /**
     * Both outcomes retry smsLogin with the phoneNumber and verifyCode fields as last stored,
     * passing 1 after a solved captcha and 2 after a failed one, with loginCallback handling the
     * reply again.
     */
    public CaptchaDialog.CallBack captchaCallback = new CaptchaDialog.CallBack() {
        @Override
        public void onSuccess() {
            TaskLauncher.smsLogin(page.getContext(), phoneNumber, verifyCode, 1, loginCallback);
        }

        @Override
        public void onFailed() {
            TaskLauncher.smsLogin(page.getContext(), phoneNumber, verifyCode, 2, loginCallback);
        }
    };

    /**
     * The owning page, used for the context, the loading indicator, the host activity and closing.
     */
    public PageController page;


    /**
     * Looks up each view by resource name from the page's context and wires one listener object
     * per event, each holding this panel.
     */
    public final void initViews() {
        this.context = this.page.getContext();
        this.rootView = LayoutInflater.from(this.context).inflate(SdkHelper.resolveResourceId(this.context, "bdp_view_controller_account_visitor_bind_bd_account", "layout"), null);

        View child = this.rootView.findViewById(SdkHelper.resolveResourceId(this.context, "login_by_phone_num", "id"));
        this.phoneInput = (EditText) child;
        child = this.rootView.findViewById(SdkHelper.resolveResourceId(this.context, "login_verification_num", "id"));
        this.codeInput = (EditText) child;
        child = this.rootView.findViewById(SdkHelper.resolveResourceId(context, "close", "id"));
        this.clearButton = (ImageView) child;
        child = this.rootView.findViewById(SdkHelper.resolveResourceId(this.context, "login__verification_num_get", "id"));
        this.sendCodeLayout = (LinearLayout) child;
        child = this.rootView.findViewById(SdkHelper.resolveResourceId(this.context, "verification_num", "id"));
        this.sendCodeText = (TextView) child;

        child = this.rootView.findViewById(SdkHelper.resolveResourceId(this.context , "btn_login_by_phone_num" , "id"));
        this.loginButton = (Button)child;

        child = this.rootView.findViewById(SdkHelper.resolveResourceId(this.context, "dialog_close", "id"));
        this.closeView = child;

        phoneInput.addTextChangedListener(new PhoneTextWatcher(this));
        phoneInput.setOnFocusChangeListener(new PhoneFocusListener(this));
        phoneInput.setOnEditorActionListener(new PhoneNextActionListener(this));
        // A view holds one editor action listener, so this replaces PhoneNextActionListener.
        phoneInput.setOnEditorActionListener(new PhoneEditorActionListener(this));

        clearButton.setOnClickListener(new ClearTextClickListener(this));
        sendCodeLayout.setOnClickListener(new SendCodeClickListener(this));

        codeInput.addTextChangedListener(new CodeTextWatcher(this));
        codeInput.setOnFocusChangeListener(new EmptyFocusListener(this));
        codeInput.setOnEditorActionListener(new CodeEditorActionListener(this));
        loginButton.setOnClickListener(new BindLoginClickListener(this));

        // The close view works only when the guest-forbid check returns false; otherwise it is
        // removed from the layout.
        if (!VisitorBindActivity.showIsGuestforbidNote(this.page.getContext())) {
            this.closeView.setVisibility(View.VISIBLE);
            this.closeView.setOnClickListener(new DialogCloseListener(this));
        } else {
            this.closeView.setVisibility(View.GONE);
        }
    }

    /**
     * initViews runs at once, so the page must already supply a context; AccountUpgradePage builds
     * this panel in onViewCreated.
     */
    public PhoneBindPanel(PageController controller, boolean flag, ControllerCallback listener) {
        super();
        this.page = controller;
        this.listener = listener;
        this.initViews();
    }
}
