package account.upgrade;

import android.view.KeyEvent;
import android.widget.TextView;

public class EditorActionHandler implements TextView.OnEditorActionListener {

    public final PhoneBindPanel panel;

    public EditorActionHandler(PhoneBindPanel phoneBindPanel) {
        this.panel = phoneBindPanel;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        this.panel.page.host.hideKeyboard();
        return true;
    }
}
