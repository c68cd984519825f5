/*
 * Builds the upload body for a batch of PerfTags and handles the server's result code.
 * buildRequest sorts the tags by creation time and turns each into a JSON item with its id,
 * formatted time, access token and Base64-encoded extra JSON. handleResponse marks success or
 * clears the stored session key.
 */
package app.report.tags;

import account.upgrade.LoginSessionManager;

import android.content.Context;
import android.text.TextUtils;

import app.common.state.AccountManager;
import app.common.state.AppConfig;
import app.common.state.ApiRequest;
import app.common.state.Pair;
import app.common.state.ServerClock;
import app.util.Base64;

import com.baidu.platformsdk.account.coder.LoginUser;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagUploadRequest extends ApiRequest<Void> {

    public List<PerfTag> tags;

    public TagUploadRequest(Context context) {
        super(context, AppConfig.unionUrl, AccountManager.ApiEndpoints.instance);
    }

    @Override
    public JSONObject buildRequest(AccountManager manager) throws JSONException {
        // Sorts the caller's list in place by elapsed creation time, so items go out oldest first.
        Collections.sort(tags);
        final JSONObject root = new JSONObject();
        root.put("VER", "1.0.0");
        final JSONArray array = new JSONArray();
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (PerfTag tag : tags) {
            final JSONObject item = new JSONObject();
            try {
                item.put("ID", String.valueOf(tag.id));
                long time;
                // converts the elapsed time into server-synchronized wall-clock time
                synchronized (ServerClock.class) {
                    long serverTime = ServerClock.serverTimeMillis;
                    // With no server time known, the current local time is used instead of the
                    // tag's own time. Otherwise the tag's offset from the sync point is added to
                    // the server time: elapsedAtSync 10000, serverTime 500000 and elapsedMillis
                    // 12500 give 502500.
                    time = serverTime == 0L ? System.currentTimeMillis() : tag.elapsedMillis - ServerClock.elapsedAtSync + serverTime;
                }
                item.put("TIME", dateFormat.format(new Date(time)));
                if (!TextUtils.isEmpty(tag.accessToken)) {
                    item.put("AccessToken", tag.accessToken);
                }
                JSONObject extend = tag.extendJson;
                if (extend != null) {
                    String json = extend.toString();
                    if (!TextUtils.isEmpty(json)) {
                        // An encoding failure here is caught below. An AssertionError from the
                        // Base64 step is an Error, not an Exception, so it escapes buildRequest.
                        byte[] bytes = json.getBytes("utf-8");
                        String encoded;
                        try {
                            encoded = Base64.encode(bytes, "US-ASCII");
                        } catch (UnsupportedEncodingException e) {
                            throw new AssertionError(e);
                        }
                        item.put("ExtendJson", encoded);
                    }
                }
            } catch (Exception ignored) {}
            // After any exception the item stays partly filled and is still added.
            array.put(item);
        }
        root.put("TAGLIST", array);
        return root;
    }

    @Override
    public boolean handleResponse(AccountManager manager, int resultCode, Pair<String, Void> resultTuple, JSONObject data) {
        if (resultCode == 0) {
            resultTuple.first = "ok";
        } else if (resultCode == 40100) {
            // For this code only, the logged-in user's session key is cleared under the session
            // manager's lock; other non-zero codes change nothing.
            final LoginSessionManager sessionManager = LoginSessionManager.InstanceHolder.instance;
            synchronized (sessionManager) {
                LoginUser user = sessionManager.loginUser;
                if (user != null) {
                    user.sessionKey = null;
                }
            }
        }
        // Returns true for every result code.
        return true;
    }
}
