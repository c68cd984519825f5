/*
 * Dismiss button of the visitor-bind confirm dialog. It closes the dialog first. It resumes the
 * upgrade flow only when VisitorBindActivity.isGuestForbid is non-empty; if that is null or empty,
 * the click only closes the dialog.
 */
package app.account.auth;

import android.text.TextUtils;
import android.view.View;

import com.baidu.platformsdk.VisitorBindActivity;
import com.baidu.platformsdk.widget.ConfirmDialog;

public class VisitorDismissClickListener implements View.OnClickListener {
    public final ConfirmDialog dialog;
    public final VisitorBindActivity activity;

    public VisitorDismissClickListener(VisitorBindActivity visitorBindActivity, ConfirmDialog confirmDialog) {
        this.activity = visitorBindActivity;
        this.dialog = confirmDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        if (!TextUtils.isEmpty(VisitorBindActivity.isGuestForbid)) {
            this.activity.resumeUpgrade();
        }
    }
}
