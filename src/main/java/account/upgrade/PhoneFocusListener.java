/*
 * Shows or hides the phone field's clear icon whenever that field gains or loses focus.
 */
package account.upgrade;

import android.view.View;

/**
 * The clear icon of the phone field shows only while the field has focus and text.
 */
public class PhoneFocusListener implements View.OnFocusChangeListener {

    public final PhoneBindPanel panel;

    public PhoneFocusListener(PhoneBindPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The length is untrimmed, so a field holding only spaces still shows the icon.
        // PhoneTextWatcher applies the same rule after edits.
        boolean show = hasFocus && panel.phoneInput.getText().length() > 0;
        panel.clearButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
