// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), not served here. It
// keeps what the SDK would upload: every event is logged (tag "FirebaseAnalytics"), in order.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;


public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final String appId;

    public static final class Param {
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
        public static final String GROUP_ID = "group_id";
        public static final String AD_UNIT_NAME = "ad_unit_name";
        public static final String LEVEL = "level";
    }

    private FirebaseAnalytics(Context context) {
        appId = context.getApplicationContext().getPackageName();
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context);
        }
        return instance;
    }

    /**
     * Logs every event as given, where the real SDK checks names and parameter limits and drops
     * invalid events.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder(name).append(" {");
        String sep = "";
        if (params != null) {
            for (String key : params.keySet()) {
                sb.append(sep).append(key).append('=').append(params.get(key));
                sep = ", ";
            }
        }
        String line = sb.append('}').toString();
        Log.i(TAG, "event " + line + " app=" + appId);
    }

}
