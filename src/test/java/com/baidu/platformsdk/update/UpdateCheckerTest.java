/*
 * Drives the in-game update offer end to end under Robolectric. Each test starts a GameRun against
 * a platform server whose app entry may carry an update block, then waits on the main looper until
 * an AppUpdateDialog shows. It then clicks the dialog's buttons and hands back permission results
 * by hand, as the system would. appsWithUpdate writes the server data, await and showing poll for
 * dialogs, and installWithStorageAllowed does the permission round trip that several install paths
 * share. Setup clears UpdateChecker's static flag, the prefs singleton and the FileProvider cache
 * before any start, and stop tears the run down after each test.
 */
package com.baidu.platformsdk.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.baidu.platformsdk.widget.AppForceCloseDialog;
import com.baidu.platformsdk.widget.AppUpdateDialog;
import com.tellevan.GameRun;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.util.PrefsHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The game's first start after init asks the server (act 56);
 * a newer package is offered, downloaded under the progress dialog and handed to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    /**
     * The order here must match the grant-result arrays passed to onRequestPermissionsResult,
     * which line up with it index by index.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit makes a new instance for each test, so every test has its own run, server and activity
     * stack.
     */
    private final GameRun run = new GameRun();

    @Before
    public void firstStart() {
        // The static outlives a single test in the same JVM, so it is reset to let UpdateChecker
        // check again on this start.
        ReflectionHelpers.setStaticField(UpdateChecker.class, "checked", false);
        // Dropped so the prefs singleton is rebuilt against this test's Application; one test
        // writes through getInstance before start.
        PrefsHelper.instance = null;
        // Each test has its own storage folder; the provider keeps the folders of its first use.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void stop() {
        run.stop();
    }

    /** The stand-in server's apps, with the game's app at versionCode 2. */
    private File appsWithUpdate(String force) throws Exception {
        // The shared apps file is read fresh each time and only app 10001's settings change, so
        // every other entry stays as GameRun.APPS has it.
        JSONObject apps = new JSONObject(new String(Files.readAllBytes(GameRun.APPS.toPath()), StandardCharsets.UTF_8));
        // versionCode 2 and name 1.1 stand against the installed 1.0, which the server otherwise
        // reports as current. The force value is a string, "0" or "1".
        apps.getJSONObject("10001").getJSONObject("settings")
                .put("update", new JSONObject().put("versionCode", 2).put("versionName", "1.1").put("force", force));
        // The file lives in the TemporaryFolder, so it is deleted after the test. newFile throws
        // if the same name is used twice in one test.
        File file = tmp.newFile("apps.json");
        Files.write(file.toPath(), apps.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Waits on the main thread only (the installer is outside the app, so no activities are followed). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 seconds of real time, since work posted from other
        // threads needs real time to reach the looper.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Fails the test when the condition never held within the limit.
        assertTrue(done.getAsBoolean());
    }

    private static boolean showing(Class<?> type) {
        // Only the most recently created dialog is looked at, so a later dialog hides an earlier
        // one even while both show.
        Dialog d = ShadowDialog.getLatestDialog();
        return type.isInstance(d) && d.isShowing();
    }

    /** Taps install, and allows the storage permissions asked for on the game's activity. */
    private void installWithStorageAllowed(Dialog update) {
        Activity game = run.game;
        update.findViewById(run.id("install_btn")).performClick();
        // The first tap does not download. It asks for storage on the game's activity with request
        // code 1.
        assertEquals(1, shadowOf(game).getLastRequestedPermission().requestCode);
        // Granted in the shadow before the result is delivered, so the app's next permission check
        // agrees with the result it receives.
        shadowOf(run.app).grantPermissions(STORAGE);
        // Delivered by hand because no system prompt answers under Robolectric.
        game.onRequestPermissionsResult(1, STORAGE,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Granting alone starts nothing: the dialog stays up until a second tap.
        assertTrue(update.isShowing());
        // The permission request also left a started activity. Clearing it keeps that activity
        // from being taken for the installer intent that later waits peek for.
        shadowOf(run.app).clearNextStartedActivities(); // Android's own permission dialog
        update.findViewById(run.id("install_btn")).performClick();
    }

    @Test
    public void newerPackageIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        run.start(appsWithUpdate("0"));
        await(() -> showing(AppUpdateDialog.class));
        Dialog update = ShadowDialog.getLatestDialog();
        // With force "0" the close button is visible, so the player may skip the update.
        assertEquals(View.VISIBLE, update.findViewById(run.id("bdp_dialog_app_update_close")).getVisibility());
        assertTrue(((TextView) update.findViewById(run.id("content_txt"))).getText().toString().contains("Byte"));

        installWithStorageAllowed(update);
        // The dialog closes once the second tap begins the download.
        assertFalse(update.isShowing());
        // The installer is only started after the download finishes, so the test waits for any
        // started activity.
        await(() -> shadowOf(run.app).peekNextStartedActivity() != null);
        Intent installer = shadowOf(run.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The data URI is a content URI whose authority is the package name plus AUTHORITY_SUFFIX.
        assertEquals(run.app.getPackageName() + UpdateChecker.AUTHORITY_SUFFIX, installer.getData().getAuthority());
        // The package lands under external storage at
        // com.baidu.gamesdk/sdk/download/<package>-<versionName>.apk, here ending -1.1.apk.
        byte[] apk = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "com.baidu.gamesdk/sdk/download/" + run.app.getPackageName() + "-1.1.apk").toPath());
        // An apk is a zip archive, and zip files begin with the two bytes PK.
        assertEquals("PK", new String(apk, 0, 2, StandardCharsets.US_ASCII));
        // The server log should record the step from 1.0 to 1.1; the whole log is the assertion's
        // message, so a failure shows what the server saw.
        assertTrue(run.serverSide.toString(), run.serverSide.toString().contains("platform update app 10001: 1.0 -> 1.1"));
        assertFalse(showing(AppForceCloseDialog.class));
    }

    @Test
    public void forcedUpdateCanNotBeClosedAndEndsInTheCloseDialog() throws Exception {
        run.start(appsWithUpdate("1"));
        await(() -> showing(AppUpdateDialog.class));
        Dialog update = ShadowDialog.getLatestDialog();
        // With force "1" the close button is GONE, so the offer cannot be dismissed.
        assertEquals(View.GONE, update.findViewById(run.id("bdp_dialog_app_update_close")).getVisibility());

        installWithStorageAllowed(update);
        // After the handoff, the forced path ends in AppForceCloseDialog rather than returning to
        // the game.
        await(() -> showing(AppForceCloseDialog.class));
        // The installer intent was still started before the close dialog.
        assertNotNull(shadowOf(run.app).getNextStartedActivity());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(run.id("close_btn")).getVisibility());
    }

    @Test
    public void deniedStorageIsTold() throws Exception {
        run.start(appsWithUpdate("0"));
        await(() -> showing(AppUpdateDialog.class));
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(run.id("install_btn")).performClick();
        // Denial is delivered without granting anything in the shadow, so both the result and
        // later checks say no.
        run.game.onRequestPermissionsResult(1, STORAGE,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The toast text only has to start with the fixed failure prefix; any detail after it is
        // not checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("获取权限失败"));
        // The offer stays up so the player can tap install again.
        assertTrue(update.isShowing());
    }

    @Test
    public void afterTheFirstStartAMissingInstallPermissionLeadsToTheSettings() throws Exception {
        // Written before start, so the app runs as if this were not its first install; the storage
        // grant means the first tap skips the storage request.
        PrefsHelper.getInstance(run.app).prefs.edit().putBoolean("bdp_not_first_install", true).commit();
        shadowOf(run.app).grantPermissions(STORAGE);
        run.start(appsWithUpdate("0"));
        await(() -> showing(AppUpdateDialog.class));
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(run.id("install_btn")).performClick();
        // The tap opens a second dialog instead of downloading, since this device may not install
        // unknown packages yet.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask != update && ask.isShowing());
        ask.findViewById(run.id("btnB")).performClick();
        Intent settings = shadowOf(run.app).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // The settings page is scoped to this package through the package: URI.
        assertEquals("package:" + run.app.getPackageName(), settings.getDataString());

        // Allowed there, the next tap downloads.
        shadowOf(run.app.getPackageManager()).setCanRequestPackageInstalls(true);
        // With install permission now allowed, this tap goes straight to the download without
        // another prompt.
        update.findViewById(run.id("install_btn")).performClick();
        assertFalse(update.isShowing());
        await(() -> shadowOf(run.app).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(run.app).getNextStartedActivity().getAction());
    }

    @Test
    public void currentVersionOffersNothing() throws Exception {
        // No update block, so the server sees the installed 1.0 as current.
        run.start();
        await(() -> run.serverSide.toString().contains("platform update app 10001: 1.0 is current"));
        // One more idle so a dialog posted right after the server's answer would already show
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(showing(AppUpdateDialog.class));
    }
}
