/*
 * Robolectric tests play the game's full login flow. startGame runs a PlatformServer on a free
 * port with a patched apps file, writes its URL into the BDP_SERVER_URL meta-data, launches
 * MainActivity until UnityPlayerActivity is up, and calls StarSDK Init. Robolectric records
 * started activities but does not run them, so follow builds each one. It keeps three parallel
 * lists, stack, intents and requestCodes, and when an activity finishes it destroys it and hands
 * its result to the one below. await, pass, find, view, type and click all rest on follow.
 * Assertions read the server's log in serverSide, the Unity messages in ShadowLog, and the toasts
 * and dialogs. freshProcess resets static state first, so each test starts as if in a new process.
 */
package com.baidu.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.widget.BdpLoginSpinnerAdapter;
import com.baidu.platformsdk.widget.swipecaptchaview.SwipeCaptchaView;
import com.xl.activity.MainActivity;
import com.xl.activity.UnityPlayerActivity;
import com.xl.lrbattle.StarSDK;
import com.xl.lrbattle.tellevan.LauncherLifeCycle;
import com.xl.lrbattle.tellevan.WelcomeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import account.upgrade.LoginSessionManager;
import app.account.login.SmsLoginRequest;
import app.account.login.ThirdPartyLoginRequest;
import app.account.model.CountryInfo;
import app.common.state.AccountManager;
import app.common.state.AppConfig;
import app.common.state.AppState;
import app.common.state.Pair;
import app.image.loader.ImageLoader;
import app.net.request.CallableRunnable;
import app.net.request.CallableWithCallback;
import app.util.PrefsHelper;
import server.PlatformServer;

