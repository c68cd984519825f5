/*
 * Queries the user's real-name authentication state, sending the access token, a source tag and an
 * amount. A successful reply must carry five fields, which are copied into a RealNameAuthInfo
 * returned in result.second. The current login user's flag and expiry time are then updated from
 * it. The version number is read from local preferences, not from the reply.
 */
package app.auth.realname;

import account.upgrade.LoginSessionManager;
import app.common.state.AccountManager;
import app.common.state.ApiRequest;
import app.common.state.Pair;
import platform.util.MessageUtil;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.LoginUser;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthRequest extends ApiRequest<RealNameAuthInfo> {

	public String accessToken;
	/**
	 * money defaults to 0 and is sent as a JSON number, not a string.
	 */
	public int money = 0;
	public String source;

	public RealNameAuthRequest(Context context, String url, AccountManager account) {
		super(context, url, account);
	}

	@Override
	public JSONObject buildRequest(AccountManager account)
			throws JSONException {
		JSONObject params = new JSONObject();
		params.put("AccessToken", accessToken);
		params.put("From", source);
		params.put("Money", money);
		return params;
	}

	@Override
	public boolean handleResponse(AccountManager account, int errno,
			Pair<String, RealNameAuthInfo> result, JSONObject joResponse) {
		// A non-zero errno leaves result unset and still returns true.
		if (errno == 0) {
			String isRealNameAuth = MessageUtil.getJsonString(joResponse, "IsRealNameAuth");
			// IsRealNameAuth, the OAuth ID, AuthInfo, RealNameAuthUrl and IsEnterCashier are each
			// required; the first missing one sets the generic error message and returns false.
			if (TextUtils.isEmpty(isRealNameAuth)) {
				result.first = getErrorMessage();
				return false;
			}
			String baiduOauthId = MessageUtil.getJsonString(joResponse, "BaiduOauthID");
			if (TextUtils.isEmpty(baiduOauthId)) {
				result.first = getErrorMessage();
				return false;
			}
			String authInfo = MessageUtil.getJsonString(joResponse, "AuthInfo");
			if (TextUtils.isEmpty(authInfo)) {
				result.first = getErrorMessage();
				return false;
			}
			String realNameAuthUrl = MessageUtil.getJsonString(joResponse, "RealNameAuthUrl");
			if(TextUtils.isEmpty(realNameAuthUrl)) {
				result.first = getErrorMessage();
				return false;
			}
			String isEnterCashier = MessageUtil.getJsonString(joResponse, "IsEnterCashier");
			if(TextUtils.isEmpty(isEnterCashier)) {
				result.first = getErrorMessage();
				return false;
			}

			RealNameAuthInfo authInfoEntity = new RealNameAuthInfo();

			authInfoEntity.authInfo = authInfo;
			authInfoEntity.baiduOauthId = baiduOauthId;
			authInfoEntity.isRealNameAuth = isRealNameAuth;
			// realNameAuthVer comes from the authenticate_version entry in the bdp_pref
			// preferences and is 0 when that entry was never written.
			int version = super.context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).getInt("authenticate_version", 0);
			authInfoEntity.realNameAuthVer = version;
			authInfoEntity.realNameAuthUrl = realNameAuthUrl;
			authInfoEntity.isEnterCashier = isEnterCashier;
			authInfoEntity.antiAddictionTime = MessageUtil.getJsonString(joResponse, "AntiAddictionTime");

			// Both cashier values are optional numbers that default to 0; for example, a reply
			// without CashierNeedAuthenticateForce gives 0 for that field.
			Number cashCount = MessageUtil.getNumber(joResponse, "CashierNeedAuthenticate");
			int cashCountInt = cashCount != null ? cashCount.intValue() : 0;
			Number cashForce = MessageUtil.getNumber(joResponse, "CashierNeedAuthenticateForce");
			int cashForceInt = cashForce != null ? cashForce.intValue() : 0;
			authInfoEntity.cashierNeedAuthenticate = cashCountInt;
			authInfoEntity.cashierNeedAuthenticateForce = cashForceInt;

			LoginSessionManager manager = LoginSessionManager.InstanceHolder.instance;
			LoginUser loginUser;
			synchronized (manager) {
				loginUser = manager.loginUser;
			}
			// With no login user the entity is still returned. Otherwise flag takes the numeric
			// IsRealNameAuth, and expireTime takes the anti-addiction time when one is present.
			if(loginUser != null){
				loginUser.flag = Integer.parseInt(authInfoEntity.isRealNameAuth);
				if(!TextUtils.isEmpty(authInfoEntity.antiAddictionTime)) {
					loginUser.expireTime = Long.parseLong(authInfoEntity.antiAddictionTime);
				}
			}

			result.first = "ok";
			result.second = authInfoEntity;
		}
		return true;
	}

}
