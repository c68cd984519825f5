/*
 * Drives the game's pay call end to end on Robolectric. Each test starts a GameRun against a
 * platform server whose apps are built under a temporary folder, logs in a guest, then calls
 * StarSDK.Pay with a JSON order. Results are read from three places: the messages sent back to the
 * game, the order the server recorded, and the server's log text. A test that needs the store to
 * complete a purchase primes the billing client with setNextPurchase before Pay. The cancel test
 * leaves it unset and instead finds the purchase sheet showing.
 */
package com.tellevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;

import com.android.billingclient.api.BillingClient;
import com.xl.lrbattle.StarSDK;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.pay.google.GooglePayManager;
import server.PlatformServer;

/** The game's pay through the SDK's pay pages, Google Play (stand-in) and the server. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The order the game hands to Pay. Its price "0.99" is stored by the server as 99 cents, and
     * its cporderid "o1" is the key the tests use to look the order up again.
     */
    private static final String ORDER = "{\"cporderid\":\"o1\",\"productName\":\"60 gems\",\"price\":\"0.99\","
            + "\"fpid\":\"gems60\",\"openid\":\"u42\"}";

    /**
     * Each test gets its own folder root to pass to GameRun.appsWithRealName, and JUnit deletes
     * the folder after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit builds a new PayTest for every test, so each test gets its own GameRun and no state
     * carries over through this field.
     */
    private final GameRun run = new GameRun();

    /** The game's server with no real-name step at the cashier (RealNameAuthTest has it). */
    private void start() throws Exception {
        run.start(GameRun.appsWithRealName(folder.getRoot(), "0", "0", "0"));
    }

    @After
    public void stop() {
        run.stop();
    }

    /**
     * Returns the newest dialog only if it is showing and is an AlertDialog, and null otherwise. A
     * closed sheet or another kind of dialog therefore reads as no sheet, which lets await poll
     * this method.
     */
    private static Dialog purchaseSheet() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d instanceof AlertDialog ? d : null;
    }

    @Test
    public void closingThePurchaseSheetTellsTheGameCanceled() throws Exception {
        start();
        run.loginGuest();
        StarSDK.getInstance().Pay(ORDER);
        // Once the sheet is up, the server order already exists, so the assertions below can read
        // it.
        run.await(() -> purchaseSheet() != null);

        // The last activity started must be the checkout page.
        assertEquals("CheckoutActivity", run.activities().get(run.activities().size() - 1));
        PlatformServer.Order order = run.server.order("10001", "o1");
        assertNotNull(order);
        // Price "0.99" becomes 99 whole cents on the server.
        assertEquals(99, order.amountCents);
        assertEquals("gems60", order.productId);
        assertEquals(run.account().accountId, order.accountId);

        // Cancelling the dialog, rather than only dismissing it, runs its cancel path, and the
        // game then gets a cancel callback with code "0".
        purchaseSheet().cancel();
        run.await(() -> run.messages().contains("Observer.StarSDKPayCancelCallBack {\"code\":\"0\"}"));
        // A stack of one activity shows the checkout page has closed, and the null token shows
        // nothing was paid.
        assertEquals(1, run.stack.size());
        assertNull(order.purchaseToken);
    }

    @Test
    public void aPurchaseIsVerifiedWithItsTokenAndConsumed() throws Exception {
        start();
        run.loginGuest();
        // Primes the store to complete a purchase of gems60, so that Pay runs through to success.
        BillingClient.setNextPurchase("gems60");
        StarSDK.getInstance().Pay(ORDER);
        run.await(() -> run.messages().contains("Observer.StarSDKPayCallBack {\"code\":\"0\",\"msg\":\"pay success\"}"));

        PlatformServer.Order order = run.server.order("10001", "o1");
        // The token arrives after the success message, so the test waits for it rather than
        // asserting it at once.
        run.await(() -> order.purchaseToken != null);
        assertTrue(run.serverSide.toString().contains("platform order o1 paid: gems60"));
    }

    /**
     * Counts the messages, calls Pay, waits until at least one new message arrives, and returns
     * the first new one. The clock is then moved forward two seconds, so a further Pay in the same
     * test is not turned away by the one-second guard.
     */
    private String payAnswer(String json) throws Exception {
        int before = run.messages().size();
        StarSDK.getInstance().Pay(json);
        run.await(() -> run.messages().size() > before);
        // The pay check's one-second guard: the next pay comes later.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
        return run.messages().get(before);
    }

    @Test
    public void theSdkChecksTheOrderBeforeAnyPage() throws Exception {
        start();
        // Pay before any login fails with the bdp_sdk_pay_error_6 text. The expected text is built
        // from the app's string resources, so the test follows any change in their wording.
        assertEquals("Observer.StarSDKPayCallBack {\"code\":\"-1\",\"msg\":\"pay fail:" + run.string("bdp_sdk_pay_error_6") + "\"}",
                payAnswer(ORDER));
        run.loginGuest();
        // A cporderid of a single space counts as missing and fails with bdp_sdk_pay_error_5.
        assertEquals("Observer.StarSDKPayCallBack {\"code\":\"-1\",\"msg\":\"pay fail:" + run.string("bdp_sdk_pay_error_5") + "\"}",
                payAnswer(ORDER.replace("\"o1\"", "\" \"")));
        // An empty fpid fails with bdp_sdk_pay_error_2.
        assertEquals("Observer.StarSDKPayCallBack {\"code\":\"-1\",\"msg\":\"pay fail:" + run.string("bdp_sdk_pay_error_2") + "\"}",
                payAnswer(ORDER.replace("gems60", "")));

        // Extra info the game gives must be a JSON object; the product id is added to it.
        com.baidu.platformsdk.PayOrderInfo order = new com.baidu.platformsdk.PayOrderInfo();
        // This part calls startPay directly, not through StarSDK.Pay, so the extra-info check is
        // reached. The ext info "[1]" is a JSON array, not an object, and is refused with code
        // -3002.
        order.setCooperatorOrderSerial("o2");
        order.setProductId("gems60");
        order.setExtInfo("[1]");
        // A one-element array lets the lambda record the callback result, since a lambda can only
        // capture effectively final locals.
        final String[] desc = new String[1];
        app.account.auth.SdkEntry.Holder.instance.startPay(run.game, order, null, (code, msg, o) -> desc[0] = code + " " + msg);
        assertEquals("-3002 " + run.string("bdp_sdk_pay_error_8"), desc[0]);
        // The refused order opened no page, so only the game activity remains on the stack.
        assertEquals(1, run.stack.size());
    }

    @Test
    public void aProductTheStoreDoesNotSellFailsThePay() throws Exception {
        start();
        run.loginGuest();
        // The store does not sell gems1, so the pay fails with the general bdp_pay_failed text.
        assertEquals("Observer.StarSDKPayCallBack {\"code\":\"-1\",\"msg\":\"pay fail:" + run.string("bdp_pay_failed") + "\"}",
                payAnswer(ORDER.replace("gems60", "gems1")));
        // No server order exists for o1, so the refusal came before the server was asked to create
        // one.
        assertNull(run.server.order("10001", "o1"));
    }

    @Test
    public void aBillingFlowThatDoesNotOpenFailsThePay() throws Exception {
        start();
        run.loginGuest();
        int before = run.messages().size();
        // The store stops selling the product while the server makes the order: the flow can't open.
        synchronized (run.server) {
            StarSDK.getInstance().Pay(ORDER);
            // Product info with a currency code shows the store lookup has finished, so the reset
            // comes after it.
            run.await(() -> GooglePayManager.instance.info != null && GooglePayManager.instance.info.getCurrencyCode() != null);
            BillingClient.reset();
        }
        // The test waits for the answer outside the block, because it can only come once the
        // monitor is released.
        run.await(() -> run.messages().size() > before);
        assertEquals("Observer.StarSDKPayCallBack {\"code\":\"-1\",\"msg\":\"pay fail:" + run.string("bdp_pay_failed") + "\"}",
                run.messages().get(before));
        assertEquals(1, run.stack.size());
    }

    @Test
    public void theServerRefusesAPaidOrderAgain() throws Exception {
        start();
        run.loginGuest();
        BillingClient.setNextPurchase("gems60");
        assertEquals("Observer.StarSDKPayCallBack {\"code\":\"0\",\"msg\":\"pay success\"}", payAnswer(ORDER));
        // The test waits for the token so that o1 is recorded as paid before the second Pay of the
        // same order.
        run.await(() -> run.server.order("10001", "o1").purchaseToken != null);

        // The repeat pay of o1 fails on the game side, and the server log gives the reason as
        // already paid.
        assertEquals("Observer.StarSDKPayCallBack {\"code\":\"-1\",\"msg\":\"pay fail:" + run.string("bdp_pay_failed") + "\"}",
                payAnswer(ORDER));
        assertTrue(run.serverSide.toString().contains("platform order o1 refused: already paid"));
    }
}
