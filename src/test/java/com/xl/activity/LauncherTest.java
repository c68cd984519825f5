/*
 * Tests the launcher chain on Robolectric without a server: MainActivity's notification-permission
 * gate, the Unity game activity's splash overlay, SplashActivity's choice of image and hand-off,
 * and the Device helpers. Each test builds its activity with Robolectric and drives it through
 * shadows. It grants or denies permissions, idles the main looper for set durations, and reads the
 * next started intent.
 */
package com.xl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melvovo.starutil.func.Device;
import com.xl.lrbattle.StarSDK;
import com.xl.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * The shared test application. Its shadow records granted permissions and started activities,
     * which the assertions read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void allowedGateStartsTheNextActivityOfTheChain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The first permission MainActivity asks for on setup must be POST_NOTIFICATIONS.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);

        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // The test delivers the permission result to the activity itself, matching the grant it
        // just made on the shadow.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The intent is resolved through the package manager, so the assertion checks the manifest
        // activity it actually reaches.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.xl.lrbattle.tellevan.WelcomeActivity",
                app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        assertTrue(main.isFinishing());
    }

    @Test
    public void deniedGateKeepsTheLauncherOpen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Clearing the started activities before the denial means the later null shows that the
        // denial started nothing.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).denyPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        // A denial keeps the activity open and shows a dialog instead of moving on.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void gameSplashStaysUntilTheGameIsAwake() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // mUnityPlayer is read by reflection. Its single child at first is the splash overlay.
        ViewGroup player = ReflectionHelpers.getField(game, "mUnityPlayer");
        assertEquals(1, player.getChildCount());

        // Ten seconds of looper time without Awake leave the splash in place, so a timer alone
        // does not remove it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, player.getChildCount());

        StarSDK.getInstance().Awake();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After Awake and five more seconds, the overlay has been removed from the player.
        assertEquals(0, player.getChildCount());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp")
    public void splashShowsTheImageNearestTheScreenThenMovesOn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        RelativeLayout layout = (RelativeLayout) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        Drawable image = ((ImageView) layout.getChildAt(0)).getDrawable();
        assertTrue(image.getIntrinsicWidth() > image.getIntrinsicHeight());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After five seconds the splash sends an intent with the OVER action and finishes itself.
        assertEquals("com.xl.splash.OVER", shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-mdpi")
    public void deviceInfoComesFromTheGameActivity() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertEquals("640*360|640.0*360.0", Device.GetResolution());
        // The device id must be exactly 32 upper-case hex digits.
        assertTrue(Device.GetDeviceId().matches("[0-9A-F]{32}"));
    }
}
