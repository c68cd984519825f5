/*
 * Routes activity results of the Google, Facebook and LINE sign-in screens to their provider
 * clients on the login view. Google and LINE results are read here and turned into a LoginInfo of
 * token and user id, then reported to the client's PhoneLoginListener as success or failure.
 * Facebook results go to that client's CallbackManager, and any other request code goes to
 * PageController.
 */
package auth.login;

import account.upgrade.PhoneLoginView;
import account.upgrade.PhoneLoginView.PhoneLoginListener;

import platform.util.MessageUtil;

import app.res.SdkHelper;

import app.ui.base.PageController;
import app.ui.base.PageStack;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

public class ThirdPartyLoginPage extends PageController {
    public ThirdPartyLoginPage(PageStack pageStack) {
        super(pageStack);
    }

    /**
     * Dispatches on the request code: 1337 is Google, FacebookLogin.REQUEST_CODE is Facebook and
     * 1339 is LINE. Assumes this is a PhoneLoginView whose client for that provider is set. Other
     * codes go to PageController.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        PhoneLoginView loginView = (PhoneLoginView) this;
        if (requestCode == 1337) {
            GoogleLogin googleClient = loginView.googleClient;
            // Reads the sign-in outcome from the returned intent; resultCode is not checked for
            // Google.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException for any failed sign-in.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String idToken = account.getIdToken();
                // The LoginInfo carries the ID token as its token and the Google account id as
                // userId.
                LoginInfo.LoginInfoBuilder builder = new LoginInfo.LoginInfoBuilder(idToken);
                builder.userId = account.getId();
                LoginInfo loginInfo = new LoginInfo(builder);
                // An account without an ID token is reported as a failure with the localized
                // login-failed text.
                if (!TextUtils.isEmpty(idToken)) {
                    ((PhoneLoginListener) googleClient.listener).onLoginSuccess(LoginMethod.Provider.GOOGLE, loginInfo);
                } else {
                    // The failure text is looked up through the context of the page that pageRef
                    // refers to.
                    String message = MessageUtil.getStringResource(googleClient.pageRef.get().getContext(), "bdp_passport_login_failed");
                    ((PhoneLoginListener) googleClient.listener).onLoginFailure(LoginMethod.Provider.GOOGLE, message);
                }
            } catch (ApiException e) {
                // The status code is logged and becomes the numeric prefix of the failure message;
                // for example, status 7 gives "7: " followed by the exception message.
                Log.w("GOOGLE_LOGIN", "handleSignInResult#failed code=" + e.getStatusCode());
                // The failure message has the form "statusCode: message".
                String message = e.getStatusCode() + ": " + e.getMessage();
                ((PhoneLoginListener) googleClient.listener).onLoginFailure(LoginMethod.Provider.GOOGLE, message);
            }
        } else if (requestCode == FacebookLogin.REQUEST_CODE) {
            // callbackManager passes the result on to the callback registered in
            // FacebookLogin.startLogin.
            loginView.facebookClient.callbackManager.onActivityResult(
                    requestCode, resultCode, data);
        } else if (requestCode == 1339) {
            LineLogin lineClient = loginView.lineClient;
            // resultCode is ignored here too; the response code inside the LINE result decides the
            // branch.
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            // A result that is neither SUCCESS nor CANCEL is reported as a failure with its error
            // data as the message.
            switch (result.getResponseCode()) {
                case SUCCESS: {
                    // On success the LoginInfo pairs the LINE access token string with the LINE
                    // profile's user id.
                    String accessToken = result.getLineCredential().getAccessToken().getTokenString();
                    String userId = result.getLineProfile().getUserId();
                    Log.i("SUCCESS", "LINE login succeeded");
                    LoginInfo.LoginInfoBuilder builder = new LoginInfo.LoginInfoBuilder(accessToken);
                    builder.userId = userId;
                    LoginInfo loginInfo = new LoginInfo(builder);
                    ((PhoneLoginListener) lineClient.listener).onLoginSuccess(LoginMethod.Provider.LINE, loginInfo);
                    break;
                }
                case CANCEL: {
                    // A cancel is not a separate outcome for the listener: it arrives as
                    // onLoginFailure with the localized cancel text.
                    String message = MessageUtil.getStringResource(lineClient.pageRef.get().getContext(), "bdp_passport_login_cancel");
                    ((PhoneLoginListener) lineClient.listener).onLoginFailure(LoginMethod.Provider.LINE, message);
                    Log.e("ERROR", "LINE Login Canceled by user.");
                    break;
                }
                default: {
                    // The error data serves both as the listener's message and as the logged text.
                    String message = result.getErrorData().toString();
                    ((PhoneLoginListener) lineClient.listener).onLoginFailure(LoginMethod.Provider.LINE, message);
                    Log.e("ERROR", "Login FAILED!");
                    Log.e("ERROR", result.getErrorData().toString());
                    break;
                }
            }
        } else {
            // Only unknown codes return the parent's answer; the three provider codes always
            // return true, whatever the login outcome.
            return super.handleActivityResult(requestCode, resultCode, data);
        }
        return true;
    }
}
