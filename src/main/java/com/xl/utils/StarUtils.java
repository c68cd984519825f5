/*
 * Static helpers that read the app's own manifest and assets. GetNextActivityIntent walks the
 * launch chain: each activity names the next one's action in its meta-data, and the last action
 * found is kept in curActivityAction. getLandscape prefers the game activity's declared
 * orientation over the live configuration. The asset check tries a directory listing first, then
 * listing the path itself, then opening it.
 */
package com.xl.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

public class StarUtils {
    private static final String TAG = "StarUtils";

    /** The action of the last activity GetNextActivityIntent led to; "" at the start of the chain. */
    public static String curActivityAction = "";

    /** The raw application meta-data value for key, or null when it, or the context, is missing. */
    public static Object getObjectFromApplicationMetaData(Context context, String key) {
        // A null context gives null instead of an exception.
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all.
            return info.metaData == null ? null : info.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The next activity of the launch chain: this activity's "StartActivityAction" meta-data names
     * its action, resolved within this app. Null when the activity names none.
     */
    public static Intent GetNextActivityIntent(Activity activity) {
        // Stays null when the lookup fails, so a lookup error counts as the end of the chain.
        Object action = null;
        try {
            ActivityInfo info = activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            action = meta == null ? null : meta.get("StartActivityAction");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "GetNextActivityIntent: " + e);
        }
        // An empty value also ends the chain.
        if (action == null || action.toString().isEmpty()) {
            return null;
        }
        // Recorded before the Intent is built, so the value changes even if the caller never
        // starts it.
        curActivityAction = action.toString();
        // setPackage limits resolution to this app: an action "A" becomes Intent("A") that only
        // this app's activities can match.
        return new Intent(curActivityAction).setPackage(activity.getPackageName());
    }

    /**
     * Whether the game runs in landscape: the screenOrientation of the game activity in the
     * manifest, or, when that fixes none, the current configuration.
     */
    public static boolean getLandscape(Context context) {
        try {
            // The component is made from the context's package and a fixed class name; flags 0 are
            // enough because screenOrientation is always filled in.
            ActivityInfo info = context.getPackageManager().getActivityInfo(
                    new ComponentName(context, "com.xl.activity.UnityPlayerActivity"), 0);
            switch (info.screenOrientation) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                    return true;
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                    return false;
                // Unspecified, sensor, user, behind and other values that fix no side fall through
                // to the current configuration.
                default:
                    break;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "getLandscape: no game activity in the manifest");
        }
        // Reflects the orientation at call time, so the answer can change as the device turns.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Whether the assets folder dir ("" for the top) holds a file or a non-empty folder called name. */
    public static boolean isAssetsFileExists(Context context, String dir, String name) {
        // dir must not be null. Dir "splash" and name "a.png" give "splash/a.png"; dir "" gives
        // "a.png".
        String path = dir.isEmpty() ? name : dir + "/" + name;
        try {
            String[] names = context.getAssets().list(dir);
            if (names != null) {
                for (String n : names) {
                    // Accepts both a bare entry name and a full path, since either form may be
                    // listed.
                    if (n.equals(name) || n.equals(path)) {
                        return true;
                    }
                }
            }
            // Some asset managers list nested paths instead; then look at the entry itself.
            String[] inside = context.getAssets().list(path);
            // A non-empty listing means path is a folder with something in it.
            if (inside != null && inside.length > 0) {
                return true;
            }
            // Opening succeeds only for a file; the stream is closed at once, since only the check
            // matters.
            context.getAssets().open(path).close();
            return true;
        } catch (IOException e) {
            // Any failure, including a missing file or an empty folder that cannot be opened,
            // counts as absent.
            return false;
        }
    }

    /** The app's label, as the launcher shows it. */
    public static String getGameName(Context context) {
        PackageManager pm = context.getPackageManager();
        // The label is resolved from the app's resources, so it follows the current locale.
        return pm.getApplicationLabel(context.getApplicationInfo()).toString();
    }
}
