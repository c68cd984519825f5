/*
 * Launcher activity that hands its lifecycle events to a platform-specific ILauncherLifeCycle
 * loaded by reflection. It waits for PermissionManager to report its permissions as granted, then
 * starts the next activity chosen by StarUtils and finishes itself.
 */
package com.xl.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;

import com.xl.lrbattle.ILauncherLifeCycle;
import com.xl.lrbattle.PermissionManager;
import com.xl.lrbattle.StarSDK;
import com.xl.utils.StarUtils;

public class MainActivity extends Activity {

    private static ILauncherLifeCycle _instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        StarUtils.curActivityAction = "";

        // Only the first activity to get here is stored, and getInstance below reads application
        // metadata through it.
        if (StarSDK.currentActivity == null) {

            StarSDK.currentActivity = this;
        }

        _instance = getInstance();

        if (_instance != null) {
            // Runs before super.onCreate, so the platform hook sees the activity before its window
            // is set up.
            _instance.onCreate(this, savedInstanceState);

        }

        // Window features must be requested before content is added, hence before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBX_8888);
        PermissionManager.checkRpermission(this, new PermissionManager.Permission_CallBack() {

            @Override
            public void onGranted() {
                initUnity();
            }

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PermissionManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    protected void initUnity() {

        start();
    }

    private void start() {
        Intent intent = StarUtils.GetNextActivityIntent(this);
        if (intent != null) {
            startActivity(intent);
            // Finishing only when an intent exists keeps this screen open if StarUtils returns
            // null.
            this.finish();
        }
    }

    /**
     * Builds the class name from the "Star_PlatformType" metadata value, e.g. "demo" gives
     * com.xl.lrbattle.demo.LauncherLifeCycle, and caches the instance in the static field. Any
     * failure leaves the field null, so the next call tries again and callers must check for null.
     */
    public static ILauncherLifeCycle getInstance() {

        if (_instance == null) {

            try {
                String platform = StarUtils.getObjectFromApplicationMetaData(StarSDK.currentActivity, "Star_PlatformType").toString();
                _instance = (ILauncherLifeCycle) Class.forName(
                        ("com.xl.lrbattle." + platform + ".LauncherLifeCycle")).newInstance();
            } catch (Exception ignored) {
            }
        }

        return _instance;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (_instance != null) {
            _instance.onNewIntent(this, intent);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (_instance != null) {
            _instance.onDestroy(this);
        }

    }


}
