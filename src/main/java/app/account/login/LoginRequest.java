package app.account.login;

import app.common.state.AccountManager;
import app.common.state.ApiRequest;
import app.common.state.AppConfig;
import app.common.state.Pair;
import app.sdk.platform.util.MessageUtil;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.VisitorBindActivity;
import com.baidu.platformsdk.account.coder.LoginUser;

import org.json.JSONObject;

/**
 * Shared response handling for login calls. Subclasses supply parseUser and may override
 * onLoginError. parseResponse is final, so the order below holds for all of them.
 */
public class LoginRequest extends ApiRequest<Object> {

	// used to control login data persistence
	public boolean persistUser = true;

	public LoginRequest(Context context, String url, AccountManager account) {
		super(context, url, account);
	}

	/**
	 * Null when no API URL is configured.
	 */
	@Override
	public String getApiUrl() {
		if (!TextUtils.isEmpty(AppConfig.apiUrl)) {
			return AppConfig.apiUrl;
		} else {
			return null;
		}
	}

	@Override
	public final boolean parseResponse(AccountManager account, int errno, Pair<String, Object> result, JSONObject joResponse) {
		// Errno 80031 is checked before onLoginError and returns true, with a fixed message and
		// the raw response as the result.
		if (errno == 80031) {
			result.first = "安全验证不通过";
			result.second = joResponse;
			return true;
		}
		// Any other nonzero errno goes to onLoginError, whose return value is passed on.
		if (errno != 0) {
			if (!onLoginError(account, errno, result, joResponse)) {
				return false;
			}
			return true;
		}

		String uid = MessageUtil.getString(joResponse, "Uid");
		if (TextUtils.isEmpty(uid)) {
			result.first = getDefaultError();
			return false;
		}
		String userName = MessageUtil.getString(joResponse, "UserName");
		String displayName = MessageUtil.getString(joResponse, "DisplayName");
		String accountId = MessageUtil.getString(joResponse, "AccountID");
		String thirdPartyTypeString = MessageUtil.getString(joResponse, "loginType");
		String hasPhoneNumString = MessageUtil.getString(joResponse, "HasPhoneNum");
		// "Uid", "HasPhoneNum", "AccessToken" and "IsGuest" are required. The other keys may be
		// empty.
		if (TextUtils.isEmpty(hasPhoneNumString)) {
			result.first = getDefaultError();
			return false;
		}
		String accessToken = MessageUtil.getString(joResponse, "AccessToken");
		if (TextUtils.isEmpty(accessToken)) {
			result.first = getDefaultError();
			return false;
		}
		String baiduAccessToken = MessageUtil.getString(joResponse, "Baidu_AccessToken");
		String baiduOAuthUid = MessageUtil.getString(joResponse, "BaiduOauthID");
		String sessionKey = MessageUtil.getString(joResponse, "Ueda");

		LoginUser user = new LoginUser();
		user.name = uid; // FIXME it's uid, not user name
		user.extra = accountId;
		user.accountName = userName;
		user.phone = displayName;
		try {
			// thirdParty is true for any nonzero HasPhoneNum. A non-numeric value fails the login.
			user.thirdParty = (Integer.parseInt(hasPhoneNumString) != 0);
		} catch (NumberFormatException e1) {
			result.first = getDefaultError();
			return false;
		}
		user.password = accessToken;
		user.baiduOAuthAccessToken = baiduAccessToken;
		user.baiduOAuthUid = baiduOAuthUid;
		// Without "loginType", the thirdPartyType of the previously stored user is kept.
		if (TextUtils.isEmpty(thirdPartyTypeString)) {
			user.thirdPartyType = LoginUser.load(context).thirdPartyType;
		} else {
			user.thirdPartyType = thirdPartyTypeString;
		}
		if (!TextUtils.isEmpty(sessionKey)) {
			user.sessionKey = sessionKey;
		}
		//IsGuest
        String isGuestStr = MessageUtil.getString(joResponse, "IsGuest");
        if(TextUtils.isEmpty(isGuestStr)){
			result.first = getDefaultError();
			return false;
        }
		try {
			user.guest = Integer.parseInt(isGuestStr) != 0;
		} catch (NumberFormatException e1) {
			result.first = getDefaultError();
			return false;
		}
		//IsGuestForbid
		String isGuestForbidStr = MessageUtil.getString(joResponse, "IsGuestForbid");
		// Both an empty value and the literal text "null" become null.
		isGuestForbidStr = TextUtils.isEmpty(isGuestForbidStr) ? null : isGuestForbidStr.equals("null") ? null : isGuestForbidStr;
		VisitorBindActivity.isGuestForbid = isGuestForbidStr;

		// Guests keep only the last 8 characters of a longer DisplayName. For example, a
		// 12-character name keeps characters 5 to 12.
		if(user.guest && !TextUtils.isEmpty(displayName) && displayName.length() > 8){
			user.phone = displayName.substring(displayName.length()-8);
			user.accountName = displayName.substring(displayName.length()-8);
		}


		// parseUser runs after the common fields are set, so it can read and override them. It
		// must set autoLoginToken, which is read next.
		Pair<Boolean, String> res = parseUser(user, joResponse);
		if (!res.first) {
			result.first = res.second;
			return false;
		}

		// "HasEmail_91" is required only for token type -2.
		if (user.autoLoginToken.type == -2) {
			String hasEmailStr = MessageUtil.getString(joResponse, "HasEmail_91");
			if (TextUtils.isEmpty(hasEmailStr)) {
				result.first = getDefaultError();
				return false;
			}
			try {
				user.verified = Integer.parseInt(hasEmailStr) != 0;
			} catch (NumberFormatException e) {
				result.first = getDefaultError();
				return false;
			}
		}

		// With persistUser false the auto-login and login-user records are skipped, but user.save
		// still runs.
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
	 * Concrete requests must override this. The base version throws.
	 */
	public Pair<Boolean, String> parseUser(LoginUser user, JSONObject joResponse) {
		// supplied by the concrete login requests
		throw null;
	}

	public boolean onLoginError(AccountManager account, int errno,
			Pair<String, Object> result, JSONObject joResponse) {
		return true;
	}

}
