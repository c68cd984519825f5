/*
 * Covers the real-name state: one test feeds a server answer straight to the response handler, one
 * runs a state query, and the rest are pay attempts that open the server's H5 page in a WebView.
 * The page is played without a browser. verifyOnThePage fetches the URL the WebView loaded, pulls
 * out the hidden param field, posts it back with a name and an id number, extracts the string the
 * answer page passes to onRealNameAuthResult and calls the registered bridge with it. realNameApps
 * writes app configs carrying three switches, which run.start picks up, and stop ends each run.
 */
package app.account.auth.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.AuthenticateActivity;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.tellevan.GameRun;
import com.xl.lrbattle.StarSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import account.upgrade.LoginSessionManager;
import app.auth.realname.RealNameAuthRequest;
import app.common.state.AccountManager;
import app.common.state.Pair;

/** The real-name state (act 55) and the H5 page of the server, played through its bridge. */
@RunWith(RobolectricTestRunner.class)
public class RealNameAuthTest {
    /**
     * Every pay test sends this same order; the tests check where Pay leads, not what the order
     * contains.
     */
    private static final String ORDER = "{\"cporderid\":\"o7\",\"productName\":\"300 gems\",\"price\":\"4.99\","
            + "\"fpid\":\"gems300\",\"openid\":\"u42\"}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final GameRun run = new GameRun();

    @After
    public void stop() {
        run.stop();
    }

    private File realNameApps(String open, String force, String cashier) throws Exception {
        // The three switches are passed on as given, and the files go under the per-test temporary
        // folder, so no config outlives its test.
        return GameRun.appsWithRealName(folder.getRoot(), open, force, cashier);
    }

    private Integer queryState() throws Exception {
        final Integer[] state = new Integer[1];
        // Integer.MIN_VALUE marks an unanswered query, so the wait ends on the first callback
        // whatever code it brings. The code must then be 0, and the state is returned as given,
        // possibly null.
        final int[] code = {Integer.MIN_VALUE};
        BDGameSDK.queryLoginUserAuthenticateState(run.game, (resultCode, desc, value) -> {
            code[0] = resultCode;
            state[0] = value;
        });
        run.await(() -> code[0] != Integer.MIN_VALUE);
        assertEquals(0, code[0]);
        return state[0];
    }

    /** The H5 page's WebView, once the server's answer (act 55) has put the page up. */
    private WebView authPage() throws InterruptedException {
        // Cast to WebView so that shadowOf returns the WebView shadow, which holds the last loaded
        // URL and the registered JavaScript interfaces.
        return (WebView) run.view("webView");
    }

