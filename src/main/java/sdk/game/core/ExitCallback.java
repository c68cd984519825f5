/*
 * Wraps one OnGameExitListener in a final field so it can be handed along unchanged; the
 * constructor stores whatever it gets, null included.
 */
package sdk.game.core;

import com.baidu.gamesdk.OnGameExitListener;

/**
 * Carries the game's exit listener into the exit dialog (SdkHelper.showExitDialog), whose exit
 * button (ExitClickListener) calls it.
 */
public class ExitCallback {
    public final OnGameExitListener exitListener;

    public ExitCallback(OnGameExitListener exitListener) {
        this.exitListener = exitListener;
    }
}
