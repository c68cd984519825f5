/*
 * Hides the soft keyboard through the page host when the keyboard action key is pressed on the
 * bind panel's code field.
 */
package account.upgrade;

import android.view.KeyEvent;
import android.widget.TextView;

public class CodeEditorActionListener implements TextView.OnEditorActionListener {

    public final PhoneBindPanel panel;

    public CodeEditorActionListener(PhoneBindPanel phoneBindPanel) {
        this.panel = phoneBindPanel;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        this.panel.page.host.hideKeyboard();
        // Returning true marks the action as consumed, so the editor's default action does not
        // run.
        return true;
    }
}