    private static String http(String url, String form) throws Exception {
        // A non-null form switches to POST and is sent as the UTF-8 body; null makes a GET. The
        // caller must URL-encode the form values, and the whole response is read and decoded as
        // UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(buf);
        }
        return buf.toString("UTF-8");
    }

    /**
     * The person fills the server's page the WebView loaded; the answer page hands its result to
     * the bridge, as the page's script does.
     */
    private void verifyOnThePage(String idNumber) throws Exception {
        WebView webView = authPage();
        String url = shadowOf(webView).getLastLoadedUrl();
        String form = http(url, null);
        // The page must carry a hidden input named param, whose value is posted back unchanged. If
        // it is missing, the assert message prints the whole page.
        Matcher param = Pattern.compile("name=\"param\" value=\"([^\"]*)\"").matcher(form);
        assertTrue(form, param.find());
        // Posts to the URL cut at its first '?' so the query string is dropped. idNumber is
        // appended without encoding, which holds for the digits and X used here.
        String answer = http(url.substring(0, url.indexOf('?')), "param=" + URLEncoder.encode(param.group(1), "UTF-8")
                + "&name=" + URLEncoder.encode("Lin Wei", "UTF-8") + "&idNumber=" + idNumber);
        // The greedy match captures the quoted argument as a JSON string literal. Wrapping it as
        // {"r": ...} and reading r unescapes it to the exact string the page's script would hand
        // over.
        Matcher result = Pattern.compile("onRealNameAuthResult\\((\".*\")\\);").matcher(answer);
        assertTrue(answer, result.find());
        // The bridge is fetched under the name registered on the WebView, so the call reaches the
        // same object the page would reach.
        H5AuthViewController.JsBridge bridge =
                (H5AuthViewController.JsBridge) shadowOf(webView).getJavascriptInterface("BaiDuMobileGameJsBridge");
        bridge.onRealNameAuthResult(new JSONObject("{\"r\":" + result.group(1) + "}").getString("r"));
    }

    @Test
    public void theStateAnswerUpdatesTheUsersAntiAddictionTime() throws Exception {
        // Feeds a prepared answer straight into handleResponse with no network; AntiAddictionTime
        // 3600 must become the session user's expireTime. The session user lives in a static
        // holder, so it is cleared afterwards.
        LoginUser user = new LoginUser();
        LoginSessionManager.InstanceHolder.instance.loginUser = user;
        JSONObject answer = new JSONObject().put("IsRealNameAuth", "1").put("BaiduOauthID", "100000001")
                .put("AuthInfo", "L** 1101**********").put("RealNameAuthUrl", "http://127.0.0.1/realname")
                .put("IsEnterCashier", "0").put("AntiAddictionTime", 3600);
        new RealNameAuthRequest(RuntimeEnvironment.getApplication(), null, AccountManager.ApiEndpoints.instance)
                .handleResponse(AccountManager.ApiEndpoints.instance, 0, new Pair<>(null, null), answer);
        assertEquals(3600, user.expireTime);
        LoginSessionManager.InstanceHolder.instance.loginUser = null;
    }

    @Test
    public void theStateQueryGivesTheAccountsState() throws Exception {
        // A fresh guest's query returns state 0, and the server log records the lookup for that
        // account id with "(from 0)".
        run.start();
        run.loginGuest();
        assertEquals(Integer.valueOf(0), queryState());
        assertTrue(run.serverSide.toString().contains("platform real-name account " + run.account().accountId
                + " (from 0): not verified"));
    }

    @Test
    public void theCashierShowsTheServersPageAndPaysOnceVerified() throws Exception {
        run.start(realNameApps("1", "1", "1"));
        run.loginGuest();
        StarSDK.getInstance().Pay(ORDER);
        run.await(() -> run.top() instanceof AuthenticateActivity);

        // With all three switches at "1", Pay opens the authentication activity first. Its WebView
        // must load the server's realname page, whose URL is the platform URL with /platform
        // replaced by /realname?param=.
        String url = shadowOf(authPage()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(run.server.url().replace("/platform", "/realname?param=")));
        verifyOnThePage("110101199003070011");

        // After verification the pay goes on: an AlertDialog shows, CheckoutActivity is the last
        // activity started, and the state query now gives 1.
        run.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("CheckoutActivity", run.activities().get(run.activities().size() - 1));
        assertEquals(Integer.valueOf(1), queryState());
    }

    @Test
    public void aVerifiedMinorMayNotPay() throws Exception {
        run.start(realNameApps("1", "1", "1"));
        run.loginGuest();
        StarSDK.getInstance().Pay(ORDER);
        run.await(() -> run.top() instanceof AuthenticateActivity);
        verifyOnThePage("11010120200307001X");

        // Waits for a second game message, which must be the pay callback with code -1 and a msg
        // that begins with the masked identity text.
        run.await(() -> run.messages().size() > 1);
        assertTrue(run.messages().get(1), run.messages().get(1).startsWith(
                "Observer.StarSDKPayCallBack {\"code\":\"-1\",\"msg\":\"pay fail:L** 1101**********"));
    }

    @Test
    public void closingAForcedPageEndsThePay() throws Exception {
        run.start(realNameApps("1", "1", "1"));
        run.loginGuest();
        StarSDK.getInstance().Pay(ORDER);
        run.await(() -> run.top() instanceof AuthenticateActivity);

        // Closing the forced page shows the fixed failure toast, and the pay callback reports -1
        // with "Payment failed".
        run.view("imgClose").performClick();
        run.await(() -> run.messages().size() > 1);
        assertEquals("实名认证失败，退出支付操作", ShadowToast.getTextOfLatestToast());
        assertEquals("Observer.StarSDKPayCallBack {\"code\":\"-1\",\"msg\":\"pay fail:Payment failed\"}", run.messages().get(1));
    }

    @Test
    public void withoutTheCashierSettingThePayGoesStraightToGooglePlay() throws Exception {
        run.start(realNameApps("0", "0", "0"));
        run.loginGuest();
        StarSDK.getInstance().Pay(ORDER);
        // With all switches "0", Pay skips the authentication activity and reaches the AlertDialog
        // directly; the server log shows a state lookup with "(from 1)".
        run.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(run.serverSide.toString().contains("(from 1): not verified"));
    }

    @Test
    public void closingAPageThatIsNotForcedGoesOnToGooglePlay() throws Exception {
        run.start();
        run.loginGuest();
        StarSDK.getInstance().Pay(ORDER);
        run.await(() -> run.top() instanceof AuthenticateActivity);

        // With the default config the page opens, and closing it still lets the pay continue to
        // CheckoutActivity.
        run.view("imgClose").performClick();
        run.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("CheckoutActivity", run.activities().get(run.activities().size() - 1));
    }
}
