/*
 * Dialog themed with bd_ad_dialog_style, which SdkHelper resolves by name. It does not close on
 * outside touches, and its setContentView just defers to Dialog.
 */
package ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import app.res.SdkHelper;

public class StyledDialog extends Dialog {
    public StyledDialog(Context context) {
        super(context, SdkHelper.getStyleIdentifier(context, "bd_ad_dialog_style"));
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }
}
