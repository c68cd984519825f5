/*
 * Hooks the game's launcher activity into the platform bridge. The first onCreate in the process
 * hands the application to the bridge and registers one lifecycle callback that forwards resume
 * and pause of every UnityPlayerActivity. Later launches skip all of it. onNewIntent keeps the
 * activity's intent current, and onDestroy drops StarSDK's reference to the dying activity.
 */
package com.xl.lrbattle.tellevan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tellevan.BaiduBridge;
import com.unity3d.player.UnityPlayerActivity;
import com.xl.lrbattle.ILauncherLifeCycle;
import com.xl.lrbattle.StarSDK;

/**
 * The tellevan channel's launcher hooks. The first launch binds the platform SDK to the
 * application and has it follow the game activity (resume / pause); the platform's init runs
 * later, in WelcomeActivity.
 */
public class LauncherLifeCycle implements ILauncherLifeCycle {
    /**
     * Static, so the bridge is bound once per process even when several LauncherLifeCycle
     * instances are made or the launcher is recreated.
     */
    private static boolean platformBound;

    public LauncherLifeCycle() {
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // A second registration would forward every resume and pause twice, so later calls stop
        // here.
        if (platformBound) {
            return;
        }
        platformBound = true;
        Application app = activity.getApplication();
        BaiduBridge.onApplicationCreate(app);
        // The callback stays registered for the life of the application and is never removed.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity a) {
                // instanceof also matches subclasses of UnityPlayerActivity; any other activity is
                // ignored.
                if (a instanceof UnityPlayerActivity) {
                    BaiduBridge.onResume(a);
                }
            }

            @Override
            public void onActivityPaused(Activity a) {
                if (a instanceof UnityPlayerActivity) {
                    BaiduBridge.onPause(a);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // Without this, getIntent keeps returning the intent that first started the activity, not
        // the newest one.
        activity.setIntent(intent);
    }

    @Override
    public void onDestroy(Activity activity) {
        // The reference is cleared only when it still points at this activity, so a screen that
        // already took over is kept.
        if (StarSDK.currentActivity == activity) {
            StarSDK.currentActivity = null;
        }
    }
}
