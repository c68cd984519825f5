/*
 * Performs a login with a caller-given login type and login data, and converts the reply into an
 * auto-login token of type 2. create sets the two fields. verifyState starts at 0 and drives both
 * the zid type and the IsVerify flag, so a caller changing it must do so before buildRequest runs.
 * The zid can be reused from CaptchaTrace between attempts, and parseUser fills the LoginUser only
 * when the reply carries an account ID, a sign and a login type.
 */
package app.account.login;

import app.common.state.AccountManager;
import app.common.state.AppConfig;
import app.common.state.Pair;
import platform.util.CaptchaTrace;
import platform.util.MessageUtil;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyLoginRequest extends LoginRequest {

    public String loginType;
    public String loginData;

    public int verifyState = 0;

    public ThirdPartyLoginRequest(final Context context, final String url, final AccountManager accountManager) {
        super(context, url, accountManager);
    }

    public static ThirdPartyLoginRequest create(final Context context, final String loginType, final String loginData) {
        final AccountManager apiEndpoints = AccountManager.ApiEndpoints.instance;
        final ThirdPartyLoginRequest request = new ThirdPartyLoginRequest(context, AppConfig.unionUrl, apiEndpoints);
        request.setMode(4);
        request.act = 72;
        request.loginType = loginType;
        request.loginData = loginData;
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
        json.put("loginType", loginType);
        json.put("loginData", loginData);

        int type;
        // The type passed for a new zid is 20021 when verifyState is 0, and otherwise 20023 plus
        // verifyState; for example, verifyState 1 gives 20024 and 2 gives 20025.
        if (verifyState == 0) {
            type = 20021;
        } else {
            type = 20023 + verifyState;
        }

        String zid = null;
        // With verifyState set, the zid already held in CaptchaTrace is reused. A new zid is built
        // only when that one is empty or on a first attempt.
        if (verifyState != 0 && !TextUtils.isEmpty(CaptchaTrace.zid)) {
            zid = CaptchaTrace.zid;
        } else {
            zid = MessageUtil.getDeviceToken(context, loginData, type, null);
        }
        json.put("zid", zid);

        // IsVerify carries the raw verifyState, not the computed type.
        json.put("IsVerify", verifyState);

        return json;
    }

    @Override
    public Pair<Boolean, String> parseUser(final LoginUser user, final JSONObject json) {
        final Pair<Boolean, String> result = new Pair<Boolean, String>(true, null);

        // AccountID, AutoLoginSign and loginType must all be non-empty. Otherwise the result is
        // (false, getErrorMessage()) and user is left untouched.
        final String uid = MessageUtil.getJsonString(json, "AccountID");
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

        // This local loginType comes from the reply and shadows the field, so the token stores
        // what the server returned rather than the value that was sent.
        final String loginType = MessageUtil.getJsonString(json, "loginType");
        if (TextUtils.isEmpty(loginType)) {
            result.first = false;
            result.second = getErrorMessage();
            return result;
        }

        final AutoLoginToken token = new AutoLoginToken();
        token.token = loginType;
        token.type = 2;
        token.uid = uid;
        token.sign = loginSign;
        // The nickname is DisplayName from the reply; it is not one of the required checks above.
        user.nickName = MessageUtil.getJsonString(json, "DisplayName");
        user.autoLoginToken = token;
        return result;
    }

}
