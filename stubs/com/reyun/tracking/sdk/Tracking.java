// Stand-in for the Reyun tracking SDK (com.reyun.tracking.sdk), not on Maven. It keeps what the
// SDK would upload: every call is logged (tag "ReyunTracking"), in order.
package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;


/**
 * Each call only writes a log line (tag ReyunTracking) with key and channel, or marked not
 * initialised before init; the real SDK sends events to its server.
 */
public class Tracking {
    private static final String TAG = "ReyunTracking";
    private static boolean debugMode;
    private static String appKey;
    private static String channelId;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void initWithKeyAndChannelId(Context context, String key, String channel) {
        appKey = key;
        channelId = channel;
        record("install/startup app=" + context.getPackageName());
    }

    public static void setRegisterWithAccountID(String accountId) {
        record("register account=" + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        record("login account=" + accountId);
    }

    public static void exitSdk() {
        record("exit");
    }

    public static void setOrder(String orderId, String currency, float amount) {
        record("order id=" + orderId + " currency=" + currency + " amount=" + amount);
    }

    public static void setPayment(String orderId, String paymentType, String currency, float amount) {
        record("payment id=" + orderId + " type=" + paymentType + " currency=" + currency + " amount=" + amount);
    }

    private static void record(String what) {
        String line = what + (appKey == null ? " (not initialised)" : " key=" + appKey + " channel=" + channelId);
        if (debugMode) {
            Log.d(TAG, line);
        }
        Log.i(TAG, "event " + line);
    }

}
