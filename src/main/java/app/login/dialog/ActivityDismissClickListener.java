/*
 * Click listener that dismisses the Dialog passed to its constructor whenever the bound view is
 * tapped; it also keeps the Activity it was created with.
 */
package app.login.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import app.util.Config;

public class ActivityDismissClickListener implements View.OnClickListener{

    public final Activity activity;
    public final Dialog dialog;

    public ActivityDismissClickListener(LoginAdDialog loginAdDialog,Dialog dialog,Activity activity) {
        this.dialog=dialog;
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if(!Config.debugEnabled){
        }
    }
}
