// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk). The SDK is served as an AAR, but
// its work is uploading to AppsFlyer's servers, which no run here may reach. It keeps what the SDK
// would upload: every event is logged (tag "AppsFlyer"), in order.
// With no attribution server every install is organic; first launch is tracked on the device.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener listener;
    private String customerUserId;
    private boolean debugLog;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setDebugLog(boolean debug) {
        debugLog = debug;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        devKey = key;
        listener = conversionListener;
        Log.i(TAG, "init key " + key);
        return this;
    }

    /** Starts the session; the conversion data goes to the listener given to init. */
    public void start(Context context) {
        if (devKey == null || devKey.isEmpty()) {
            Log.w(TAG, "start without a dev key: ignored");
            return;
        }
        started = true;
        record("session", new HashMap<String, Object>());
        // Conversion data arrives at once inside start and is always organic; the real SDK
        // delivers it later from its servers, organic or not.
        if (listener != null) {
            SharedPreferences prefs = context.getSharedPreferences("appsflyer-stand-in", Context.MODE_PRIVATE);
            boolean first = !prefs.getBoolean("launched", false);
            prefs.edit().putBoolean("launched", true).apply();
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("af_status", "Organic");
            data.put("is_first_launch", first);
            listener.onConversionDataSuccess(data);
        }
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        record(eventName, eventValues);
    }

    private synchronized void record(String eventName, Map<String, Object> values) {
        String line = eventName + " " + values + (customerUserId != null ? " cuid=" + customerUserId : "")
                + (started ? "" : " (queued)");
        if (debugLog) {
            Log.d(TAG, line);
        }
        Log.i(TAG, "event " + line);
    }
}
