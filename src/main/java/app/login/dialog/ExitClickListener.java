/*
 * Click listener for an exit button: it dismisses the dialog, reports the exit to the game through
 * the OnGameExitListener held by the ExitCallback, then tears down the SDK with BDGameSDK.destroy.
 */
package app.login.dialog;

import android.app.Dialog;
import android.view.View;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.OnGameExitListener;

import sdk.game.core.ExitCallback;

public class ExitClickListener implements View.OnClickListener{

    public final Dialog dialog;
    public final ExitCallback exitCallback;

    public ExitClickListener(LoginAdDialog loginAdDialog,Dialog dialog,ExitCallback exitCallback) {
        this.dialog=dialog;
        this.exitCallback=exitCallback;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        // The game is notified before destroy runs; a null exitListener skips only that step, but
        // exitCallback itself must not be null.
        OnGameExitListener exitListener = exitCallback.exitListener;
        if (exitListener!=null){
            exitListener.onGameExit();
        }
        BDGameSDK.destroy();
    }
}
