package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.gamesdk.impl.CentralService;
import com.baidu.gamesdk.impl.TempActivity;
import com.baidu.platformsdk.aidl.OrderInfo;
import com.tellevan.GameRun;
import com.xl.lrbattle.StarSDK;
import com.xl.start.CentralApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import app.floatwindow.FloatWindowManager;
import app.platform.aidl.IService;
import sdk.game.core.GameSdk;

/**
 * With the central SDK app on the device (stand-in), the SDK binds its service at init;
 * login, pay and the float pages go through CallBackActivity to the app's screen and back.
 */
@RunWith(RobolectricTestRunner.class)
public class CentralAppTest {
    /**
     * Null until a test starts a run; the Binder test starts none.
     */
    private GameRun run;

    @After
    public void stop() {
        if (run != null) {
            run.stop();
        }
    }

    /** The central app's screen for the given request, over CallBackActivity. */
    private TempActivity central(String params) throws InterruptedException {
        // Matches on the "params" extra so a leftover screen for another request is not taken by
        // mistake.
        run.await(() -> run.top() instanceof TempActivity && params.equals(run.top().getIntent().getStringExtra("params")));
        // activities() lists names bottom to top, so the one just under the central screen must be
        // the trampoline.
        assertEquals("CallBackActivity", run.activities().get(run.activities().size() - 2));
        return (TempActivity) run.top();
    }

    /** Signs the account in on the central app's screen; the game hears the login. */
    private String signIn(TempActivity screen, String account) throws InterruptedException {
        // Taking the size first lets the method return exactly the first message that arrives
        // after the tap.
        int before = run.messages().size();
        ((EditText) screen.findViewById(android.R.id.edit)).setText(account);
        screen.findViewById(android.R.id.button1).performClick();
        run.await(() -> run.messages().size() > before);
        return run.messages().get(before);
    }

    @Test
    public void loginAndPayGoThroughTheCentralApp() throws Exception {
        // Installing before start() matters: the SDK binds the central service during init, as the
        // non-null mIService shows.
        CentralApp.install(RuntimeEnvironment.getApplication());
        run = new GameRun().start();
        assertNotNull(BDGameSDK.mIService);

        // The app's screen closing with no result: the game still hears back, and the trampoline closes.
        StarSDK.getInstance().Login("");
        // Finishing with no result still makes the trampoline report back, with code -1.
        central("login").finish();
        // The size check guards get(1); index 1 holds this login's answer.
        run.await(() -> run.messages().size() > 1 && run.top() == run.game);
        assertTrue(run.messages().get(1).startsWith("Observer.StarSDKLoginCallBack {\"code\":\"-1\""));

        // Backing out of the app's sign-in is a cancel: the game asks to log in again.
        StarSDK.getInstance().Login("");
        TempActivity first = central("login");
        // Back on the sign-in screen counts as a cancel, and a new TempActivity instance opens for
        // another login, told apart from the first by identity.
        first.onBackPressed();
        run.await(() -> run.top() instanceof TempActivity && run.top() != first);
        String login = signIn((TempActivity) run.top(), "alice");
        // The account is the platform server's, with its token.
        assertTrue(run.serverSide.toString().contains("platform central sign-in account " + run.account().accountId));
        assertEquals("Observer.StarSDKLoginCallBack {\"code\":\"0\",\"uid\":\"" + run.account().accountId + "\",\"token\":\""
                + BDGameSDK.getLoginAccessToken() + "\",\"msg\":\"\"}", login);

        // The app pays nothing: the person can only close its pay screen.
        String order = "{\"cporderid\":\"o9\",\"productName\":\"300 gems\",\"price\":\"4.99\",\"fpid\":\"gems300\",\"openid\":\"u42\"}";
        // Without a payment queued, the central app only shows the order and offers to close.
        StarSDK.getInstance().Pay(order);
        TempActivity pay = central("pay");
        assertEquals("Platform: pay 300 gems 4.99 as alice\nNo payment can be made here.",
                ((TextView) pay.findViewById(android.R.id.message)).getText().toString());
        pay.findViewById(android.R.id.button1).performClick();
        run.await(() -> run.messages().contains("Observer.StarSDKPayCancelCallBack {\"code\":\"0\"}"));
        // A closed pay screen records no order.
        assertEquals(Collections.emptyList(), CentralService.orders);

        // Only the test's own call makes the next order paid.
        CentralService.setNextPayment("gems300");
        StarSDK.getInstance().Pay(order);
        run.await(() -> run.messages().contains("Observer.StarSDKPayCallBack {\"code\":\"0\",\"msg\":\"pay success\"}"));
        // The price "4.99" is recorded as 499 cents, together with the account's uid and the game
        // id 10001.
        assertEquals(Arrays.asList("order o9 paid: gems300 499 cents, uid " + run.account().accountId + ", game 10001"),
                CentralService.orders);
    }

