/*
 * Builds and handles one JSON request that sends an access token, country code and mobile number,
 * either with option 2 alone or with a caller-given option and security code. create fills the
 * public fields and fixes the mode and act values. The three overrides then give ApiRequest the
 * target URL, the request body and the result handling, reading only those fields.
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

public class SecurityVerifyRequest extends ApiRequest<Void> {

    public String accessToken;
    public String countryCode;
    public String mobileNo;
    /**
     * Null selects the option-2 body without SecurityCode; create always overwrites this with its
     * option argument, so passing null there picks that body.
     */
    public String option = null;
    public String securityCode;

    public SecurityVerifyRequest(final Context context, final String url, final AccountManager accountManager) {
        super(context, url, accountManager);
    }

    public static SecurityVerifyRequest create(final Context context, final String accessToken, final String countryCode, final String mobileNo, final String option, final String securityCode) {
        final AccountManager apiEndpoints = AccountManager.ApiEndpoints.instance;
        final SecurityVerifyRequest request = new SecurityVerifyRequest(context, AppConfig.unionUrl, apiEndpoints);
        request.setMode(4);
        request.act = 66;
        request.countryCode = countryCode;
        request.accessToken = accessToken;
        request.mobileNo = mobileNo;
        request.option = option;
        request.securityCode = securityCode;
        return request;
    }

    @Override
    public String getUrl() {
        // There is no fallback here: an empty AppConfig.unionUrl yields null rather than a
        // base-class URL.
        if (!TextUtils.isEmpty(AppConfig.unionUrl)) {
            return AppConfig.unionUrl;
        }
        return null;
    }

    @Override
    public JSONObject buildRequest(final AccountManager accountManager) throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("AccessToken", accessToken);
        json.put("cc", countryCode);
        json.put("mobileNo", mobileNo);
        if (option == null) {
            json.put("option", 2);
        } else {
            json.put("option", option);
            json.put("SecurityCode", securityCode);
        }
        return json;
    }

    @Override
    public boolean handleResponse(final AccountManager accountManager, final int error, final Pair<String, Void> result, final JSONObject json) {
        // Any non-zero error leaves result.first as it was, and true is returned in every case.
        if (error == 0) {
            result.first = "ok";
        }
        return true;
    }

}
