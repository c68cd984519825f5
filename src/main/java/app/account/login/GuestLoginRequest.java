/*
 * Logs in a guest with a saved auto-login token and shares LoginRequest's response handling. Its
 * parseUser rebuilds the token from the returned account ID and sign, keeping the type that was
 * sent, and copies userName into the nick name. The caller sets autoLoginToken and userName before
 * sending.
 */
package app.account.login;

import account.upgrade.PassportInfo;
import app.common.state.AccountManager;
import app.common.state.ServerClock;
import app.common.state.Pair;
import platform.util.MessageUtil;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestLoginRequest extends LoginRequest {

	public AutoLoginToken autoLoginToken;
	public String userName;

	public GuestLoginRequest(Context context, String url, AccountManager account) {
		super(context, url, account);
	}

	@Override
	public boolean onLoginError(AccountManager account, int errno,
			Pair<String, Object> result, JSONObject joResponse) {
		// Errno 36005 stamps the sign time on the token that was sent; every error code returns
		// true.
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
		// The ID type is the token's own type, and the sign goes under guestAutoLoginSign; no user
		// name is sent.
		params.put("AccountIDType", String.valueOf(autoLoginToken.type));
		params.put("AccountIDValue", autoLoginToken.uid);
		params.put("guestAutoLoginSign", autoLoginToken.sign);
		return params;
	}

	@Override
	public Pair<Boolean, String> parseUser(LoginUser user, JSONObject joResponse) {
		Pair<Boolean, String> result = new Pair<Boolean, String>(true, null);

		// A missing account ID or sign fails the login with the generic error message.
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

		// The rebuilt token's token field is left at its default, unlike the auto-login variant,
		// which copies the third-party type into it.
		AutoLoginToken autoToken = new AutoLoginToken();
		autoToken.type = autoLoginToken.type;
		autoToken.uid = uid;
		autoToken.sign = sign;

		user.nickName = userName;
		user.autoLoginToken = autoToken;

		// bduss stays empty when no stored passport matches; no further rejection check follows
		// here.
		PassportInfo info = tokenStore.findPassport(context, autoToken);
		if (info != null) {
			user.bduss = info.displayName;
		}

		return result;
	}
}
