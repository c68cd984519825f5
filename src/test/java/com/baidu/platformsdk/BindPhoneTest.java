/*
 * Robolectric tests drive the bind-phone flow from end to end. The game's bindPhone request opens
 * BindPhoneActivity, and the test types a number. It then reads the SMS code from the server log
 * through Accounts.smsCode and submits it on the code page of the same activity. Every test shares
 * one GameRun, which holds the app, the server side, the screen stack and the game messages; start
 * must come first, and stop runs after each test. A bind counts as done only when three things
 * hold: the server account's hasPhone flag is set, the SDK's hasBindPhone data reads "1", and the
 * bind callback reaches the game, which happens only after the success page is confirmed.
 */
package com.baidu.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.platformsdk.widget.LoadingDialog;
import com.tellevan.Accounts;
import com.tellevan.GameRun;
import com.xl.lrbattle.StarSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import account.upgrade.LoginSessionManager;
import app.ui.base.PageController;
import app.ui.base.PageStack;
import app.util.PrefsHelper;
import server.PlatformServer;

/**
 * The game opens the bind-phone screens for a player without a
 * phone; the SMS code (66) and the bind (73) mark the account's phone at the server.
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {
    /**
     * JUnit builds a new test object for each test method, so each test gets its own GameRun.
     */
    private final GameRun run = new GameRun();

    @After
    public void stop() {
        // Runs after every test, failed ones too, so the run that start began is always ended.
        run.stop();
    }

    private String hasBindPhone() {
        // The default is empty, so an absent value matches neither "0" nor "1" and fails either
        // assertion.
        return StarSDK.getInstance().GetSDKData("hasBindPhone", "");
    }

    /** The game asks to bind; the phone page (bind mode) sends the code and opens the code page. */
    private Activity codePageFor(String number) throws Exception {
        // The empty JSON object asks for a bind with no options; the activity that answers must be
        // BindPhoneActivity.
        StarSDK.getInstance().ExcuteOther("bindPhone", "{}");
        run.await(() -> run.top() instanceof BindPhoneActivity);
        Activity screen = run.top();
        ((EditText) screen.findViewById(run.id("login_et_phone"))).setText(number);
        screen.findViewById(run.id("login_btn_next")).performClick();
        // The code page takes the phone page's place inside the same activity, so screen stays the
        // right reference and the wait is for btn_submit to exist rather than for a new activity.
        run.await(() -> screen.findViewById(run.id("btn_submit")) != null);
        // The submit label bdp_connect_upper shows the page runs in bind mode and not as a login.
        assertEquals(run.string("bdp_connect_upper"), ((TextView) screen.findViewById(run.id("btn_submit"))).getText().toString());
        return screen;
    }

    private void submitCode(Activity screen, String code) {
        ((EditText) screen.findViewById(run.id("et_code"))).setText(code);
        // Sends without waiting; each caller awaits its own outcome, such as a toast or the
        // success page.
        screen.findViewById(run.id("btn_submit")).performClick();
    }

    /** One process per test: the prefs of an earlier test's app go. */
    @Before
    public void freshPrefs() {
        PrefsHelper.instance = null;
    }

    @Test
    public void bindingEndsOnTheSuccessPageAndTellsTheGame() throws Exception {
        run.start();
        Accounts.signIn(run, "facebook", "fb-bind");
        // A third-party account that has just signed in starts without a phone.
        assertEquals("0", hasBindPhone());

        Activity screen = codePageFor("5550123");
        // The page was given the local number, but the server logs it with the +1 country code, so
        // the lookup uses +15550123.
        String code = Accounts.smsCode(run, "+15550123");
        // If no code was sent, the failure message is the whole server log.
        assertNotNull(run.serverSide.toString(), code);
        submitCode(screen, code);
        // tv_phone exists only on the success page, so it marks that the bind went through.
        run.await(() -> screen.findViewById(run.id("tv_phone")) != null);

        // The success page shows the country code and the number with a space between them.
        assertEquals("+1 5550123", ((TextView) screen.findViewById(run.id("tv_phone"))).getText().toString());
        assertTrue(run.account().hasPhone);
        assertEquals("1", hasBindPhone());
        // The game must not hear of the bind yet, because the callback waits for the success
        // page's confirm button.
        assertFalse(run.messages().toString(), run.messages().contains("Observer.StarSDKBindPhoneCallBack {}"));

        screen.findViewById(run.id("btn_confirm")).performClick();
        run.await(() -> run.messages().contains("Observer.StarSDKBindPhoneCallBack {}"));
        // After confirm the bind screen is gone and only the game's own activity is left.
        assertEquals(1, run.stack.size());
    }

    @Test
    public void wrongCodeClearsTheCodeAndAnotherAccountsPhoneIsRefused() throws Exception {
        run.start();
        // The phone +15550124 is already the login of another account.
        final int[] sent = {Integer.MIN_VALUE};
        // The phone is first registered as a tel login of another account: a code is sent, and
        // that code is used to log in.
        app.net.request.TaskLauncher.requestSmsCode(run.app, "+1", "5550124", null, (c, m, d) -> sent[0] = c);
        run.await(() -> sent[0] == 0);
        final int[] owner = {Integer.MIN_VALUE};
        app.net.request.TaskLauncher.thirdPartyLogin(run.app, "tel",
                "{\"mobileNo\":\"5550124\",\"cc\":\"+1\",\"code\":\"" + Accounts.smsCode(run, "+15550124") + "\"}", 0,
                (c, m, d) -> owner[0] = c);
        run.await(() -> owner[0] == 0);
        // Only now does the account that will try to bind that same phone sign in.
        Accounts.signIn(run, "google", "g-bind");

        Activity screen = codePageFor("5550124");
        String code = Accounts.smsCode(run, "+15550124");
        // The wrong code always differs from the real one; for example, if the server sent 000000,
        // then 111111 is submitted.
        String wrong = code.equals("000000") ? "111111" : "000000";
        submitCode(screen, wrong);
        run.await(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        // readCode joins the six cells, so an empty string means every cell was cleared after the
        // rejection.
        assertEquals("", readCode(screen));

        submitCode(screen, code);
        run.await(() -> "This phone number already has an account".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the code page stays up with its submit button, so the person can try
        // again.
        assertEquals(View.VISIBLE, screen.findViewById(run.id("btn_submit")).getVisibility());
        // Neither the server account nor the SDK flag changed after either failure.
        assertFalse(run.account().hasPhone);
        assertEquals("0", hasBindPhone());

        // A page pushed over the code page, then back: the code page is shown again.
        PageStack stack = ((BindPhoneActivity) screen).pageStack;
        // A plain empty page is pushed with no argument, only to cover the code page.
        stack.push(new PageController(stack) {
            @Override
            public View createView(Activity activity) {
                return new View(activity);
            }
        }, null);
        // Back pops the pushed page off the activity's PageStack, and the code page under it must
        // become visible again.
        screen.onBackPressed();
        assertEquals(View.VISIBLE, screen.findViewById(run.id("btn_submit")).getVisibility());
    }

    @Test
    public void aCodeSentAfterTheLoginIsGoneSaysSoAndFreesThePage() throws Exception {
        run.start();
        Accounts.signIn(run, "facebook", "fb-gone");
        Activity screen = codePageFor("5550125");
        String code = Accounts.smsCode(run, "+15550125");
        PlatformServer.Account account = run.account();
        // Clearing the password of the logged-in user in memory makes the bind request that
        // follows come back with the invalid-passport toast.
        LoginSessionManager.InstanceHolder.instance.loginUser.password = null;
        submitCode(screen, code);
        run.await(() -> run.string("bdp_passport_invalid_passport").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(account.hasPhone);
        // The loading dialog from the request must not still be showing after the failure.
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    private String readCode(Activity screen) {
        StringBuilder code = new StringBuilder();
        // The cells are listed in reading order, so the appended text is the code as typed, from
        // left to right.
        for (String cell : new String[]{"tv_code_one", "tv_code_two", "tv_code_three", "tv_code_four", "tv_code_five", "tv_code_six"}) {
            code.append(((TextView) screen.findViewById(run.id(cell))).getText());
        }
        return code.toString();
    }
}
