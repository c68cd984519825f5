/*
 * Lets a platform run its own steps when the launcher activity is created, receives a new intent
 * or is destroyed; each hook gets that activity directly.
 */
package com.xl.lrbattle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A platform's hooks into the launcher activity. MainActivity makes
 * com.xl.lrbattle.<Star_PlatformType>.LauncherLifeCycle by reflection, so an implementation needs
 * a public no-arg constructor.
 */
public interface ILauncherLifeCycle {
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onNewIntent(Activity activity, Intent intent);

    void onDestroy(Activity activity);
}
