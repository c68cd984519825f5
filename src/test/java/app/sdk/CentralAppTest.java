package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.impl.CentralService;
import com.baidu.gamesdk.impl.TempActivity;
import com.tellevan.GameRun;
import com.xl.lrbattle.StarSDK;
import com.xl.start.CentralApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Job 36: with the central SDK app on the device (stand-in), the SDK binds its service at init;
 * login, pay and the float pages go through CallBackActivity to the app's screen and back.
 */
@RunWith(RobolectricTestRunner.class)
public class CentralAppTest {
    private GameRun run;

    @After
    public void stop() {
        if (run != null) {
            run.stop();
        }
    }

    private TempActivity central() throws InterruptedException {
        run.await(() -> run.top() instanceof TempActivity);
        assertEquals("CallBackActivity", run.activities().get(run.activities().size() - 2));
        return (TempActivity) run.top();
    }

    @Test
    public void loginPayAndFloatViewGoThroughTheCentralApp() throws Exception {
        CentralApp.install(RuntimeEnvironment.getApplication());
        run = new GameRun().start();
        assertNotNull(BDGameSDK.mIService);

        // Backing out of the app's sign-in is a cancel: the game asks to log in again.
        StarSDK.getInstance().Login("");
        TempActivity first = central();
        first.onBackPressed();
        run.await(() -> run.top() instanceof TempActivity && run.top() != first);
        TempActivity signIn = (TempActivity) run.top();
        ((EditText) signIn.findViewById(android.R.id.edit)).setText("alice");
        signIn.findViewById(android.R.id.button1).performClick();
        run.await(() -> run.messages().stream().anyMatch(m -> m.startsWith("Observer.StarSDKLoginCallBack")));
        String token = BDGameSDK.getLoginAccessToken();
        assertEquals(Arrays.asList("Observer.StarSDKInitCallBack {\"code\":\"0\"}",
                "Observer.StarSDKLoginCallBack {\"code\":\"0\",\"uid\":\"880001\",\"token\":\"" + token + "\",\"msg\":\"\"}"),
                run.messages());
        run.await(() -> run.top() == run.game);

        StarSDK.getInstance().Pay("{\"cporderid\":\"o9\",\"productName\":\"300 gems\",\"price\":\"4.99\","
                + "\"fpid\":\"gems300\",\"openid\":\"u42\"}");
        TempActivity pay = central();
        assertTrue(((TextView) pay.findViewById(android.R.id.message)).getText().toString().contains("300 gems 4.99 as alice"));
        pay.findViewById(android.R.id.button1).performClick();
        run.await(() -> run.messages().contains("Observer.StarSDKPayCallBack {\"code\":\"0\",\"msg\":\"pay success\"}"));
        assertEquals(Arrays.asList("order o9 paid: gems300 499 cents, uid 880001, game 10001"), CentralService.orders);

        BDGameSDK.showFloatView(run.game, 2, "https://center.example/user", "{}");
        TempActivity page = central();
        assertEquals("Platform: https://center.example/user as alice",
                ((TextView) page.findViewById(android.R.id.message)).getText().toString());
        page.onBackPressed();
        run.await(() -> run.top() == run.game);

        // Logging out ends the app's sign-in: the SDK sees nobody logged in.
        StarSDK.getInstance().Logout();
        assertEquals(null, BDGameSDK.getLoginUid());
    }
}
