// Stand-in for Google Play services (com.google.android.gms:play-services-base), whose AAR needs
// resources this build does not merge. Play services count as present when the sign-in stand-in
// (signin.SignInActivity) is declared in the app's manifest.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(context,
                    "signin.SignInActivity"), 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /** A missing Play services cannot be installed from here. */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * Ignores requestCode and offers only OK, where the real dialog can start installing or
     * updating Play services.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (" + errorCode + ")")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
