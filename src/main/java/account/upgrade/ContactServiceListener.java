/*
 * Dialog button handler that closes the confirm dialog and opens a support page in whichever app
 * handles VIEW intents. It then leaves the auto-login page for the phone login page.
 */
package account.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.platformsdk.widget.ConfirmDialog;

public class ContactServiceListener implements View.OnClickListener {
    public final Context context;
    public final AutoLoginController controller;
    public final ConfirmDialog dialog;

    public ContactServiceListener(AutoLoginController autoLoginController, ConfirmDialog confirmDialog, Context context) {
        this.controller = autoLoginController;
        this.dialog = confirmDialog;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse("https://support.example/contact"));
        // startActivity throws ActivityNotFoundException when no app can handle the intent, and
        // the page switch below is then skipped.
        this.context.startActivity(intent);
        this.controller.loginWithSavedAccount();
        this.dialog.dismiss();
    }
}
