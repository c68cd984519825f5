// Stand-in for the platform's mobile statistics SDK (com.baidu.mobstat, the MTJ jar), not served
// from a public Maven repository: keeps the settings it is given and counts events and exceptions
// in memory and in the log, where the real SDK uploads them.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatService {
    private static final String TAG = "StatService";

    private static String appKey;
    private static String appVersionName;
    private static String appChannel;
    private static boolean started;
    private static final List<String> events = new ArrayList<String>();

    public static synchronized void start(Context context) {
        started = true;
        Log.d(TAG, "start key=" + appKey + " channel=" + appChannel);
    }

    public static synchronized void setAppKey(String key) {
        appKey = key;
    }

    public static synchronized void setAppVersionName(Context context, String versionName) {
        appVersionName = versionName;
    }

    public static synchronized void setAppChannel(Context context, String channel, boolean withChannel) {
        appChannel = withChannel ? channel : null;
    }

    public static synchronized void onEvent(Context context, String eventId, String label) {
        events.add(eventId + "|" + label);
        Log.d(TAG, "event " + eventId + " " + label);
    }

    public static synchronized void recordException(Context context, Throwable error) {
        events.add("exception|" + error);
        Log.d(TAG, "exception " + error);
    }
}
