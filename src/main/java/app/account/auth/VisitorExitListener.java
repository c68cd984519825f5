/*
 * Dismiss listener for a visitor-bind dialog: every dismissal, whether by button, cancel or code,
 * calls pageEnd on the activity with the saved context.
 */
package app.account.auth;

import android.content.Context;
import android.content.DialogInterface;

import com.baidu.platformsdk.VisitorBindActivity;

public class VisitorExitListener implements DialogInterface.OnDismissListener {
    public final VisitorBindActivity activity;
    public final Context context;

    public VisitorExitListener(VisitorBindActivity visitorBindActivity, Context context) {
        this.activity = visitorBindActivity;
        this.context = context;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.activity.pageEnd(this.context);
    }
}
