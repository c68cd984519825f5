package account.upgrade;

import android.view.KeyEvent;
import android.widget.TextView;

public class EditorActionHandler implements TextView.OnEditorActionListener {

    public final PhoneBindPanel host;

    public EditorActionHandler(PhoneBindPanel phoneBindPanel) {
        this.host = phoneBindPanel;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        this.host.page.host.hideKeyboard();
        return true;
    }
}
