/*
 * Binds a mobile number to the account. buildRequest sends the access token, number, verification
 * code, country code and a device token derived from deviceKey. A successful reply sets thirdParty
 * on the in-memory login user, the flag LoginRequest derives from HasPhoneNum. The caller fills
 * the public fields before the request is built.
 */
package app.account.login;

import account.upgrade.LoginSessionManager;
import app.common.state.AccountManager;
import app.common.state.ApiRequest;
import app.common.state.AppConfig;
import app.common.state.Pair;
import platform.util.MessageUtil;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.LoginUser;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneRequest extends ApiRequest<Void> {

	public String accessToken;
	public String mobileNo; // 手机号码
	public String verifyCode; // 验证码
	public String countryCode; // 国家代码
	public String deviceKey; // ZID相关

	public BindPhoneRequest(Context context, String url, AccountManager account) {
		super(context, url, account);
	}

	@Override
	public JSONObject buildRequest(AccountManager account)
			throws JSONException {
		JSONObject params = new JSONObject();
		params.put("AccessToken", accessToken);
		params.put("mobileNo", mobileNo);
		params.put("code", verifyCode);
		params.put("cc", countryCode);
		// zid is computed while the request is built, so deviceKey must already be set.
		params.put("zid", MessageUtil.getDeviceToken(context, deviceKey, 20021, null));
		params.put("IsVerify", 0);
		return params;
	}

	@Override
	public boolean handleResponse(AccountManager account, int errno,
			Pair<String, Void> result, JSONObject joResponse) {
		if (errno == 0) {
			LoginSessionManager manager = LoginSessionManager.InstanceHolder.instance;
			LoginUser userObj;
			// The login user is read under the manager's lock. With no user logged in, nothing is
			// flagged, but the request still reports ok.
			synchronized (manager) {
				userObj = manager.loginUser;
			}
			if (userObj != null) {
				userObj.thirdParty = true;
				String accountName = userObj.accountName;
				if(!TextUtils.isEmpty(null) && !TextUtils.isEmpty(accountName)){
					throw null;
				}
			}
			result.first = "ok";
		}

		return true;
	}

	@Override
	public String getUrl() {
		if (!TextUtils.isEmpty(AppConfig.unionUrl)) {
			return AppConfig.unionUrl;
		} else {
			return null;
		}
	}

}
