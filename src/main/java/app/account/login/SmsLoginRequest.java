/*
 * Performs a mobile-number login with a code and turns a successful reply into an auto-login token
 * on the LoginUser. create sets the number, code and optional access token. verifyState is not set
 * by create and stays 0 unless a caller changes it before the body is built. buildRequest sends
 * these values plus a device token requested for the number, and parseUser checks the reply for
 * AccountID and AutoLoginSign before filling the user.
 */
package app.account.login;

import app.common.state.AccountManager;
import app.common.state.AppConfig;
import app.common.state.Pair;
import platform.util.MessageUtil;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsLoginRequest extends LoginRequest {

    public String mobileNo;
    public String code;
    public String accessToken;
    public int verifyState = 0;

    public SmsLoginRequest(final Context context, final String url, final AccountManager accountManager) {
        super(context, url, accountManager);
    }

    public static SmsLoginRequest create(final Context context, final String mobileNo, final String code, final String accessToken) {
        final AccountManager apiEndpoints = AccountManager.ApiEndpoints.instance;
        final SmsLoginRequest request = new SmsLoginRequest(context, AppConfig.unionUrl, apiEndpoints);
        request.setMode(4);
        request.act = 71;
        request.mobileNo = mobileNo;
        request.code = code;
        request.accessToken = accessToken;
        return request;
    }

    @Override
    public String getUrl() {
        // An empty AppConfig.unionUrl falls back to LoginRequest's getUrl.
        if (!TextUtils.isEmpty(AppConfig.unionUrl)) {
            return AppConfig.unionUrl;
        }
        return super.getUrl();
    }

    @Override
    public JSONObject buildRequest(final AccountManager accountManager) throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("mobileNo", mobileNo);
        json.put("code", code);
        // AccessToken is added only when one was given; a null token leaves the key out of the
        // body.
        if (accessToken != null) {
            json.put("AccessToken", accessToken);
        }
        // The zid is requested from MessageUtil for the mobile number with type 3.
        final String zid = MessageUtil.getDeviceToken(context, mobileNo, 3, null);
        json.put("zid", zid);
        json.put("IsVerify", verifyState);
        return json;
    }

    @Override
    public Pair<Boolean, String> parseUser(final LoginUser user, final JSONObject json) {
        final Pair<Boolean, String> result = new Pair<Boolean, String>(true, null);

        final String uid = MessageUtil.getJsonString(json, "AccountID");
        // A missing AccountID or AutoLoginSign returns (false, getErrorMessage()) and leaves user
        // unchanged.
        if (TextUtils.isEmpty(uid)) {
            result.first = false;
            result.second = getErrorMessage();
            return result;
        }

        final String loginSign = MessageUtil.getJsonString(json, "AutoLoginSign");
        if (TextUtils.isEmpty(loginSign)) {
            result.first = false;
            result.second = getErrorMessage();
            return result;
        }

        final AutoLoginToken token = new AutoLoginToken();
        token.type = -1;
        token.uid = uid;
        token.sign = loginSign;
        // token.token takes the thirdPartyType already on user, and the nickname is the mobile
        // number rather than a value from the reply.
        token.token = user.thirdPartyType;
        user.nickName = mobileNo;
        user.autoLoginToken = token;
        return result;
    }

}
