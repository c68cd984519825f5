/*
 * Builds a login page that either requests an SMS code for a typed phone number or signs in
 * through third-party providers listed in the app state. createView inflates the layout and loads
 * the country list into the area-code spinner. onViewCreated must run after it, because it reads
 * the presenter and views set there; it builds the provider clients and fills up to four icon
 * slots. A tapped icon records its client in currentClient and starts that sign-in, and
 * loginCallback handles the server's reply. That reply may open a captcha, whose outcome reruns
 * the same client with another verify type.
 */
package account.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.widget.BdpLoginSpinner;
import com.baidu.platformsdk.widget.swipecaptchaview.CaptchaDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import app.account.model.CountryInfo;
import app.account.widget.ClickCallback;
import app.account.widget.CountryXmlParser;
import app.common.state.AppState;
import app.net.request.TaskLauncher;
import app.res.SdkHelper;
import app.ui.base.PageStack;
import auth.login.FacebookLogin;
import auth.login.GoogleLogin;
import auth.login.LineLogin;
import auth.login.ThirdPartyLoginPage;
import auth.login.LoginInfo;
import auth.login.LoginListener;
import auth.login.LoginMethod;
import platform.util.MessageUtil;
import app.util.StatisticsHelper;

public class PhoneLoginView extends ThirdPartyLoginPage {

    /**
     * Outcome of a third-party sign-in; the sign-in clients cast their listener to it.
     */
    public interface PhoneLoginListener extends LoginListener {
        void onLoginSuccess(LoginMethod.Provider provider, LoginInfo info);

        void onLoginFailure(LoginMethod.Provider provider, String message);
    }


    /**
     * Set from the inputs each time Next is tapped, just before the SMS request;
     * PhoneLoginCallback reads both and hands them to the code page.
     */
    public String phoneNumber;
    public String areaCode;
    /**
     * Set on each icon tap, and null when the tapped provider has no client; captchaCallback
     * reruns this same client after the captcha.
     */
    public LoginMethod currentClient;

    public PhoneLoginView(PageStack host, String option) {
        super(host);
        // Kept so onViewCreated can suppress the third-party icons and PhoneLoginCallback can pass
        // the mode on.
        this.option = option;
    }

    /**
     * "4" binds the entered phone to the logged-in account (no third-party icons); any other
     * value logs in.
     */
    public String option;

    /**
     * Points to this page itself once createView runs and is null before then, so onViewCreated
     * and the sign-in code depend on createView having been called first.
     */
    public PhoneLoginView presenter;
    public ImageView thirdPartyIconOne;
    public ImageView thirdPartyIconTwo;
    public ImageView thirdPartyIconThree;
    public ImageView thirdPartyIconFour;
    /**
     * 当前选择的国家码
     */
    public BdpLoginSpinner areaCodeSpinner;
    /**
     * 输入框
     */
    public EditText phoneInput;
    /**
     * 下一步
     */
    public Button nextButton;
    /**
     * These stay null until onViewCreated meets the matching provider code in the configured list.
     * For Google and Line, the client is built only if the app state also holds a non-empty id.
     */
    public String lineChannelId;
    public String googleClientId;
    public LineLogin lineClient;
    public GoogleLogin googleClient;
    public FacebookLogin facebookClient;

