/*
 * Focus listener for PhoneBindPanel that ignores the panel it receives and does nothing when focus
 * changes.
 */
package account.upgrade;

import android.view.View;

public class EmptyFocusListener implements View.OnFocusChangeListener {
    public EmptyFocusListener(PhoneBindPanel phoneBindPanel) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
}
