/*
 * Builds JSON strings from the shared GameSdk instance and the SDK login state. build gives the
 * session object, buildPublicParameter adds device fields and a timestamp to it, and buildResult
 * wraps a status code with an optional message, data and extra. Each call builds a new JSONObject,
 * so every result reflects the state at the time of the call. A JSONException makes the session
 * builders return "{}", while buildResult returns whatever keys it had already put.
 */
package app.account;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.gamesdk.BDGameSDK;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.game.core.GameSdk;
import sdk.game.core.GameConfig;

/**
 * Builds the JSON strings the platform hands to its H5 pages and to the game's callbacks, from
 * the current game settings (GameSdk.gameConfig) and the logged-in session.
 */
public class UserInfoHolder {

    public static InfoBuilder getInfoBuilder() {
        // Returns a new builder on each call; the builder keeps no state.
        return new InfoBuilder();
    }

    public static class InfoBuilder {

        /**
         * The session data an H5 page needs: app id and key, the login's uid and access token,
         * landscape flag and SDK version.
         */
        public String build() {
            try {
                return sessionJson().toString();
            } catch (JSONException e) {
                e.printStackTrace();
                // Returns an empty object rather than null, so callers always get parseable JSON.
                return "{}";
            }
        }

        /**
         * A result for a PlatformCallback: {"state_code":code} plus the message, data and extra
         * when given.
         */
        public String buildResult(int stateCode, String message, String data, String extra) {
            JSONObject json = new JSONObject();
            try {
                // Example: buildResult(0, "ok", null, null) gives
                // {"state_code":0,"state_msg":"ok"}; null arguments leave their keys out.
                json.put("state_code", stateCode);
                if (message != null) {
                    json.put("state_msg", message);
                }
                if (data != null) {
                    json.put("data", data);
                }
                if (extra != null) {
                    json.put("extra", extra);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

        /**
         * The session data plus the device's model, OS version and the current time, as the
         * public parameters H5 pages read through the JS bridge.
         */
        public String buildPublicParameter() {
            try {
                // Starts from the same session object as build, so both outputs share its keys.
                JSONObject json = sessionJson();
                json.put("DeviceModel", Build.MODEL);
                json.put("OsVersion", Build.VERSION.RELEASE);
                json.put("OsType", "android");
                // Milliseconds since the epoch, from the device clock.
                json.put("Timestamp", System.currentTimeMillis());
                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return "{}";
            }
        }

        private JSONObject sessionJson() throws JSONException {
            JSONObject json = new JSONObject();
            GameSdk gameSdk = GameSdk.getInstance();
            GameConfig config = gameSdk.gameConfig;
            // AppID and AppKey are left out while gameConfig is null.
            if (config != null) {
                json.put("AppID", config.appId);
                json.put("AppKey", config.appKey);
            }
            Activity activity = gameSdk.activity;
            if (activity != null) {
                json.put("PackageName", activity.getPackageName());
            }
            // Uid and AccessToken are added only while the SDK reports a login, and each only when
            // non-empty.
            if (BDGameSDK.isLogined()) {
                String uid = BDGameSDK.getLoginUid();
                String accessToken = BDGameSDK.getLoginAccessToken();
                if (!TextUtils.isEmpty(uid)) {
                    json.put("Uid", uid);
                }
                if (!TextUtils.isEmpty(accessToken)) {
                    json.put("AccessToken", accessToken);
                }
            }
            json.put("Landscape", gameSdk.isLandscape());
            json.put("SdkVersion", "1.0.1");
            return json;
        }
    }
}
