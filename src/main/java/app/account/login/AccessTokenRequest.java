package app.account.login;

import app.common.state.AccountManager;
import app.common.state.ApiRequest;
import app.common.state.AppConfig;
import app.common.state.Pair;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends only the access token. Success carries "ok" and no data.
 */
public class AccessTokenRequest extends ApiRequest<Void> {
	
	public AccessTokenRequest(Context context, String url, AccountManager account) {
		super(context, url, account);
	}

	public String accessToken;

	@Override
	public JSONObject buildRequestBody(AccountManager account) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("AccessToken", accessToken);
		return jsonObject;
	}

	@Override
	public String getApiUrl() {
		if (!TextUtils.isEmpty(AppConfig.apiUrl)) {
			return AppConfig.apiUrl;
		} else {
			return null;
		}
	}

	@Override
	public boolean parseResponse(AccountManager account, int errno,
			Pair<String, Void> result, JSONObject joResponse) {
		if (errno == 0) {
			result.first = "ok";
		}
		return true;
	}

}
