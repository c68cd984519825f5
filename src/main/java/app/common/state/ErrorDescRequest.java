/*
 * Fetches the error-description list. The endpoint is AppConfig.unionUrl, or null when that is
 * empty. A 0 code with an "ErrorDescList" object stores "ok" and that object in the result pair. A
 * 0 code without it stores the error message and returns false. Any non-zero code returns true and
 * leaves the pair untouched.
 */
package app.common.state;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class ErrorDescRequest extends ApiRequest<JSONObject> {
    public ErrorDescRequest(Context context, String url, AccountManager account) {
        super(context, url, account);
    }

    @Override
    public String getUrl() {
        String unionUrl = null;
        if (!TextUtils.isEmpty(AppConfig.unionUrl)) {
            unionUrl = AppConfig.unionUrl;
        }
        return unionUrl;
    }

    @Override
    public boolean handleResponse(AccountManager account, int code, Pair<String, JSONObject> result,
            JSONObject response) {
        if (code == 0) {
            JSONObject json = response.optJSONObject("ErrorDescList");
            if (json != null) {
                result.first = "ok";
                result.second = json;
            }
            else {
                result.first = getErrorMessage();
                return false;
            }
        }

        return true;
    }
}
