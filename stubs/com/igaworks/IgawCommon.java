// Stand-in for the IGAWorks SDK (IgawCommon / Adbrix / LiveOps jars), not on Maven. It keeps what
// the SDK would upload: sessions, the user id and purchases are logged (tag "IGAW"), in order.
package com.igaworks;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;


public class IgawCommon {
    private static final String TAG = "IGAW";
    private static String userId;
    private static boolean tracking;

    /** Counts a session start each time an activity of the app resumes. */
    public static void autoSessionTracking(Application application) {
        if (tracking) {
            return;
        }
        tracking = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity activity) { record("session_start " + activity.getClass().getName()); }
            @Override public void onActivityPaused(Activity activity) { record("session_end " + activity.getClass().getName()); }
            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    public static void setUserId(Context context, String id) {
        userId = id;
        record("user_id " + id);
    }

    public static String getUserId() {
        return userId;
    }

    /** Records one thing the SDK would upload. */
    public static void record(String line) {
        Log.i(TAG, line);
    }

}
