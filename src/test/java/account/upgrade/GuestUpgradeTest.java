/*
 * Drives a guest-to-phone upgrade end to end through the GameRun harness, which starts the game,
 * logs in a guest and keeps server-side account records that the assertions read directly. Every
 * scenario must begin with upgradePage, because it resets the shared prefs instance, starts the
 * run and opens the page. sendCode and upgrade then fill the phone and code fields and tap their
 * buttons, and shown() lets each wait match whichever dialog is on top. The result field is
 * written only by the callback handed to startUpgrade, so it stays null until the page finishes;
 * stop tears the run down after each test.
 */
package account.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.VisitorBindActivity;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.platformsdk.widget.GuestUpgradeFailedDialog;
import com.baidu.platformsdk.widget.GuestUpgradeGuideDialog;
import com.baidu.platformsdk.widget.GuestUpgradeSuccessDialog;
import com.tellevan.Accounts;
import com.tellevan.GameRun;
import com.xl.lrbattle.StarSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.account.auth.SdkEntry;
import app.account.login.SmsLoginRequest;
import app.net.request.RequestHandler;
import app.net.request.RetryTaskRunner;
import app.net.request.TaskLauncher;
import app.util.PrefsHelper;
import server.PlatformServer;

/**
 * A guest upgrades to a phone account on the upgrade page (SMS code 66 with option "4",
 * SMS login 71 with the guest's token); a phone that is already another account's offers to log
 * in to that account instead.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestUpgradeTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets its own harness and a
     * fresh null result.
     */
    private final GameRun run = new GameRun();
    /** What the upgrade reported to its starter (AssistActivity's callback). */
    private Integer result;

    /**
     * Runs even when a test fails, so a started run does not carry over into the next test.
     */
    @After
    public void stop() {
        run.stop();
    }

    /** The guest is logged in and the upgrade page is open (as the user centre's guestToFullMember opens it). */
    private Activity upgradePage() throws Exception {
        // One process per test: the prefs of an earlier test's app go.
        PrefsHelper.instance = null;
        run.start();
        run.loginGuest();
        // startUpgrade must accept the request (return true). The lambda keeps only the result
        // code and ignores msg and data.
        assertTrue(SdkEntry.Holder.instance.startUpgrade(run.game, (code, msg, data) -> result = code, 1));
        // Both conditions are needed: the activity can be on top before its phone field can be
        // found, and every later step looks that field up by id.
        run.await(() -> run.top() instanceof VisitorBindActivity
                && run.top().findViewById(run.id("login_by_phone_num")) != null);
        return run.top();
    }

    /** Types the number and taps "get code": the server sends the code. */
    private String sendCode(Activity page, String number) throws Exception {
        ((EditText) page.findViewById(run.id("login_by_phone_num"))).setText(number);
        page.findViewById(run.id("login__verification_num_get")).performClick();
        // Two waits: first until the server holds a code for this number, then until the page
        // disables verification_num, so the code returned is the one this tap asked for.
        run.await(() -> Accounts.smsCode(run, number) != null);
        run.await(() -> !page.findViewById(run.id("verification_num")).isEnabled());
        return Accounts.smsCode(run, number);
    }

    private void upgrade(Activity page, String code) {
        ((EditText) page.findViewById(run.id("login_verification_num"))).setText(code);
        page.findViewById(run.id("btn_login_by_phone_num")).performClick();
    }

    /**
     * Returns the latest dialog only while it is showing. A dismissed dialog reads as null, so
     * instanceof waits keep polling instead of matching a stale one.
     */
    private static Dialog shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    @Test
    public void theGuestBecomesThePhonesAccountAndKeepsItsUid() throws Exception {
        Activity page = upgradePage();
        // The uid and the game-side login uid are captured before the upgrade, so the test can
        // show that the same account was converted rather than a new one created.
        PlatformServer.Account guest = run.account();
        String uid = guest.uid();
        String gameUid = BDGameSDK.getLoginUid();
        assertTrue(guest.guest);

        upgrade(page, sendCode(page, "13812345678"));
        run.await(() -> shown() instanceof GuestUpgradeSuccessDialog);

        // The server's account object is changed in place, so this same reference now has a phone
        // identity and an unchanged uid; the session user and the hasBindPhone SDK value must
        // follow it.
        assertFalse(guest.guest);
        assertTrue(guest.hasPhone);
        assertEquals("tel:13812345678", guest.identity);
        assertEquals(uid, guest.uid());
        assertEquals(gameUid, BDGameSDK.getLoginUid());
        assertFalse(LoginSessionManager.InstanceHolder.instance.loginUser.guest);
        assertEquals("1", StarSDK.getInstance().GetSDKData("hasBindPhone", ""));

        // Only OK on the success dialog ends the page. The callback then gets 0, and the upgrade
        // activity must be gone.
        shown().findViewById(run.id("btn_ok")).performClick();
        run.await(() -> result != null);
        assertEquals(0, (int) result);
        assertFalse(run.activities().contains("VisitorBindActivity"));
    }

    @Test
    public void aWrongCodeIsClearedAndAnotherAccountsPhoneOffersItsLogin() throws Exception {
        Activity page = upgradePage();
        PlatformServer.Account guest = run.account();
        // 13812345670 already logged in once (SMS login without a guest) on another device.
        final int[] sent = {Integer.MIN_VALUE};
        TaskLauncher.requestSmsCode(run.app, null, "13812345670", null, (c, m, d) -> sent[0] = c);
        run.await(() -> sent[0] == 0);
        SmsLoginRequest other = SmsLoginRequest.create(run.app, "13812345670", Accounts.smsCode(run, "13812345670"), null);
        other.persistUser = false;
        final int[] owner = {Integer.MIN_VALUE};
        new RetryTaskRunner(run.app, new RequestHandler<>(run.app, other, (c, m, d) -> owner[0] = c)).execute();
        run.await(() -> owner[0] == 0);

        String code = sendCode(page, "13812345670");
        // Picks a code sure to differ from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        upgrade(page, code.equals("000000") ? "111111" : "000000");
        run.await(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code must toast and also empty the code field, while the real code stays usable
        // for the next attempts.
        assertEquals("", ((EditText) page.findViewById(run.id("login_verification_num"))).getText().toString());

        upgrade(page, code);
        // The right code for a phone that already has an account fails the upgrade with
        // GuestUpgradeFailedDialog, and the server still lists the guest as a guest.
        run.await(() -> shown() instanceof GuestUpgradeFailedDialog);
        assertTrue(guest.guest);

        // Log in to that account? "Stay a guest": a toast, the page stays.
        shown().findViewById(run.id("btn_account_login")).performClick();
        run.await(() -> shown() instanceof ConfirmDialog);
        // The expected text is the string resource with its %s slot emptied, so the dialog must
        // format it with an empty value.
        assertEquals(run.string("bdp_account_giveup_ensure").replace("%s", ""),
                ((TextView) shown().findViewById(run.id("txtContent"))).getText().toString());
        // btnB keeps the guest: only a toast appears, the page stays open and result stays null
        // because the page has not finished.
        shown().findViewById(run.id("btnB")).performClick();
        run.await(() -> run.string("bdp_account_giveup_ensure_toast").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(run.activities().contains("VisitorBindActivity"));
        assertEquals(null, result);

        // Again, and this time log in: the page ends with 0 and the starter goes to the login.
        upgrade(page, code);
        // The same code is accepted again after the earlier failed attempt and gives the same
        // failure dialog.
        run.await(() -> shown() instanceof GuestUpgradeFailedDialog);
        shown().findViewById(run.id("btn_account_login")).performClick();
        run.await(() -> shown() instanceof ConfirmDialog);
        // btnA accepts the login: the page finishes with 0, the guest's server record has an
        // access token and the upgrade activity is gone.
        shown().findViewById(run.id("btnA")).performClick();
        run.await(() -> result != null);
        assertEquals(0, (int) result);
        assertNotNull(guest.accessToken);
        assertFalse(run.activities().contains("VisitorBindActivity"));
    }

    @Test
    public void theDialogsHideTheButtonTheCallerAsksToHide() {
        // A bare Activity is enough here, since the dialogs need only a context. Passing false
        // with a null listener must leave their optional buttons GONE.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GuestUpgradeFailedDialog failed = new GuestUpgradeFailedDialog(activity).setAccountChangeListener(false, null);
        failed.show();
        assertEquals(View.GONE, failed.findViewById(run.id("btn_change_account")).getVisibility());
        GuestUpgradeGuideDialog guide = new GuestUpgradeGuideDialog(activity).setUpgradeListener(false, null);
        guide.show();
        assertEquals(View.GONE, guide.findViewById(run.id("btnUpgrade")).getVisibility());
    }
}
