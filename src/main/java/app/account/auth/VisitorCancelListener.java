/*
 * Cancel listener for a visitor-bind dialog: cancelling it, by back or by an outside touch where
 * the dialog allows these, ends the activity's page via pageEnd with the saved context.
 */
package app.account.auth;

import android.content.Context;
import android.content.DialogInterface;

import com.baidu.platformsdk.VisitorBindActivity;

public class VisitorCancelListener implements DialogInterface.OnCancelListener {
    public final VisitorBindActivity activity;
    public final Context context;

    public VisitorCancelListener(VisitorBindActivity visitorBindActivity, Context context) {
        this.activity = visitorBindActivity;
        this.context = context;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.pageEnd(this.context);
    }
}
