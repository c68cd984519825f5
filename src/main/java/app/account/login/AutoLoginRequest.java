/*
 * Performs an auto-login with a saved token. buildRequest sends the token's uid and sign plus the
 * user name. After LoginRequest.handleResponse fills a LoginUser from the shared reply fields,
 * parseUser adds a new auto-login token and session details. The caller must set autoLoginToken
 * and userName first, because both building and parsing read them. On errno 36005, and when a
 * guest token is rejected, the session manager's sign time is stamped with the server clock.
 */
package app.account.login;

import account.upgrade.LoginSessionManager;
import account.upgrade.PassportInfo;
import app.common.state.AccountManager;
import app.common.state.AppState;
import app.common.state.ServerClock;
import app.common.state.Pair;
import platform.util.MessageUtil;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginRequest extends LoginRequest {

	public AutoLoginToken autoLoginToken;
	public String userName;

	public AutoLoginRequest(Context context, String url, AccountManager account) {
		super(context, url, account);
	}

	@Override
	public Pair<Boolean, String> parseUser(LoginUser user, JSONObject joResponse) {
		Pair<Boolean, String> result = new Pair<Boolean, String>(true, null);

		// The account ID and the new sign are both required; a missing one fails the login with
		// the generic error message before this method changes the user.
		String uid = MessageUtil.getJsonString(joResponse, "AccountID");
		if (TextUtils.isEmpty(uid)) {
			result.first = false;
			result.second = getErrorMessage();
			return result;
		}
		String sign = MessageUtil.getJsonString(joResponse, "AutoLoginSign");
		if (TextUtils.isEmpty(sign)) {
			result.first = false;
			result.second = getErrorMessage();
			return result;
		}

		AutoLoginToken autoToken = new AutoLoginToken();
		// The new token keeps the type of the token that was sent but takes uid and sign from the
		// reply; its token field gets the third-party type that LoginRequest set on the user
		// beforehand.
		autoToken.type = autoLoginToken.type;
		autoToken.uid = uid;
		autoToken.token = user.thirdPartyType;
		autoToken.sign = sign;

		user.nickName = userName;
		user.autoLoginToken = autoToken;

		// bduss is filled only when a stored passport matches the new token; otherwise it stays
		// empty, which the type-0 check below depends on.
		PassportInfo info = tokenStore.findPassport(context, autoToken);
		if (info != null) {
			user.bduss = info.displayName;
		}

		Number onlineTime = MessageUtil.getNumber(joResponse, "OnlineTime");
		if (onlineTime != null) {
			user.loginTime = onlineTime.longValue();
		}
		String isRealNameAuth = MessageUtil.getJsonString(joResponse, "IsRealNameAuth");
		if (!TextUtils.isEmpty(isRealNameAuth)) {
			try {
				// A non-numeric IsRealNameAuth is logged and ignored, so flag keeps its previous
				// value.
				user.flag = Integer.parseInt(isRealNameAuth);
			} catch(NumberFormatException e) {
				e.printStackTrace();
			}
		}
		Number antiAddictionTime = MessageUtil.getNumber(joResponse, "AntiAddictionTime");
		if (antiAddictionTime != null) {
			user.expireTime = antiAddictionTime.longValue();
		}

		if (user.autoLoginToken.type == 0) {
			// a token without a passport or bound phone is rejected when auto guest login is on
			if (AppState.AppStateHolder.instance.autoGuestEnabled && TextUtils.isEmpty(user.bduss) && !user.thirdParty) {
				// The rejected token still gets its sign time stamped; result.first false makes
				// LoginRequest return false with the token-invalid string resource as the message.
				LoginSessionManager.InstanceHolder.instance.updateSignTime(context, autoToken,
						ServerClock.currentTime());
				result.first = false;
				result.second = MessageUtil.getStringResource(context, "bdp_error_token_invalid");
			}
		}

		return result;
	}

	@Override
	public boolean onLoginError(AccountManager account, int errno,
			Pair<String, Object> result, JSONObject joResponse) {
		// Only errno 36005 stamps the sign time; every error returns true, so
		// LoginRequest.handleResponse also returns true.
		if (errno == 36005) {
			account.sessionManager.updateSignTime(context, autoLoginToken,
					ServerClock.currentTime());
		}
		return true;
	}

	@Override
	public JSONObject buildRequest(AccountManager account)
			throws JSONException {
		JSONObject params = new JSONObject();
		// AccountIDType is always sent as "1" here, whatever autoLoginToken.type holds.
		params.put("AccountIDType", "1");
		params.put("AccountIDValue", autoLoginToken.uid);
		params.put("AutoLoginSign", autoLoginToken.sign);
		params.put("UserName", userName);
		return params;
	}
}
