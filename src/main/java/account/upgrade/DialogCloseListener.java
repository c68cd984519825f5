package account.upgrade;

import android.view.View;

/**
 * Closes the whole host. It is installed only when showIsGuestforbidNote returns false.
 */
public class DialogCloseListener implements View.OnClickListener {
    public final PhoneBindPanel controller;

    public DialogCloseListener(PhoneBindPanel controller) {
        super();
        this.controller = controller;
    }

    public void onClick(View v) {
        this.controller.page.host.destroy();
    }
}
