/*
 * Handles the cancel button of the give-up confirmation dialog opened from the account-exists
 * dialog: it dismisses that dialog and shows a long toast with the give-up notice string, leaving
 * the upgrade page as it was.
 */
package account.upgrade;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.baidu.platformsdk.widget.ConfirmDialog;

import app.res.SdkHelper;

public class GiveUpToastListener implements View.OnClickListener {

    public final ConfirmDialog dialog;
    public final Context context;

    public GiveUpToastListener(AccountUpgradePage page, ConfirmDialog dialog, Context context) {
        super();

        this.dialog = dialog;
        this.context = context;
    }

    public void onClick(View v) {
        dialog.dismiss();
        Toast.makeText(context, SdkHelper.resolveResourceId(context, "bdp_account_giveup_ensure_toast", "string"), Toast.LENGTH_LONG).show();
    }
}
