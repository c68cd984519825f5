/*
 * Click listener that dismisses a SingleButtonDialog and then, if a ClickCallback was supplied,
 * runs it, so the callback runs only after dismiss has been called.
 */
package app.account.widget;

import app.ui.dialog.SingleButtonDialog;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {

    public final SingleButtonDialog dialog;
    public final ClickCallback callback;

    public DismissClickListener(final SingleButtonDialog dialog, final ClickCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(final View view) {
        dialog.dismiss();
        if (callback != null) {
            callback.onConfirmed();
        }
    }
}
