/*
 * Drives StarSDK.Exit through the SDK's exit dialog on Robolectric with a GameRun, and checks
 * which buttons send the game its exit message. exitDialog calls Exit and waits until the newest
 * dialog is showing and holds the bd_tv_exit view, so it picks up this dialog and not another.
 * Whether the close button shows depends on whether a guest is logged in.
 */
package com.xl.lrbattle.tellevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.tellevan.GameRun;
import com.xl.lrbattle.StarSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The game's Exit → the SDK's exit dialog → cancel, or exit → the game's exit message. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    /**
     * The exact message the game gets on exit. Only the exit button may produce it; cancel and
     * close must not.
     */
    private static final String EXIT = "Observer.StarSDKExitCallBack {\"code\":\"0\"}";
    private final GameRun run = new GameRun();

    @After
    public void stop() {
        run.stop();
    }

    private Dialog exitDialog() throws Exception {
        StarSDK.getInstance().Exit();
        run.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(run.id("bd_tv_exit")) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void cancelDismissesAndExitTellsTheGame() throws Exception {
        run.start();
        Dialog dialog = exitDialog();
        // Not logged in: no close button.
        assertEquals(View.GONE, dialog.findViewById(run.id("bd_iv_back_close")).getVisibility());
        dialog.findViewById(run.id("bd_tv_cancel")).performClick();
        // Pumping runs the dismissal the click posted before the test checks the dialog.
        run.pump();
        assertFalse(dialog.isShowing());
        assertFalse(run.messages().contains(EXIT));

        // Each Exit call shows a new dialog, so the exit button is tested on a fresh one.
        dialog = exitDialog();
        dialog.findViewById(run.id("bd_tv_exit")).performClick();
        run.pump();
        assertFalse(dialog.isShowing());
        assertTrue(run.messages().contains(EXIT));
    }

    @Test
    public void closeIsOfferedWhenLoggedInAndOnlyDismisses() throws Exception {
        run.start();
        run.loginGuest();
        Dialog dialog = exitDialog();
        View close = dialog.findViewById(run.id("bd_iv_back_close"));
        assertEquals(View.VISIBLE, close.getVisibility());
        // Close only dismisses the dialog, like cancel, and sends no exit message.
        close.performClick();
        run.pump();
        assertFalse(dialog.isShowing());
        assertFalse(run.messages().contains(EXIT));
    }
}
