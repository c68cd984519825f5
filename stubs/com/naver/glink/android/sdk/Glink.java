// Stand-in for the Naver Cafe SDK (Glink, com.naver.glink.android.sdk), not on Maven. The real SDK
// opens the cafe in its own web screen; with no cafe server, "home" is a dialog naming the cafe,
// and closing it closes the SDK.
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

public class Glink {
    private static final String TAG = "Glink";
    private static String clientId;
    private static int cafeId;
    private static boolean initialized;
    private static OnSdkStartedListener startedListener;

    public interface OnSdkStartedListener {
        void onSdkStarted();
    }

    public static void init(Activity activity, String naverClientId, String naverClientSecret, int naverCafeId) {
        clientId = naverClientId;
        cafeId = naverCafeId;
        initialized = naverClientId != null && !naverClientId.isEmpty()
                && naverClientSecret != null && !naverClientSecret.isEmpty();
        Log.i(TAG, "init cafe=" + naverCafeId + " client=" + naverClientId + (initialized ? "" : " (missing client id or secret)"));
    }

    public static void setOnSdkStartedListener(OnSdkStartedListener listener) {
        startedListener = listener;
    }

    /** Opens the cafe home; the started listener runs once it is shown. */
    public static void startHome(Activity activity) {
        if (!initialized) {
            Log.e(TAG, "startHome before init: ignored");
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Naver Cafe " + cafeId)
                .setMessage("client " + clientId)
                .show();
        if (startedListener != null) {
            startedListener.onSdkStarted();
        }
    }
}