    @Override
    public View createView(Activity activity) {
        presenter = this;
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Layout and view ids are looked up by resource name at runtime, so a renamed resource is
        // not caught at compile time.
        int layoutId = SdkHelper.resolveResourceId(activity, "bdp_view_select_account_login", "layout");
        View view = inflater.inflate(layoutId, null);
        areaCodeSpinner = view.findViewById(SdkHelper.resolveResourceId(activity, "login_sp_area_code", "id"));
        phoneInput = view.findViewById(SdkHelper.resolveResourceId(activity, "login_et_phone", "id"));
        //第三方登录按钮, 根据配置动态决定显示
        thirdPartyIconOne = view.findViewById(SdkHelper.resolveResourceId(activity, "iv_third_party_one", "id"));
        thirdPartyIconTwo = view.findViewById(SdkHelper.resolveResourceId(activity, "iv_third_party_two", "id"));
        thirdPartyIconThree = view.findViewById(SdkHelper.resolveResourceId(activity, "iv_third_party_three", "id"));
        thirdPartyIconFour = view.findViewById(SdkHelper.resolveResourceId(activity, "iv_third_party_four", "id"));
        nextButton = view.findViewById(SdkHelper.resolveResourceId(activity, "login_btn_next", "id"));

        AssetManager am = activity.getAssets();
        CountryXmlParser parser = new CountryXmlParser();
        ArrayList<CountryInfo> list = null;
        Map<String, CountryInfo> map = null;
        // Try-with-resources closes the stream. If opening or parsing throws, the error is only
        // printed, and the spinner gets whatever list and map were assigned, possibly null.
        try (InputStream is = am.open("bdp_country.xml")) {
            list = (ArrayList<CountryInfo>) parser.parseCountries(is);
            map = parser.parseCountryMap(is);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        areaCodeSpinner.setListData(list,map);
        // Logged every time the view is created, so a recreated page counts as another start.
        StatisticsHelper.getInstance(host.activity).logEvent("bd_sdk_login_start");
        return view;
    }

    @Override
    public void onViewCreated(Activity activity, View view) {
        // An empty or missing type list (outside binding, option "4", which shows no icons) is
        // only logged; the page then shows no third-party icons, and the next button still works.
        String thirdPartyTypes = AppState.AppStateHolder.instance.thirdPartyLoginTypes;
        if ((thirdPartyTypes == null || thirdPartyTypes.length() == 0) && !"4".equals(option)) {
            Log.e("LoginSelectVc", "develop environment error: make sure that option is valid");
        }
        if (!TextUtils.isEmpty(thirdPartyTypes)) {
            // Codes 0, 1 and 2 are skipped without using a slot, and the loop stops once four
            // icons are filled. For "0,4,3,5,7,9" the slots get Google, Facebook, Line and
            // Twitter, and 9 is dropped.
            String[] typeArray = thirdPartyTypes.split(",");
            int thirdPartyCount = 0;
            for (int i = 0; i < typeArray.length; i++) {
                if (thirdPartyCount >= 4 || "4".equals(option)) {
                    break;
                }

                if ("0".equals(typeArray[i]) || "1".equals(typeArray[i]) || "2".equals(typeArray[i])) {
                    continue;
                }

                // An unknown code maps to GOOGLE, so it builds a Google client too. A repeated
                // Facebook, Google or Line code builds a new client that replaces the earlier one.
                LoginMethod.Provider clientType = toClientType(typeArray[i]);
                if (LoginMethod.Provider.FACEBOOK == clientType) {
                    this.facebookClient = new FacebookLogin(presenter.host.activity);
                } else if (LoginMethod.Provider.GOOGLE == clientType) {
                    this.googleClientId = AppState.AppStateHolder.instance.googleClientId;
                    if (TextUtils.isEmpty(googleClientId)) {
                        Log.e("LoginSelectVc", "Google LoginClient init failed! Please check your option");
                    } else {
                        this.googleClient = new GoogleLogin(presenter, googleClientId);
                    }
                } else if (LoginMethod.Provider.LINE == clientType) {
                    this.lineChannelId = AppState.AppStateHolder.instance.lineChannelId;
                    if (TextUtils.isEmpty(lineChannelId)) {
                        Log.e("LoginSelectVc", "Line LoginClient init failed! Please check your option");
                    } else {
                        this.lineClient = new LineLogin(presenter, lineChannelId);
                    }
                }

                // Counting before the lookup gives slot numbers 1 to 4. The break above keeps the
                // count from reaching 5, so showThirdPartyIcon never returns null here.
                thirdPartyCount++;
                ImageView thirdPartyIcon = showThirdPartyIcon(thirdPartyCount);
                Context context = presenter.getContext();
                Drawable thirdPartyLogo = null;
                try {
                    // The drawable is chosen from the raw code, not from the provider. An unknown
                    // code and a failed lookup both fall back to the Google drawable.
                    switch (typeArray[i]) {
                        case "3":
                            thirdPartyLogo = context.getResources().getDrawable(SdkHelper.resolveResourceId(context, "ic_fb", "drawable"));
                            break;
                        case "4":
                            thirdPartyLogo = context.getResources().getDrawable(SdkHelper.resolveResourceId(context, "ic_google", "drawable"));
                            break;
                        case "5":
                            thirdPartyLogo = context.getResources().getDrawable(SdkHelper.resolveResourceId(context, "ic_line", "drawable"));
                            break;
                        case "6":
                            thirdPartyLogo = context.getResources().getDrawable(SdkHelper.resolveResourceId(context, "ic_apple", "drawable"));
                            break;
                        case "7":
                            thirdPartyLogo = context.getResources().getDrawable(SdkHelper.resolveResourceId(context, "ic_twitter", "drawable"));
                            break;
                        case "8":
                            thirdPartyLogo = context.getResources().getDrawable(SdkHelper.resolveResourceId(context, "ic_weixin", "drawable"));
                            break;
                        case "9":
                            thirdPartyLogo = context.getResources().getDrawable(SdkHelper.resolveResourceId(context, "ic_qq", "drawable"));
                            break;
                        case "10":
                            thirdPartyLogo = context.getResources().getDrawable(SdkHelper.resolveResourceId(context, "ic_weibo", "drawable"));
                            break;
                        default:
                            thirdPartyLogo = context.getResources().getDrawable(SdkHelper.resolveResourceId(context, "ic_google", "drawable"));
                            break;
                    }
                } catch (Exception e) {
                    thirdPartyLogo = context.getResources().getDrawable(SdkHelper.resolveResourceId(context, "ic_google", "drawable"));
                }
                thirdPartyIcon.setImageDrawable(thirdPartyLogo);
                // The tag is read back in the click listener. Codes 6 to 10 have no client, so
                // their icons carry a null tag and a tap shows the init error.
                thirdPartyIcon.setTag(toClientType(typeArray[i]));
            }
        }
        // One listener serves all four slots and picks the client by the tag set above. A slot
        // with no tag, or a tag whose client was never built, leaves currentClient null, and
        // performThirdPartyLogin then only shows the init error.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginMethod.Provider clientType = (LoginMethod.Provider) v.getTag();
                if (clientType == LoginMethod.Provider.FACEBOOK) {
                    currentClient = facebookClient;
                } else if (clientType == LoginMethod.Provider.GOOGLE) {
                    currentClient = googleClient;
                } else if (clientType == LoginMethod.Provider.LINE) {
                    currentClient = lineClient;
                } else {
                    currentClient = null;
                }

                // THIRD_LOGIN requests a direct login; only the captcha callbacks pass the other
                // verify types.
                performThirdPartyLogin(currentClient, THIRD_LOGIN);
            }
        };

