/*
 * Chooses what the keyboard action does on the bind panel's phone field, based on the field's
 * trimmed text.
 */
package account.upgrade;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Keyboard action on the phone field, set after PhoneNextActionListener and so replacing it: with a
 * number entered it goes on to the code field, otherwise it only hides the keyboard.
 */
public class PhoneEditorActionListener implements TextView.OnEditorActionListener {

    public final PhoneBindPanel panel;

    public PhoneEditorActionListener(PhoneBindPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The text is trimmed, so "  " only hides the keyboard, while "138" moves focus to the
        // code field.
        if (panel.phoneInput.getText().toString().trim().length() > 0) {
            panel.codeInput.requestFocus();
        } else {
            panel.page.host.hideKeyboard();
        }
        // Returns true in both branches, so the default editor action never runs.
        return true;
    }
}
