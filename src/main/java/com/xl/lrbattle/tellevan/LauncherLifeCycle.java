package com.xl.lrbattle.tellevan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.xl.lrbattle.ILauncherLifeCycle;
import com.xl.lrbattle.StarSDK;

/**
 * The tellevan channel's launcher hooks. The platform is set up later, in WelcomeActivity, so the
 * launcher only keeps StarSDK on a live activity.
 */
public class LauncherLifeCycle implements ILauncherLifeCycle {
    private static final String TAG = "LauncherLifeCycle";

    public LauncherLifeCycle() {
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "launcher created: " + activity.getClass().getName());
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        activity.setIntent(intent);
    }

    @Override
    public void onDestroy(Activity activity) {
        if (StarSDK.currentActivity == activity) {
            StarSDK.currentActivity = null;
        }
    }
}
