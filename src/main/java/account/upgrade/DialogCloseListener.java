/*
 * Click handler for the bind panel's close view that destroys the panel page's host, leaving the
 * upgrade flow.
 */
package account.upgrade;

import android.view.View;

public class DialogCloseListener implements View.OnClickListener {
    public final PhoneBindPanel panel;

    public DialogCloseListener(PhoneBindPanel panel) {
        super();
        this.panel = panel;
    }

    public void onClick(View v) {
        this.panel.page.host.destroy();
    }
}
