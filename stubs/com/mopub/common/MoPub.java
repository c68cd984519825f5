// Stand-in for the MoPub SDK (com.mopub:mopub-sdk, retired), not served here.
// With no ad server, a loaded ad is shown as a dialog that the person closes.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPub {
    private static boolean initialized;
    private static Activity activity;

    /** Initialises on the main thread and then tells the listener. Needs an activity for rewarded video. */
    public static void initializeSdk(Context context, final SdkConfiguration configuration, final SdkInitializationListener listener) {
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                Log.i("MoPub", "initialized with ad unit " + configuration.getAdUnitId());
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }

    /** The activity given to initializeSdk, where rewarded videos are shown. */
    public static Activity getActivity() {
        return activity;
    }
}
