/*
 * Holds a user's real-name authentication state and converts it to and from a JSON string that
 * uses the server's keys. fromJson returns null for empty input, a missing OAuth ID or unparsable
 * JSON. toJson returns null when isRealNameAuth is empty. The two cashier fields are in neither
 * conversion, so a round trip through JSON resets them to 0.
 */
package app.auth.realname;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthInfo {

	public String baiduOauthId;
	public String isRealNameAuth;
	public String isEnterCashier;
	public int realNameAuthVer;
	public String realNameAuthUrl;
	public String authInfo;
	public String antiAddictionTime;
	public int cashierNeedAuthenticate = 0;
	public int cashierNeedAuthenticateForce = 0;

	public static RealNameAuthInfo fromJson(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}

		try {
			JSONObject joInfo = new JSONObject(json);
			RealNameAuthInfo entity = new RealNameAuthInfo();

			// getString throws when the OAuth ID key is absent, so that key alone is required; the
			// other keys fall back to empty strings or 0.
			entity.baiduOauthId = joInfo.getString("BaiduOauthID");
			entity.realNameAuthVer = joInfo.optInt("realNameAuthVer");
			entity.isRealNameAuth = joInfo.optString("IsRealNameAuth");
			entity.isEnterCashier = joInfo.optString("IsEnterCashier");
			entity.realNameAuthUrl = joInfo.optString("RealNameAuthUrl");
			entity.authInfo = joInfo.optString("AuthInfo");
			entity.antiAddictionTime = joInfo.optString("AntiAddictionTime");

			return entity;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String toJson() {
		if (TextUtils.isEmpty(this.isRealNameAuth)) {
			return null;
		}

		try {
			JSONObject joInfo = new JSONObject();

			joInfo.put("BaiduOauthID", baiduOauthId);
			joInfo.put("realNameAuthVer", realNameAuthVer);
			joInfo.put("IsRealNameAuth", isRealNameAuth);
			joInfo.put("IsEnterCashier", isEnterCashier);
			joInfo.put("RealNameAuthUrl", realNameAuthUrl);
			joInfo.put("AuthInfo", authInfo);
			joInfo.put("AntiAddictionTime", antiAddictionTime);

			return joInfo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
