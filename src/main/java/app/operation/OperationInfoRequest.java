package app.operation;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.announce.AnnounceInfo;
import app.common.state.AccountManager;
import app.common.state.ApiRequest;
import app.common.state.AppConfig;
import app.common.state.Pair;

/**
 * Asks the server for the float-window data of the logged-in user: the user-center page, the
 * unread message count and the announcement page. On success the result carries an AnnounceInfo.
 */
public class OperationInfoRequest extends ApiRequest<AnnounceInfo> {

    public String accessToken;
    /** 1 when the game runs in landscape, 0 in portrait. */
    public int orientation;

    public OperationInfoRequest(Context context) {
        super(context, AppConfig.unionUrl, AccountManager.ApiEndpoints.instance);
    }

    @Override
    public JSONObject buildRequest(AccountManager task) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("AccessToken", accessToken);
        params.put("Orientation", orientation);
        return params;
    }

    /**
     * With errno 0 the data object becomes the AnnounceInfo; missing keys leave empty strings and
     * a count of 0. Other codes leave the result unset.
     */
    @Override
    public boolean handleResponse(AccountManager task, int resultCode, Pair<String, AnnounceInfo> result, JSONObject response) {
        if (resultCode == 0) {
            AnnounceInfo info = new AnnounceInfo();
            info.url = response.optString("Url");
            info.unreadCount = response.optInt("UnreadCount");
            info.announceUrl = response.optString("AnnounceUrl");
            result.first = "ok";
            result.second = info;
        }
        return true;
    }
}
