/*
 * Gates the launcher on runtime permissions. checkRpermission works out which needed permissions
 * are both declared and ungranted and requests them. The real state is checked again whenever the
 * request result arrives or the person returns from the settings page. The activity and callback
 * are held in static fields between these steps and cleared once granted runs, so late results are
 * ignored. A denial loops through a non-cancellable dialog until the person allows or exits.
 */
package com.xl.lrbattle;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher's permission gate: asks for the runtime permissions the app needs and calls
 * onGranted once all are granted. A denial keeps the gate shut: the person can allow (again, or
 * in the app's settings page) or leave. The activity must hand its onRequestPermissionsResult and
 * onActivityResult here.
 */
public class PermissionManager {
    private static final String TAG = "PermissionManager";
    /**
     * These request codes tell this class's results apart from the activity's other requests; each
     * handler ignores any other code.
     */
    public static final int REQUEST_PERMISSIONS = 7301;
    public static final int REQUEST_SETTINGS = 7302;

    public interface Permission_CallBack {
        void onGranted();
    }

    /**
     * Set by checkRpermission and cleared by granted; null means no check is running.
     */
    private static Activity activity;
    private static Permission_CallBack callBack;

    /** onGranted runs at once when nothing is missing, else after the person allows. */
    public static void checkRpermission(Activity act, Permission_CallBack back) {
        activity = act;
        callBack = back;
        List<String> missing = missingPermissions(act);
        if (missing.isEmpty()) {
            granted();
            return;
        }
        Log.i(TAG, "requesting " + missing);
        act.requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results not from this class, or arriving after the gate opened, are ignored.
        if (requestCode != REQUEST_PERMISSIONS || activity == null) {
            return;
        }
        // The outcome is read from the actual permission state, not from grantResults, so a
        // permission granted elsewhere also counts.
        List<String> missing = missingPermissions(activity);
        if (missing.isEmpty()) {
            granted();
        } else if (grantResults == null || grantResults.length == 0) {
            // The request was interrupted before the person answered: ask again.
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        } else {
            showDenied(missing);
        }
    }

    /** Back from the app's settings page: passes if the person allowed there, else asks again. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SETTINGS || activity == null) {
            return;
        }
        // Running the check again either opens the gate or requests again, and a fresh denial then
        // reaches onRequestPermissionsResult and the dialog.
        checkRpermission(activity, callBack);
    }

    /**
     * The runtime permissions the app needs that the manifest declares and that are not granted
     * yet: POST_NOTIFICATIONS (API 33+) for the game's local notifications.
     */
    private static List<String> missingPermissions(Activity act) {
        List<String> missing = new ArrayList<String>();
        // Below Android 6 permissions are granted at install, so nothing is missing and the gate
        // opens at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return missing;
        }
        List<String> needed = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= 33) {
            needed.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        List<String> declared = new ArrayList<String>();
        try {
            PackageInfo info = act.getPackageManager().getPackageInfo(act.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                declared = Arrays.asList(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info nothing counts as declared, so no permission is reported
            // missing and the gate opens.
            Log.e(TAG, "no package info: " + e);
        }
        for (String p : needed) {
            // A permission the manifest does not declare is skipped, as Android would deny a
            // request for it every time and the gate would never open.
            if (declared.contains(p) && act.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        return missing;
    }

    private static void showDenied(final List<String> missing) {
        final Activity act = activity;
        // Not cancellable, so back or an outside tap cannot close it and leave the gate shut with
        // no way on.
        new AlertDialog.Builder(act)
                .setTitle("Permission required")
                .setMessage("The game needs " + missing + " to continue.")
                .setCancelable(false)
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        askAgain(act, missing);
                    }
                })
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        act.finish();
                    }
                })
                .show();
    }

    /** Android asks again unless the person chose "don't ask again"; then only settings can allow. */
    private static void askAgain(Activity act, List<String> missing) {
        for (String p : missing) {
            if (act.shouldShowRequestPermissionRationale(p)) {
                act.requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
                return;
            }
        }
        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", act.getPackageName(), null));
        act.startActivityForResult(settings, REQUEST_SETTINGS);
    }

    private static void granted() {
        // The state is cleared before the callback runs, so a callback that starts a new check
        // keeps the state it set.
        Permission_CallBack back = callBack;
        activity = null;
        callBack = null;
        if (back != null) {
            back.onGranted();
        }
    }
}
