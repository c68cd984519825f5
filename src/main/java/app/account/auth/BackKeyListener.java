/*
 * Dialog key listener that consumes back-key events with repeat count 0, so back cannot close the
 * dialog; other keys and repeated back events fall through.
 */
package app.account.auth;

import android.content.DialogInterface;
import android.view.KeyEvent;

//返回键监听
public class BackKeyListener implements DialogInterface.OnKeyListener {
    public BackKeyListener(PlatformManager platformManager) {
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return false;
    }
}
