/*
 * Sends the access token to the union endpoint and sets result.first to "ok" when the server
 * answers with errno 0. The caller sets the public accessToken field before the request is built,
 * because buildRequest reads it.
 */
package app.account.login;

import app.common.state.AccountManager;
import app.common.state.ApiRequest;
import app.common.state.AppConfig;
import app.common.state.Pair;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenRequest extends ApiRequest<Void> {
	
	public AccessTokenRequest(Context context, String url, AccountManager account) {
		super(context, url, account);
	}

	public String accessToken;

	@Override
	public JSONObject buildRequest(AccountManager account) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("AccessToken", accessToken);
		return jsonObject;
	}

	@Override
	public String getUrl() {
		// The union URL always takes precedence; with none configured the method returns null
		// rather than another address.
		if (!TextUtils.isEmpty(AppConfig.unionUrl)) {
			return AppConfig.unionUrl;
		} else {
			return null;
		}
	}

	@Override
	public boolean handleResponse(AccountManager account, int errno,
			Pair<String, Void> result, JSONObject joResponse) {
		// A non-zero errno leaves result.first unset, but the method still returns true.
		if (errno == 0) {
			result.first = "ok";
		}
		return true;
	}

}
