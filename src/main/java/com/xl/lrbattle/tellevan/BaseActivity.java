/*
 * Sets up each channel screen the same way: asks for no title bar, then makes the screen StarSDK's
 * current activity.
 */
package com.xl.lrbattle.tellevan;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.xl.lrbattle.StarSDK;

/**
 * Base of the tellevan channel's own screens: no title bar, and StarSDK works in the screen
 * that is up.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        StarSDK.currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume, so StarSDK points back at this screen after another screen was on
        // top.
        StarSDK.currentActivity = this;
    }
}