    @Test
    public void anOrderCarriesItsExtraToTheCentralApp() throws Exception {
        final String[] extra = new String[1];
        // Reads the transaction in the order the proxy writes it: interface token, the int that
        // AIDL writes before a non-null parcelable, the OrderInfo, then the extra string.
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.baidu.platformsdk.aidl.IService");
                data.readInt();
                OrderInfo.CREATOR.createFromParcel(data);
                extra[0] = data.readString();
                reply.writeNoException();
                return true;
            }
        };
        // The callback argument is null because the Binder writes no reply data for it to read.
        new IService.Stub.Proxy(service).placeOrder(new OrderInfo(), "{\"server\":\"s1\"}", null);
        assertEquals("{\"server\":\"s1\"}", extra[0]);
    }

    /** A tap on the float ball: a finger down and up on it. */
    private void tapBall() {
        // Down and up at the same point with no move is a tap; pump() then lets the SDK act on it.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, 20, 20, 0);
            GameSdk.getInstance().windowManager.rootLayout.dispatchTouchEvent(event);
            event.recycle();
        }
        run.pump();
    }

    @Test
    public void theFloatBallOpensTheCentralPagesAndSwitchesAccount() throws Exception {
        CentralApp.install(RuntimeEnvironment.getApplication());
        run = new GameRun().start();
        StarSDK.getInstance().Login("");
        signIn(central("login"), "alice");
        String alice = run.account().accountId;

        // As after the SDK's own login: the account's float data, and a second after it reaches
        // the game (the clock moves on until then) the ball over the game and the announcement.
        run.await(() -> run.serverSide.toString().contains("platform float data account " + alice));
        // Each poll advances the main clock by 100 ms, because the ball and announcement appear
        // about a second after login and the clock moves only when told.
        run.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return run.top() instanceof BDContainerActivity;
        });
        FloatWindowManager ball = GameSdk.getInstance().windowManager;
        assertEquals(run.id("bd_float_ball"), ball.rootLayout.getId());
        // The person closes the announcement.
        run.top().onBackPressed();
        run.await(() -> run.top() == run.game);

        // Its tap opens the user center in the central app.
        tapBall();
        TempActivity page = central("float_view");
        // The central app shows the same profile URL that the ball would open in the SDK's own
        // page.
        assertEquals("Platform: " + ball.profileUrl + " as alice", ((TextView) page.findViewById(android.R.id.message)).getText().toString());
        page.onBackPressed();
        run.await(() -> run.top() == run.game);

        // Logged out, the ball stays; its tap switches account in the central app.
        StarSDK.getInstance().Logout();
        tapBall();
        String login = signIn(central("change_account"), "bob");
        assertEquals("Observer.StarSDKLoginCallBack {\"code\":\"0\",\"uid\":\"" + run.account().accountId + "\",\"token\":\""
                + BDGameSDK.getLoginAccessToken() + "\",\"msg\":\"\"}", login);
        // The new sign-in produces a different account id from the first.
        assertTrue(!alice.equals(run.account().accountId));
    }
}
