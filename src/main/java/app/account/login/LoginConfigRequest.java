/*
 * Fetches login configuration and copies it into the shared AppState singleton, and can refresh
 * the stored login user from a guest login result in the same reply. buildRequest reads the
 * nativeGuest preference. When that preference is set and the stored user is a guest with a name
 * but no password, it asks the server for a first guest login. handleResponse then clears the
 * preference once a guest result with an access token arrives. It writes the new token, sign and
 * profile fields into the loaded user and saves that user to the account stores and to storage.
 */
package app.account.login;

import app.util.PrefsHelper;
import app.common.state.AccountManager;
import app.common.state.ApiRequest;
import app.common.state.AppState;
import app.common.state.Pair;
import platform.util.MessageUtil;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginConfigRequest extends ApiRequest<Void> {

	public LoginConfigRequest(Context context, String url, AccountManager account) {
		super(context, url, account);
	}

	@Override
	public boolean handleResponse(AccountManager account, int errno,
			Pair<String, Void> result, JSONObject joResponse) {
		if (errno == 0) {
			// Each config section is optional: a missing section leaves the matching AppState
			// fields as they were, while a present section overwrites them with whatever
			// getJsonString returns, even for absent keys.
			JSONObject joGuestConfig = joResponse.optJSONObject("sdk_guest_config");
			if (joGuestConfig != null) {
				String showLoginDefault = MessageUtil.getJsonString(joGuestConfig, "show_login_default");
				String supportGuest = MessageUtil.getJsonString(joGuestConfig, "support_guest");
				String registDefault = MessageUtil.getJsonString(joGuestConfig, "regist_default");
				AppState.AppStateHolder.instance.guestUpgradeType = MessageUtil.getJsonString(joGuestConfig, "upgrade_default");
				String allowGuestPay = MessageUtil.getJsonString(joGuestConfig, "allow_guest_pay");
				MessageUtil.getJsonString(joGuestConfig, "dont_need_notify_cp");
				String grayMode = MessageUtil.getJsonString(joGuestConfig, "gray_mode");
				AppState appState = AppState.AppStateHolder.instance;
				// grayMode is true only for the exact string "1"; any other value, or a missing
				// key, turns it off.
				appState.grayMode = "1".equals(grayMode);
				appState.showLoginDefault = showLoginDefault;
				appState.supportGuest = supportGuest;
				appState.guestRegisterType = registDefault;
				appState.allowGuestPay = allowGuestPay;
			}

			JSONObject joAppSdkConfig = joResponse.optJSONObject("appSdkConfig");
			if (joAppSdkConfig != null) {
				// Provider settings sit three levels deep (appSdkConfig, android, then the
				// provider name); each level is checked, so a missing level only skips what lies
				// below it.
				JSONObject joAndroid = joAppSdkConfig.optJSONObject("android");
				if (joAndroid != null) {
					JSONObject joGoogle = joAndroid.optJSONObject("google");
					if (joGoogle != null) {
						String googleClientId = MessageUtil.getJsonString(joGoogle, "clientId");
						AppState.AppStateHolder.instance.googleClientId = googleClientId;
					}
					JSONObject joLine = joAndroid.optJSONObject("line");
					if (joLine != null) {
						String lineChannelId = MessageUtil.getJsonString(joLine, "channelId");
						AppState.AppStateHolder.instance.lineChannelId = lineChannelId;
					}

					JSONObject appsflyer = joAndroid.optJSONObject("appsflyer");
					if (appsflyer != null) {
						String appsFlyerDevKey = MessageUtil.getJsonString(appsflyer, "appsFlyerDevKey");
						AppState.AppStateHolder.instance.appsFlyerDevKey = appsFlyerDevKey;
					}
				}
			}

			JSONObject loginList = joResponse.optJSONObject("loginList");
			if(loginList != null) {
				String androidLoginList = MessageUtil.getJsonString(loginList, "android");
				// The raw comma-separated list is stored exactly as received.
				AppState.AppStateHolder.instance.thirdPartyLoginTypes = androidLoginList;
				if(!TextUtils.isEmpty(androidLoginList)) {
					androidLoginList.split(",");
				}
			}

			Context context = super.context;
			
			// update the stored user from the guest login result
			JSONObject joGuestLoginResult = joResponse.optJSONObject("guest_login_result");
			// The user is refreshed only when the guest result carries a non-empty access token
			// and a user is already stored.
			if (joGuestLoginResult != null 
					&& !TextUtils.isEmpty( MessageUtil.getJsonString(joGuestLoginResult, "AccessToken"))) {
				LoginUser userObj = LoginUser.load(context);
				if (userObj != null) {
					
					boolean nativeGuest = false;
					// nativeGuest is cleared first, so later buildRequest calls stop asking for a
					// first guest login.
					PrefsHelper.getInstance(context).prefs.edit().putBoolean("nativeGuest", nativeGuest).commit();
					
					userObj.password = MessageUtil.getJsonString(joGuestLoginResult, "AccessToken");

					String sign = MessageUtil.getJsonString(joGuestLoginResult, "AutoLoginSign");
					String uid = MessageUtil.getJsonString(joGuestLoginResult, "AccountID");
					AutoLoginToken autoToken = new AutoLoginToken();
					// The guest token is always stored with type 0, whatever type the user had
					// before.
					autoToken.type = 0;
					autoToken.uid = uid;
					autoToken.sign = sign;
					userObj.autoLoginToken = autoToken;
					
					String hasPhoneNumString = MessageUtil.getJsonString(joGuestLoginResult, "HasPhoneNum");
					String baiduAccessToken = MessageUtil.getJsonString(joGuestLoginResult, "Baidu_AccessToken");
					String baiduOAuthUid = MessageUtil.getJsonString(joGuestLoginResult, "BaiduOauthID");
					String sessionKey = MessageUtil.getJsonString(joGuestLoginResult, "Ueda");
					
					String userName = MessageUtil.getJsonString(joGuestLoginResult, "UserName");
					String displayName = MessageUtil.getJsonString(joGuestLoginResult, "DisplayName");
					userObj.accountName = userName;
					// Phone keeps the first 8 characters of a display name longer than 8; for
					// example, "1234567890" gives "12345678". A name of 8 characters or fewer
					// leaves phone unchanged.
					if(displayName != null && displayName.length() > 8){
						userObj.phone = displayName.substring(0, 8);
					}
					try {
						// A missing or non-numeric HasPhoneNum is logged, and the previous
						// thirdParty value is kept.
						userObj.thirdParty = (Integer.parseInt(hasPhoneNumString) != 0);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					userObj.baiduOAuthAccessToken = baiduAccessToken;
					userObj.baiduOAuthUid = baiduOAuthUid;
					// An empty Ueda keeps the existing session key.
					if (!TextUtils.isEmpty(sessionKey)) {
						userObj.sessionKey = sessionKey;
					}
					String isGuestStr = MessageUtil.getJsonString(joGuestLoginResult, "IsGuest");
					try {
						userObj.guest = Integer.parseInt(isGuestStr) != 0;
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					// The updated user goes into both the auto-login store and the login-user
					// store, and is then persisted on its own, as LoginRequest does with
					// persistUser on.
					AccountManager.ApiEndpoints.instance.saveAutoLogin(context, userObj);
					AccountManager.ApiEndpoints.instance.saveLoginUser(context, userObj);
					userObj.save(context);
				}
			}

		}

		return true;
	}

	@Override
	public JSONObject buildRequest(AccountManager account)
			throws JSONException {
		JSONObject params = new JSONObject();

		Context context = super.context;
		// The preference defaults to false; without it, only accountTypePrefer is sent.
		boolean isGuestFirstLogin =
				PrefsHelper.getInstance(context).prefs.getBoolean("nativeGuest", false);
		if (isGuestFirstLogin) {
			LoginUser userObj = LoginUser.load(context);
			if (userObj != null
					&& userObj.guest
					&& TextUtils.isEmpty(userObj.password)
					&& !TextUtils.isEmpty(userObj.name)) {
				// For a first guest login, cpId carries the stored user's name and userName
				// carries its phone field.
				params.put("isGuestFirstLogin", "true");
				params.put("cpId", userObj.name);
				params.put("userName", userObj.phone);
			}
		}

		// accountTypePrefer is sent as "2" on every call.
		params.put("accountTypePrefer", String.valueOf(2));

		return params;
	}

}
