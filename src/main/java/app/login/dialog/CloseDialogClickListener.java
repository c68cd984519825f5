/*
 * Click listener that dismisses the Dialog given to its constructor; the LoginAdDialog argument is
 * not kept.
 */
package app.login.dialog;

import android.app.Dialog;
import android.view.View;

public class CloseDialogClickListener implements View.OnClickListener{
    public final Dialog dialog;

    public CloseDialogClickListener(LoginAdDialog loginAdDialog,Dialog dialog) {
        this.dialog=dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
