/*
 * Callers set accessToken and orientation before the request is sent, since buildRequest reads
 * them when it builds the body. handleResponse gets the server's result code and fills the result
 * pair only on 0. As a side effect, it overwrites the six stored notice values whenever the answer
 * holds an ActionNotice.
 */
package app.operation;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import app.announce.AnnounceInfo;
import app.common.state.AccountManager;
import app.common.state.ApiRequest;
import app.common.state.AppConfig;
import app.common.state.Pair;
import app.util.PrefsHelper;

/**
 * Asks the server for the float-window data of the logged-in user: the user-center page, the
 * unread message count, the announcement page and the bubble. On success the result carries an
 * AnnounceInfo; a login notice in the answer is kept in the bdp_actionanno_* prefs, which the float
 * window shows once and clears.
 */
public class OperationInfoRequest extends ApiRequest<AnnounceInfo> {

    /**
     * A null token leaves AccessToken out of the body, since JSONObject.put with a null value
     * removes the key.
     */
    public String accessToken;
    /** 1 when the game runs in landscape, 0 in portrait. */
    public int orientation;

    public OperationInfoRequest(Context context) {
        super(context, AppConfig.unionUrl, AccountManager.ApiEndpoints.instance);
    }

    @Override
    public JSONObject buildRequest(AccountManager account) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("AccessToken", accessToken);
        params.put("Orientation", orientation);
        return params;
    }

    /**
     * With errno 0 the data object becomes the AnnounceInfo; missing keys leave empty strings and
     * a count of 0. Other codes leave the result unset.
     * Keys: Url, UnreadCount, AnnounceUrl, Bubble {Type, Content, Button, Action, Target},
     * ActionNotice {Type "1" native / "2" H5, Title, Content, Time, Link, NoticeUrl}.
     */
    @Override
    public boolean handleResponse(AccountManager account, int resultCode, Pair<String, AnnounceInfo> result, JSONObject response) {
        // Other codes leave result untouched, and the method returns true for every code.
        if (resultCode == 0) {
            AnnounceInfo info = new AnnounceInfo();
            info.url = response.optString("Url");
            info.unreadCount = response.optInt("UnreadCount");
            info.announceUrl = response.optString("AnnounceUrl");
            JSONObject bubble = response.optJSONObject("Bubble");
            // Without a Bubble object, the bubble fields keep AnnounceInfo's own initial values.
            if (bubble != null) {
                info.bubbleType = bubble.optString("Type");
                info.bubbleContent = bubble.optString("Content");
                info.bubbleButton = bubble.optString("Button");
                info.bubbleAction = bubble.optString("Action");
                info.bubbleTarget = bubble.optString("Target");
            }
            JSONObject notice = response.optJSONObject("ActionNotice");
            if (notice != null) {
                // All six keys are written even when the notice lacks some, as empty strings, so a
                // partial notice replaces every earlier value.
                SharedPreferences.Editor editor = PrefsHelper.getInstance(context).prefs.edit();
                editor.putString("bdp_actionanno_actiontype", notice.optString("Type"));
                editor.putString("bdp_actionanno_title", notice.optString("Title"));
                editor.putString("bdp_actionanno_content", notice.optString("Content"));
                editor.putString("bdp_actionanno_time", notice.optString("Time"));
                editor.putString("bdp_actionanno_link", notice.optString("Link"));
                editor.putString("bdp_actionanno_actionnoticeurl", notice.optString("NoticeUrl"));
                // commit writes synchronously, so this thread waits until the prefs are saved.
                editor.commit();
            }
            // The first element is a status text and the second the parsed info.
            result.first = "ok";
            result.second = info;
        }
        return true;
    }
}