/**
 * The game's login through the SDK's login screens against the platform
 * server stand-in, as a person uses them (the activities are followed and results handed back as
 * Android does).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server's PrintStream flushes into this buffer; smsCode, the waits and the failure
     * messages all search its text.
     */
    private final ByteArrayOutputStream serverSide = new ByteArrayOutputStream();
    /**
     * The three lists stay parallel, so index i of each describes the same entry; a null
     * controller is a browser page, with intent kept and request code -2.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private PlatformServer server;

    @Before
    public void freshProcess() {
        // Static fields outlive a single test, so the binding flag, URLs, session, keys, login
        // user, prefs helper and alive flag are reset to their first-run values.
        ReflectionHelpers.setStaticField(LauncherLifeCycle.class, "platformBound", false);
        AppConfig.backCallUrl = null;
        AccountManager.ApiEndpoints.instance.sessionInfo = null;
        AccountManager.ApiEndpoints.instance.rsaHolder = null;
        LoginSessionManager.InstanceHolder.instance.loginUser = null;
        PrefsHelper.instance = null;
        LoginActivity.ressetAliveFlag();
        // The notification permission is granted up front so code that posts notifications runs as
        // if the person allowed it.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void stopServer() {
        // server is null in tests that never call startGame.
        if (server != null) {
            server.stop();
        }
    }

    // ---- the game and the screens ----------------------------------------------------------

    /** Starts the server (apps file with the given "showLoginDefault"), the app and the game's init. */
    private void startGame(String showLoginDefault) throws Exception {
        JSONObject apps = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/platform-apps.json").toPath()),
                StandardCharsets.UTF_8));
        // Only app 10001's guest.show_login_default changes. As the tests use it, "1" shows the
        // login page first and "0" plays as the local guest.
        apps.getJSONObject("10001").getJSONObject("settings").getJSONObject("guest").put("show_login_default", showLoginDefault);
        File file = File.createTempFile("apps", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), apps.toString().getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server take any free port; url() then gives the address the app is
        // pointed at.
        server = new PlatformServer(0, file, new PrintStream(serverSide, true));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("BDP_SERVER_URL", server.url());
        // -1 marks a launch that was not for a result, so follow never hands its result back.
        launch(new Intent(app, MainActivity.class), -1);
        await(() -> top() instanceof UnityPlayerActivity);
        // Unity messages are addressed to this object, which is why every expected message begins
        // with "Observer.".
        StarSDK.ObserverGameObject = "Observer";
        StarSDK.getInstance().Init();
        follow();
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void launch(Intent intent, int requestCode) {
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
        // An implicit intent that no activity of this app can take is dropped without a trace.
        if (intent.getComponent() == null && (ri == null || ri.activityInfo == null)) {
            return;
        }
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : ri.activityInfo.name;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            intents.add(intent);
            requestCodes.add(requestCode);
            // setup takes the activity through create, start and resume until it is visible, as a
            // real launch would.
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main thread, starts the activities asked for, and hands finished ones' results back. */
    private void follow() {
        // The bound of 50 rounds keeps activities that keep launching each other from looping
        // forever; the loop returns early once a round changes nothing.
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // A for-result record supplies the request code; without one the launch is
                // recorded as plain, with -1.
                ShadowActivity.IntentForResult forResult = shadowOf(app).getNextStartedActivityForResult();
                ResolveInfo ri = app.getPackageManager().resolveActivity(next, 0);
                if (next.getComponent() == null && (ri == null || ri.activityInfo == null)) {
                    // Entries go in at index 0 so a browser page sits under every screen and is
                    // never top(), and intents.get(0) is always the latest browser intent.
                    intents.add(0, next); // a browser page: kept for the test to look at
                    requestCodes.add(0, -2);
                    stack.add(0, null);
                    continue;
                }
                launch(next, forResult == null ? -1 : forResult.requestCode);
                changed = true;
            }
            // The scan goes from the top down and stops at index 1, so the bottom activity is
            // never removed and every removed one has an entry below it to take its result.
            for (int i = stack.size() - 1; i >= 1; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c == null || !c.get().isFinishing()) {
                    continue;
                }
                stack.remove(i);
                Intent intent = intents.remove(i);
                int requestCode = requestCodes.remove(i);
                // A finished activity is taken down through pause, stop and destroy, as Android
                // does.
                c.pause().stop().destroy();
                changed = true;
                Activity below = stack.get(i - 1) == null ? null : stack.get(i - 1).get();
                // Only launches made for a result (request code 0 or more) give back a result; -1
                // plain launches and -2 browser entries do not.
                if (below != null && requestCode >= 0) {
                    ShadowActivity shadow = shadowOf(c.get());
                    shadowOf(below).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 tries with a 50 ms sleep each, about 10 s of waiting plus the time follow
        // takes.
        for (int i = 0; i < 200; i++) {
            follow();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        List<String> shown = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) {
            shown.add(c == null ? "browser" : c.get().getClass().getSimpleName());
        }
        // The condition is checked once more so the failure message can show the screen stack, the
        // game messages and the full server log.
        assertTrue("screens " + shown + ", game " + gameMessages() + ", server:\n" + server(), done.getAsBoolean());
    }

    /** Lets time pass on the main thread's clock as well as for the background work. */
    private void pass(long ms) throws InterruptedException {
        // Time moves in 100 ms steps. For example, pass(3500) makes 35 steps that move the main
        // looper's clock 3.5 s, while sleeping only about 0.7 s of real time for background
        // threads.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            follow();
            Thread.sleep(20);
        }
    }

    /** The view id of the showing dialog, else of the top activity; null while neither has it. */
    private View find(String id) {
        // Ids are found by name at run time, because the test refers to views by their resource
        // names.
        int resId = app.getResources().getIdentifier(id, "id", app.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, because it covers the activity and may hold views
        // with the same id.
        if (dialog != null && dialog.isShowing() && dialog.findViewById(resId) != null) {
            return dialog.findViewById(resId);
        }
        return top() == null ? null : top().findViewById(resId);
    }

    /** Waits until find(id) has the view (its page or dialog is up) and returns it. */
    private View view(String id) throws InterruptedException {
        await(() -> find(id) != null);
        return find(id);
    }

    /** True when find(id) has the view and it is visible. */
    private boolean shown(String id) {
        View v = find(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    private void type(String id, String text) throws InterruptedException {
        ((EditText) view(id)).setText(text);
        // follow lets the text watchers' posted work and any activity they start run before the
        // next step.
        follow();
    }

    private void click(String id) throws InterruptedException {
        view(id).performClick();
        follow();
    }

    private String server() {
        return serverSide.toString();
    }

    /** The last code the server sent by SMS to phone. */
    private String smsCode(String phone) {
        // The pattern is quote()d so the plus sign in the number is matched as text; the loop
        // keeps the last match, so a code sent again replaces an earlier one.
        Matcher m = Pattern.compile("sms " + Pattern.quote(phone) + " (\\d{6})").matcher(server());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        assertNotNull("no sms to " + phone, code);
        return code;
    }

    private List<String> gameMessages() {
        List<String> messages = new ArrayList<>();
        // Messages to Unity are read back from the log tag UnitySendMessage, in the order they
        // were sent.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private String lastLoginMessage() {
        String last = null;
        for (String m : gameMessages()) {
            if (m.startsWith("Observer.StarSDKLoginCallBack")) {
                last = m;
            }
        }
        return last;
    }

    /** The game's login, until the login screen shows its first page: the phone page or the saved account's auto-login. */
    private void gameLogin() throws Exception {
        StarSDK.getInstance().Login("");
        // The login screen opens on one of two pages: the phone entry page, or the auto-login body
        // for a saved account.
        await(() -> top() instanceof LoginActivity && (find("login_et_phone") != null || shown("auto_login_body")));
    }

    /** Phone login from the phone page: number, the SMS code the server sent, log in. */
    private void phoneLogin(String phone) throws Exception {
        type("login_et_phone", phone);
        click("login_btn_next");
        // The server logs the number with its +1 prefix and a trailing space, so a shorter number
        // is never taken for a longer one.
        await(() -> server().contains("sms +1" + phone + " "));
        await(() -> find("pc_phone_code") != null);
        type("et_code", smsCode("+1" + phone));
        click("btn_submit");
    }

    // ---- jobs ----------------------------------------------------------------------------

    @Test
    public void aLoginAnswerWithoutLoginType() throws Exception {
        // This is a successful login answer with every field the request reads, except the login
        // type.
        JSONObject answer = new JSONObject().put("Uid", "u1").put("AccountID", "100000001").put("AutoLoginSign", "s1")
                .put("HasPhoneNum", "1").put("AccessToken", "t1").put("IsGuest", "0");
        // No user stored yet (first login): the SMS login completes, with no login type.
        SmsLoginRequest sms = SmsLoginRequest.create(app, "5550123", "123456", null);
        // The parsed user is not saved, so this check leaves no stored user behind for the tests
        // after it.
        sms.persistUser = false;
        Pair<String, Object> result = new Pair<>(null, null);
        // Code 0 is the success path; the parsed LoginUser ends up in result.second.
        assertTrue(sms.handleResponse(AccountManager.ApiEndpoints.instance, 0, result, answer));
        assertEquals(null, ((LoginUser) result.second).thirdPartyType);
        // A third-party login needs the type it logged in with.
        assertFalse(ThirdPartyLoginRequest.create(app, "facebook", "x").handleResponse(
                AccountManager.ApiEndpoints.instance, 0, new Pair<>(null, null), answer));
    }

    @Test
    public void aFailedSavedAccountLookupStillAnswers() {
        final int[] code = {0};
        // The callable throws, and the runnable must still call the callback, with
        // Integer.MIN_VALUE as the code; code starts at 0, so the assertion proves the callback
        // ran.
        new CallableRunnable(new CallableWithCallback<Object>(() -> {
            throw new IllegalStateException("store unreadable");
        }, (c, msg, o) -> code[0] = c)).run();
        assertEquals(Integer.MIN_VALUE, code[0]);
    }

    @Test
    public void phoneLoginThenAutoLoginThenLogout() throws Exception {
        startGame("1");
        gameLogin();

        // An empty number is refused on the page.
        click("login_btn_next");
        assertEquals(app.getString(app.getResources().getIdentifier("bdp_no_phone_num", "string", app.getPackageName())),
                ShadowToast.getTextOfLatestToast());
        // The country picker starts on the +1 area code, which is why the server logs +1 numbers.
        assertTrue(((TextView) view("login_sp_area_code")).getText().toString().contains("+1"));

        // A wrong code: the server says 80001 and the page clears the cells.
        type("login_et_phone", "5550123");
        click("login_btn_next");
        await(() -> server().contains("sms +15550123 "));
        await(() -> find("pc_phone_code") != null);
        String code = smsCode("+15550123");
        // The same choice as for any wrong code: whichever of 000000 and 111111 differs from the
        // real one.
        type("et_code", code.equals("000000") ? "111111" : "000000");
        click("btn_submit");
        await(() -> server().contains("wrong code"));
        // The first cell turns empty once the page clears the rejected code.
        await(() -> find("tv_code_one") != null && ((TextView) find("tv_code_one")).getText().length() == 0);
        assertFalse(((TextView) view("tv_send_code")).isEnabled()); // resend countdown running

        type("et_code", code);
        click("btn_submit");
        await(() -> lastLoginMessage() != null);
        String uid = LoginSessionManager.InstanceHolder.instance.loginUser.name;
        String token = LoginSessionManager.InstanceHolder.instance.getAccessToken();
        // The whole callback is compared: code "0", the session's uid and token, and an empty msg.
        assertEquals("Observer.StarSDKLoginCallBack {\"code\":\"0\",\"uid\":\"" + uid + "\",\"token\":\"" + token + "\",\"msg\":\"\"}",
                lastLoginMessage());
        assertTrue(server().contains("platform login account " + uid + " (tel:+15550123)"));

        // The game logs in again: the saved account logs in by itself after 3 s (act 62).
        gameLogin();
        assertEquals("Phone", ((TextView) view("txt_login_type")).getText().toString());
        // 3.5 s moves the clock past the 3 s delay before the saved account logs in by itself.
        pass(3500);
        await(() -> server().contains("platform auto-login account " + uid + " app"));
        // The auto-login gave a new access token, and the login screen is gone.
        await(() -> !token.equals(LoginSessionManager.InstanceHolder.instance.getAccessToken()) && !(top() instanceof LoginActivity));

        // Logout: the server drops the token (act 9) and the game hears it.
        String live = LoginSessionManager.InstanceHolder.instance.getAccessToken();
        StarSDK.getInstance().Logout();
        await(() -> server().contains("platform logout account " + uid));
        assertTrue(gameMessages().contains("Observer.StarSDKLogoutCallBack {\"code\":\"0\"}"));
        assertEquals(null, LoginSessionManager.InstanceHolder.instance.loginUser);
        // The token that was live before logout must no longer belong to any server account.
        for (PlatformServer.Account account : server.accounts()) {
            assertFalse(live.equals(account.accessToken));
        }
    }

    @Test
    public void changeAccountLeadsToThePhonePageAndBackingOutLogsInAgain() throws Exception {
        startGame("1");
        gameLogin();
        phoneLogin("5550124");
        await(() -> lastLoginMessage() != null);

        gameLogin();
        click("btn_change_account");
        await(() -> find("login_et_phone") != null);
        // Waiting past the 3 s delay shows that choosing another account cancels the auto-login.
        pass(3500);
        assertFalse(server().contains("platform auto-login"));

        // Backing out of the login screen is a cancel (-20): the game's login starts again.
        Activity login = top();
        login.onBackPressed();
        follow();
        // A different LoginActivity instance must come up, because the game's login is started
        // again.
        await(() -> top() instanceof LoginActivity && top() != login);
    }

    @Test
    public void thirdPartyLoginWithTheSliderCaptcha() throws Exception {
        startGame("1");
        gameLogin();
        await(() -> shown("iv_third_party_one"));
        assertEquals(View.VISIBLE, view("iv_third_party_three").getVisibility());

        // Facebook: the sign-in screen, where the person types the account. The image loader is paused meanwhile.
        AtomicBoolean paused = ImageLoader.getInstance().paused;
        // While paused, the image loader holds its loads; this lets the captcha picture be checked
        // before and after it is released.
        paused.set(true);
        click("iv_third_party_one");
        await(() -> top() instanceof signin.SignInActivity);
        ((EditText) top().findViewById(android.R.id.edit)).setText("risky.player");
        top().findViewById(android.R.id.button1).performClick();
        follow();

        // The server holds this account as risky: the slider captcha with its own picture.
        await(() -> server().contains("risk check"));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(app.getResources().getIdentifier("dragBar", "id", app.getPackageName())) != null);
        Dialog captcha = ShadowDialog.getLatestDialog();
        SwipeCaptchaView picture = (SwipeCaptchaView) view("swipeCaptchaView");
        pass(500);
        // The loader waits on this same object, so it is released under its monitor and woken with
        // notifyAll.
        synchronized (paused) { // the loader resumes: its waiting load goes on
            paused.set(false);
            paused.notifyAll();
        }
        // Both the picture and its cut-out path must be ready before the drag can be aimed.
        await(() -> picture.getDrawable() != null && ReflectionHelpers.getField(picture, "captchaPath") != null);

        // The person drags the piece onto the hole: start, moves, release.
        RectF hole = ReflectionHelpers.getField(picture, "pieceBounds");
        SeekBar bar = (SeekBar) view("dragBar");
        SeekBar.OnSeekBarChangeListener l = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
        l.onStartTrackingTouch(bar);
        for (int i = 1; i <= 10; i++) {
            // fromUser true lets the listener see the moves as the person's own. The cast applies
            // to hole.left before the integer division; for example, with left at 200.7 the steps
            // are 20, 40, up to 200.
            ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, bar, "setProgressInternal",
                    ReflectionHelpers.ClassParameter.from(int.class, (int) hole.left * i / 10),
                    ReflectionHelpers.ClassParameter.from(boolean.class, true),
                    ReflectionHelpers.ClassParameter.from(boolean.class, false));
        }
        l.onStopTrackingTouch(bar);
        follow();
        // A drag that ends on the hole closes the captcha dialog.
        assertFalse(captcha.isShowing());

        // The retry signs in again (the stand-in asks the person once more), then logs in with IsVerify 1.
        await(() -> top() instanceof signin.SignInActivity);
        ((EditText) top().findViewById(android.R.id.edit)).setText("risky.player");
        top().findViewById(android.R.id.button1).performClick();
        follow();
        await(() -> server().contains("captcha passed"));
        await(() -> lastLoginMessage() != null);
        assertTrue(lastLoginMessage().startsWith("Observer.StarSDKLoginCallBack {\"code\":\"0\""));
        assertTrue(server().contains("(facebook:fd947d01-baf5-3f0b-8dff-48c593b645d4)"));
    }

    @Test
    public void firstLoginPlaysAsTheLocalGuestThenGuestAutoLogin() throws Exception {
        startGame("0");
        gameLogin();
        assertEquals("Guest", ((TextView) view("txt_login_type")).getText().toString());
        // A guest has no other account to switch to, so that button is hidden.
        assertEquals(View.GONE, view("btn_change_account").getVisibility());
        // The local guest is registered by the login config before the 3 s are up.
        await(() -> server().contains("platform guest account"));
        pass(3500);
        await(() -> lastLoginMessage() != null);
        String local = LoginSessionManager.InstanceHolder.instance.loginUser.name;
        String uid = LoginSessionManager.InstanceHolder.instance.loginUser.autoLoginToken.uid;
        assertTrue(server().contains("platform guest account " + uid + " (" + local + ")"));
        // The first and last positions match only when the guest was registered exactly once; the
        // message is the server log.
        assertEquals(server(), server().indexOf("platform guest account"), server().lastIndexOf("platform guest account"));
        assertTrue(lastLoginMessage().contains("\"uid\":\"" + uid + "\""));
        assertFalse(LoginSessionManager.InstanceHolder.instance.getAccessToken().isEmpty());

        // Next login: the saved guest logs in with its guest sign (act 46).
        gameLogin();
        assertEquals("Guest", ((TextView) view("txt_login_type")).getText().toString());
        pass(3500);
        await(() -> server().contains("(guest) app"));
    }

    @Test
    public void forbiddenAccountNoticeAndBlockedAutoLoginDialog() throws Exception {
        startGame("1");
        gameLogin();
        phoneLogin("5550166");
        await(() -> server().contains("forbidden"));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(app.getResources().getIdentifier("txtTitle", "id", app.getPackageName())) != null);
        assertEquals("Account suspended", ((TextView) view("txtTitle")).getText().toString());
        // The suspension notice ends with the contact number shown to the person.
        assertTrue(((TextView) view("txtContent")).getText().toString().endsWith("+1 555 0100"));
        click("btnA");

        // A blocked account logs in with a code, but its saved login is refused (80030).
        top().onBackPressed();
        follow();
        await(() -> top() instanceof LoginActivity);
        phoneLogin("5550177");
        await(() -> lastLoginMessage() != null && lastLoginMessage().contains("\"code\":\"0\""));
        gameLogin();
        pass(3500);
        await(() -> server().contains("blocked"));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(app.getResources().getIdentifier("btnB", "id", app.getPackageName())) != null);
        click("btnB");
        // follow put the browser intent at index 0, so this is the page the dialog's button asked
        // for.
        Intent browser = intents.get(0);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://support.example/contact", browser.getData().toString());
        // After the browser is opened, the login screen falls back to its phone page.
        await(() -> find("login_et_phone") != null);
    }

    @Test
    public void anIconWithNoClientShowsTheInitErrorAndTheAdapterKeepsItsOwnList() throws Exception {
        // Code 6 (Apple) has no sign-in client: its icon does not start the Google sign-in.
        startGame("1");
        // The login types are set after init and before the login screen reads them.
        AppState.AppStateHolder.instance.thirdPartyLoginTypes = "0,6";
        gameLogin();
        click("iv_third_party_one");
        assertEquals(app.getString(app.getResources().getIdentifier("bdp_login_init_error", "string", app.getPackageName())),
                ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof LoginActivity);

        // The country list refreshed with the list the adapter holds keeps its entries.
        ArrayList<CountryInfo> countries = new ArrayList<>();
        countries.add(new CountryInfo());
        BdpLoginSpinnerAdapter adapter = new BdpLoginSpinnerAdapter(app, countries);
        // Refreshing with the very list the adapter already holds must keep its one entry.
        adapter.refresh(countries);
        assertEquals(1, adapter.getCount());
    }
}
