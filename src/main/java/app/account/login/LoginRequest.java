/*
 * Base class for login calls against the union endpoint. Its final handleResponse checks the
 * fields every login reply must carry and fills a new LoginUser. It then calls parseUser, which
 * subclasses override to add their token data. Finally it stores the user and returns it in
 * result.second. Error codes go through onLoginError, which subclasses may override to react to
 * specific values.
 */
package app.account.login;

import app.common.state.AccountManager;
import app.common.state.ApiRequest;
import app.common.state.AppConfig;
import app.common.state.Pair;
import platform.util.MessageUtil;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.VisitorBindActivity;
import com.baidu.platformsdk.account.coder.LoginUser;

import org.json.JSONObject;

public class LoginRequest extends ApiRequest<Object> {

	// used to control login data persistence
	public boolean persistUser = true;

	public LoginRequest(Context context, String url, AccountManager account) {
		super(context, url, account);
	}

	@Override
	public String getUrl() {
		if (!TextUtils.isEmpty(AppConfig.unionUrl)) {
			return AppConfig.unionUrl;
		} else {
			return null;
		}
	}

	@Override
	public final boolean handleResponse(AccountManager account, int errno, Pair<String, Object> result, JSONObject joResponse) {
		// Errno 80031 is handled before the generic error path: a fixed message goes in
		// result.first, the raw reply in result.second, and the call returns true.
		if (errno == 80031) {
			result.first = "安全验证不通过";
			result.second = joResponse;
			return true;
		}
		if (errno != 0) {
			// For any other non-zero errno the result is whatever onLoginError returns; the
			// default returns true.
			if (!onLoginError(account, errno, result, joResponse)) {
				return false;
			}
			return true;
		}

		String uid = MessageUtil.getJsonString(joResponse, "Uid");
		// Uid, HasPhoneNum, AccessToken and IsGuest are required. A missing one, or a non-numeric
		// HasPhoneNum or IsGuest, sets the generic error message and returns false without saving
		// a user.
		if (TextUtils.isEmpty(uid)) {
			result.first = getErrorMessage();
			return false;
		}
		String userName = MessageUtil.getJsonString(joResponse, "UserName");
		String displayName = MessageUtil.getJsonString(joResponse, "DisplayName");
		String accountId = MessageUtil.getJsonString(joResponse, "AccountID");
		String thirdPartyTypeString = MessageUtil.getJsonString(joResponse, "loginType");
		String hasPhoneNumString = MessageUtil.getJsonString(joResponse, "HasPhoneNum");
		if (TextUtils.isEmpty(hasPhoneNumString)) {
			result.first = getErrorMessage();
			return false;
		}
		String accessToken = MessageUtil.getJsonString(joResponse, "AccessToken");
		if (TextUtils.isEmpty(accessToken)) {
			result.first = getErrorMessage();
			return false;
		}
		String baiduAccessToken = MessageUtil.getJsonString(joResponse, "Baidu_AccessToken");
		String baiduOAuthUid = MessageUtil.getJsonString(joResponse, "BaiduOauthID");
		String sessionKey = MessageUtil.getJsonString(joResponse, "Ueda");

		LoginUser user = new LoginUser();
		user.name = uid; // FIXME it's uid, not user name
		user.extra = accountId;
		user.accountName = userName;
		user.phone = displayName;
		try {
			// HasPhoneNum "0" sets thirdParty false; any other integer sets it true.
			user.thirdParty = (Integer.parseInt(hasPhoneNumString) != 0);
		} catch (NumberFormatException e) {
			result.first = getErrorMessage();
			return false;
		}
		user.password = accessToken;
		user.baiduOAuthAccessToken = baiduAccessToken;
		user.baiduOAuthUid = baiduOAuthUid;
		// Without "loginType", the thirdPartyType of the previously stored user is kept (none
		// when no user is stored yet).
		if (TextUtils.isEmpty(thirdPartyTypeString)) {
			LoginUser stored = LoginUser.load(context);
			user.thirdPartyType = stored == null ? null : stored.thirdPartyType;
		} else {
			user.thirdPartyType = thirdPartyTypeString;
		}
		if (!TextUtils.isEmpty(sessionKey)) {
			user.sessionKey = sessionKey;
		}
		//IsGuest
        String isGuestStr = MessageUtil.getJsonString(joResponse, "IsGuest");
        if(TextUtils.isEmpty(isGuestStr)){
			result.first = getErrorMessage();
			return false;
        }
		try {
			user.guest = Integer.parseInt(isGuestStr) != 0;
		} catch (NumberFormatException e) {
			result.first = getErrorMessage();
			return false;
		}
		//IsGuestForbid
		String isGuestForbidStr = MessageUtil.getJsonString(joResponse, "IsGuestForbid");
		// An empty value and the literal string "null" are both normalized to null before being
		// published in the static field.
		isGuestForbidStr = TextUtils.isEmpty(isGuestForbidStr) ? null : isGuestForbidStr.equals("null") ? null : isGuestForbidStr;
		VisitorBindActivity.isGuestForbid = isGuestForbidStr;

		// For a guest whose display name is longer than 8 characters, phone and account name both
		// become its last 8 characters; for example, "guest12345678" gives "12345678".
		if(user.guest && !TextUtils.isEmpty(displayName) && displayName.length() > 8){
			user.phone = displayName.substring(displayName.length()-8);
			user.accountName = displayName.substring(displayName.length()-8);
		}


		// parseUser must set user.autoLoginToken, because the type check right after this call
		// dereferences it; a false first element aborts with its message.
		Pair<Boolean, String> res = parseUser(user, joResponse);
		if (!res.first) {
			result.first = res.second;
			return false;
		}

		// Only type -2 tokens need HasEmail_91, which sets verified; a missing or non-numeric
		// value fails the login.
		if (user.autoLoginToken.type == -2) {
			String hasEmailStr = MessageUtil.getJsonString(joResponse, "HasEmail_91");
			if (TextUtils.isEmpty(hasEmailStr)) {
				result.first = getErrorMessage();
				return false;
			}
			try {
				user.verified = Integer.parseInt(hasEmailStr) != 0;
			} catch (NumberFormatException e) {
				result.first = getErrorMessage();
				return false;
			}
		}

		// With persistUser false, the user skips the account manager's auto-login and login-user
		// stores but is still saved on its own below.
		if (persistUser) {
			account.saveAutoLogin(context, user);
			account.saveLoginUser(context, user);
		}
		user.save(context);

		result.first = "ok";
		result.second = user;

		return true;
	}

	/**
	 * The returned pair holds success in first and, on failure, the message handleResponse copies
	 * into result.first in second.
	 */
	public Pair<Boolean, String> parseUser(LoginUser user, JSONObject joResponse) {
		// supplied by the concrete login requests
		throw null;
	}

	/**
	 * The default hook treats every error as handled by returning true; an override that returns
	 * false makes handleResponse return false.
	 */
	public boolean onLoginError(AccountManager account, int errno,
			Pair<String, Object> result, JSONObject joResponse) {
		return true;
	}

}
