/*
 * Updates the login button's activated look after each edit of the code field, reading both fields
 * of the shared panel.
 */
package account.upgrade;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Code field of the bind panel: the login button looks active once both fields are filled. It
 * stays clickable, so BindLoginClickListener can still name a missing field.
 */
public class CodeTextWatcher implements TextWatcher {

    public final PhoneBindPanel panel;

    public CodeTextWatcher(PhoneBindPanel panel) {
        this.panel = panel;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: typing "1" while the phone field is empty leaves the button inactive. Lengths
        // here are untrimmed, so spaces count as text, unlike the trimmed check in
        // BindLoginClickListener.
        panel.loginButton.setActivated(s.length() > 0 && panel.phoneInput.getText().length() > 0);
    }
}
