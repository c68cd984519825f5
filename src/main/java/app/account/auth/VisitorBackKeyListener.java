/*
 * Key listener for the visitor-bind screen's dialog that consumes back-key events with repeat
 * count 0, so back cannot close it. Other keys fall through. The activity argument is unused.
 */
package app.account.auth;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.baidu.platformsdk.VisitorBindActivity;

public class VisitorBackKeyListener implements DialogInterface.OnKeyListener {
    public VisitorBackKeyListener(VisitorBindActivity visitorBindActivity) {
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return false;
    }
}