        thirdPartyIconOne.setOnClickListener(clickListener);
        thirdPartyIconTwo.setOnClickListener(clickListener);
        thirdPartyIconThree.setOnClickListener(clickListener);
        thirdPartyIconFour.setOnClickListener(clickListener);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are stored on the page before validation, so PhoneLoginCallback
                // always sees what was last submitted.
                phoneNumber = phoneInput.getText().toString();
                areaCode = areaCodeSpinner.getCountryCode();
                if (MessageUtil.isPhoneValid(phoneNumber)) {
                    // The loading shown here stays up until PhoneLoginCallback hides it when the
                    // SMS request answers.
                    showLoadingText(null);
                    // PhoneLoginCallback is given this page so it can hide the loading and read
                    // the number, area code, option and host.
                    TaskLauncher.requestSmsCode(getContext(),areaCode,phoneNumber,null,
                            new PhoneLoginCallback(PhoneLoginView.this));
                } else {
                    // An invalid number sends no request and shows the no-phone-number string
                    // instead.
                    Toast.makeText(getContext(), SdkHelper.resolveResourceId(host.activity, "bdp_no_phone_num", "string"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes every editor action, so the keyboard's action key only
                // hides the keyboard and never submits the form.
                host.hideKeyboard();
                return true;
            }
        });
    }


    /**
     * Base verify type; the captcha callbacks add 1 or 2 to it, matching the codes listed on
     * performThirdPartyLogin.
     */
    private static final int THIRD_LOGIN = 0;

    /**
     * Only 3, 4 and 5 have their own provider. Codes 6 to 10 (Apple, Twitter, WeChat, QQ, Weibo)
     * have none here and yield null; every other code, including unknown ones, yields GOOGLE.
     */
    public final LoginMethod.Provider toClientType(String clientType) {
        // A null code makes the string switch throw, and the catch turns that into GOOGLE as well.
        try {
            switch (clientType) {
                case "3":
                    return LoginMethod.Provider.FACEBOOK;
                case "4":
                    return LoginMethod.Provider.GOOGLE;
                case "5":
                    return LoginMethod.Provider.LINE;
                case "6":
                case "7":
                case "8":
                case "9":
                case "10":
                    return null;
                default:
                    return LoginMethod.Provider.GOOGLE;
            }
        } catch (Exception e) {
            return LoginMethod.Provider.GOOGLE;
        }
    }

    /**
     * Makes the slot for a 1-based count visible and returns it; any count outside 1 to 4 returns
     * null and shows nothing.
     */
    public final ImageView showThirdPartyIcon(int thirdPartyCount) {
        ImageView thirdPartyIcon = null;
        switch (thirdPartyCount) {
            case 1:
                thirdPartyIcon = thirdPartyIconOne;
                thirdPartyIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                thirdPartyIcon = thirdPartyIconTwo;
                thirdPartyIcon.setVisibility(View.VISIBLE);
                break;
            case 3:
                thirdPartyIcon = thirdPartyIconThree;
                thirdPartyIcon.setVisibility(View.VISIBLE);
                break;
            case 4:
                thirdPartyIcon = thirdPartyIconFour;
                thirdPartyIcon.setVisibility(View.VISIBLE);
                break;
        }
        return thirdPartyIcon;
    }


    /**
     * 调用对应的第三方登陆
     * p.s 直接登陆和验证码验证后登陆的参数不同
     *
     * @param client     FacebookLogin、GoogleLogin、LineLogin实例
     * @param verifyType 0: 直接登陆   1：验证码验证成功后登陆   2：验证码验证失败后登陆
     */
    public final void performThirdPartyLogin(final LoginMethod client, final int verifyType) {
        // A null client returns before any loading is shown, so there is no loading indicator to
        // hide.
        if (client == null) {
            MessageUtil.showToastById(presenter.getContext(), SdkHelper.resolveResourceId(presenter.getContext(), "bdp_login_init_error", "string"));
            Log.e("LoginSelectVc", "ThirdLogin Client init failed! Please check your option");
            return;
        }
        // The failure branch hides this loading in the listener. Success leaves it up until
        // loginCallback hides it after the server replies.
        presenter.showLoading(SdkHelper.resolveResourceId(presenter.getContext(), "bdp_dialog_loading_login", "string"));
        client.startLogin(new PhoneLoginListener() {
            @Override
            public void onLoginFailure(LoginMethod.Provider provider, String message) {
                presenter.hideLoading();
                Toast.makeText(presenter.getContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoginSuccess(final LoginMethod.Provider provider, LoginInfo info) {
                if (provider == LoginMethod.Provider.FACEBOOK) {
                    // For userId u1 and token t this yields {"TPUserId":"u1","TPToken":"t"}. Only
                    // the provider name passed to thirdPartyLogin differs between the three
                    // branches.
                    String thirdPartyLoginInfo = "{\"TPUserId\":\"" + info.userId + "\",\"TPToken\":\"" + info.accessToken + "\"}";
                    TaskLauncher.thirdPartyLogin(presenter.getContext(), "facebook", thirdPartyLoginInfo, verifyType, loginCallback);
                } else if (provider == LoginMethod.Provider.GOOGLE) {
                    String thirdPartyLoginInfo = "{\"TPUserId\":\"" + info.userId + "\",\"TPToken\":\"" + info.accessToken + "\"}";
                    TaskLauncher.thirdPartyLogin(presenter.getContext(), "google", thirdPartyLoginInfo, verifyType, loginCallback);
                } else if (provider == LoginMethod.Provider.LINE) {
                    String thirdPartyLoginInfo = "{\"TPUserId\":\"" + info.userId + "\",\"TPToken\":\"" + info.accessToken + "\"}";
                    TaskLauncher.thirdPartyLogin(presenter.getContext(), "line", thirdPartyLoginInfo, verifyType, loginCallback);
                }
            }
        });
    }


    /**
     * Result 0 finishes the page with result 0 and the login message, and 95 shows the
     * account-forbidden dialog, whose confirm does nothing. 80031 toasts the message and may open
     * a captcha; any other code only toasts.
     */
    public ICallback loginCallback = new ICallback<Object>() {
        @Override
        public void onCallback(int resultCode, String message, Object extra) {
            presenter.hideLoading();
            if (resultCode == 0) {
                presenter.finishWithResult(0, presenter.getContext().getString(SdkHelper.resolveResourceId(presenter.getContext(),
                        "bdp_passport_login", "string")), null);
            } else if (resultCode == 95) {
                SdkHelper.showAccountForbiddenDialog(presenter.host.activity, message, new ClickCallback() {
                    @Override
                    public void onConfirmed() {
                    }
                });
            } else if (resultCode == 80031) {
                MessageUtil.showToast(presenter.getContext(), message);
                // 风险等级为2时弹出滑块验证码
                if (extra instanceof JSONObject) {
                    try {
                        CaptchaDialog mCaptchaDialog = new CaptchaDialog(host.activity);
                        // A riskLevel that is not an integer string makes parseInt throw. The
                        // exception is printed and the dialog is not shown.
                        int riskLevel = Integer.parseInt(MessageUtil.getJsonString((JSONObject) extra, "riskLevel"));
                        String riskVerifyimg = MessageUtil.getJsonString((JSONObject) extra, "riskVerifyimg");
                        mCaptchaDialog.imgUrl = riskVerifyimg;
                        // The dialog reports back to captchaCallback, which reruns the sign-in.
                        mCaptchaDialog.callback = captchaCallback;
                        if (riskVerifyimg != null && riskLevel == 2) {
                            mCaptchaDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                MessageUtil.showToast(presenter.getContext(), message);
            }
        }
    };
    /**
     * Reruns currentClient, the provider of the last icon tap, with verify type 1 after a solved
     * captcha and 2 after a failed one. startLogin is called again before the server is retried.
     */
    public CaptchaDialog.CallBack captchaCallback = new CaptchaDialog.CallBack() {
        @Override
        public void onSuccess() {
            performThirdPartyLogin(currentClient, THIRD_LOGIN + 1);
        }

        @Override
        public void onFailed() {
            performThirdPartyLogin(currentClient, THIRD_LOGIN + 2);
        }
    };

    /**
     * Nothing happens on show; all setup is done in createView and onViewCreated.
     */
    @Override
    public void onShow(boolean firstShow, Bundle parameters) {

    }

    /**
     * Only ever initialised to true in this class, so onBackPressed returns false unless another
     * class changes it.
     */
    public boolean backAllowed = true;

    @Override
    public boolean onBackPressed() {
        return !backAllowed;
    }
}
