/*
 * Dismiss listener that calls start on a FloatWindowManager.Listener once its dialog closes, doing
 * nothing when that listener is null; unlike ClearAnnoDismissListener it leaves stored preferences
 * untouched.
 */
package app.login.dialog;

import android.content.DialogInterface;

import app.floatwindow.FloatWindowManager;

public class DismissCallbackListener implements DialogInterface.OnDismissListener{
    public final FloatWindowManager.Listener callback;

    public DismissCallbackListener(LoginAdDialog loginAdDialog,FloatWindowManager.Listener callback) {
        this.callback=callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(callback != null){
            callback.start();
        }
    }
}
