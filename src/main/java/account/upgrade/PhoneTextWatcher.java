/*
 * Recomputes the clear icon and the login button state after each edit of the phone field;
 * CodeTextWatcher does the same for the code field.
 */
package account.upgrade;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Phone field of the bind panel: the clear icon shows while the field has text, and the login
 * button looks active once both fields are filled.
 */
public class PhoneTextWatcher implements TextWatcher {

    public final PhoneBindPanel panel;

    public PhoneTextWatcher(PhoneBindPanel panel) {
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
        boolean hasText = s.length() > 0;
        // The icon also requires focus, as in PhoneFocusListener, so text that changes while
        // another field has focus leaves the icon hidden.
        panel.clearButton.setVisibility(hasText && panel.phoneInput.hasFocus() ? View.VISIBLE : View.GONE);
        // Example: phone "1" with an empty code leaves the button inactive. Lengths are untrimmed,
        // unlike the checks in BindLoginClickListener.
        panel.loginButton.setActivated(hasText && panel.codeInput.getText().length() > 0);
    }
}
