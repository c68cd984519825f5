/*
 * Moves focus from the bind panel's phone field to its code field on the keyboard action, whatever
 * the phone field holds.
 */
package account.upgrade;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Keyboard action on the phone field: go on to the code field.
 */
public class PhoneNextActionListener implements TextView.OnEditorActionListener {

    public final PhoneBindPanel panel;

    public PhoneNextActionListener(PhoneBindPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        panel.codeInput.requestFocus();
        // Returning true consumes the action, so the keyboard's default handling does not also
        // run.
        return true;
    }
}
