package auth.login;

import account.upgrade.PhoneLoginView.PhoneLoginListener;

import platform.util.MessageUtil;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class FacebookLogin extends LoginMethod {
    public WeakReference<Activity> activityRef;
    /**
     * Static and overwritten by every constructor with the SDK login request code. ThirdPartyLoginPage
     * compares results against it, so a FacebookLogin must exist before the result arrives.
     */
    public static int REQUEST_CODE = 1338;
    public CallbackManager callbackManager;

    public FacebookLogin(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);

        callbackManager = CallbackManager.Factory.create();

        REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
    }

    /**
     * The callbacks fire only when ThirdPartyLoginPage feeds the result into callbackManager. Each call
     * registers another callback, and loginListener must be a PhoneLoginListener or the cast
     * throws.
     */
    @Override public void startLogin(final LoginListener loginListener) {
        listener = loginListener;
        LoginManager.getInstance().logInWithReadPermissions(activityRef.get(), Arrays.asList("public_profile"));

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken token = loginResult.getAccessToken();
                LoginInfo.LoginInfoBuilder builder = new LoginInfo.LoginInfoBuilder(token.getToken());
                builder.userId = token.getUserId();
                LoginInfo loginInfo = new LoginInfo(builder);

                ((PhoneLoginListener) loginListener).onLoginSuccess(LoginMethod.Provider.FACEBOOK, loginInfo);
            }

            @Override
            public void onCancel() {
                String message = MessageUtil.getStringResource(activityRef.get(), "bdp_passport_login_cancel");
                ((PhoneLoginListener) loginListener).onLoginFailure(LoginMethod.Provider.FACEBOOK, message);
            }

            @Override
            public void onError(FacebookException error) {
                ((PhoneLoginListener) loginListener).onLoginFailure(LoginMethod.Provider.FACEBOOK, error.getMessage());
            }
        });
    }
}
