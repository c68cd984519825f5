/*
 * Empties the bind panel's phone field when its clear icon is tapped and hides the icon. The panel
 * is shared with the other field listeners, which read the same views.
 */
package account.upgrade;

import android.view.View;

/**
 * Clear icon of the phone field: empties the field and hides itself.
 */
public class ClearTextClickListener implements View.OnClickListener {

    public final PhoneBindPanel panel;

    public ClearTextClickListener(PhoneBindPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.phoneInput.setText("");
        panel.clearButton.setVisibility(View.GONE);
    }
}
