/*
 * Records one performance tag: an id, its creation moment on both the monotonic and the wall
 * clock, the access token current at that moment, and optional extra JSON that setStatus fills
 * with payment status fields. Tags sort by monotonic creation time.
 */
package app.report.tags;

import account.upgrade.LoginSessionManager;

import android.os.SystemClock;

import app.pay.google.Status;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfTag implements Comparable {
    public int id;
    public long elapsedMillis;
    public long timeMillis;
    public String accessToken;
    public JSONObject extendJson;

    /**
     * Timestamps and token are captured here, so a tag reflects the state when it was created, not
     * when it is uploaded.
     */
    public PerfTag(int id) {
        this.id = id;
        this.elapsedMillis = SystemClock.elapsedRealtime();
        this.timeMillis = System.currentTimeMillis();
        LoginSessionManager session = LoginSessionManager.InstanceHolder.instance;
        this.accessToken = session.getAccessToken();
        session.getSessionKey();
    }

    @Override
    public int compareTo(Object another) {
        // another must be a PerfTag, or ClassCastException is thrown. Comparing with < and ==
        // avoids narrowing a long difference to int.
        final long d = ((PerfTag) another).elapsedMillis;
        return elapsedMillis < d ? -1 : elapsedMillis == d ? 0 : 1;
    }


    public PerfTag setStatus(final Status type, final String desc, final String bdOrderID) {
        try {
            // Created lazily, so repeated calls write into the same object and later values
            // overwrite earlier keys.
            if (extendJson == null)
                extendJson = new JSONObject();
            extendJson.put("StatusDesc", desc != null ? desc : "");
            extendJson.put("PayID", bdOrderID != null ? bdOrderID : "");
            int statusCode = 0;
            // maps the pay status position to the reported status code
            switch (type.ordinal()) {
                case 0:
                    statusCode = 0;
                    break;
                case 1:
                    statusCode = 1;
                    break;
                case 3:
                    statusCode = 2;
                    break;
                case 4:
                    statusCode = 3;
                    break;
                // Position 2 keeps the initial 0, so it reports the same StatusCode as position 0.
                case 2:
                    break;
                default:
                    // Other positions return early, leaving StatusDesc and PayID set but writing
                    // no StatusCode.
                    return this;
            }
            extendJson.put("StatusCode", statusCode);
        } catch (JSONException ignored) {}
        return this;

    }
}
