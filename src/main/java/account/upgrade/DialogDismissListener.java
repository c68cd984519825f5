/*
 * Dialog button handler that closes the confirm dialog and then moves to the phone login page, but
 * only if a login type is stored.
 */
package account.upgrade;

import android.view.View;

import com.baidu.platformsdk.widget.ConfirmDialog;

public class DialogDismissListener implements View.OnClickListener {
    public final AutoLoginController controller;
    public final ConfirmDialog dialog;

    public DialogDismissListener(AutoLoginController autoLoginController, ConfirmDialog confirmDialog) {
        this.controller = autoLoginController;
        this.dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        this.controller.loginWithSavedAccount();
    }
}
