/*
 * Sends ExcuteOther("appsflyer", …) commands from the game and reads what went out from log lines
 * under the AppsFlyer tag. The game activity is built before each test. Each command is followed
 * by idling the main looper, and then the lines that start with "event " are compared. The payload
 * is JSON with a key naming the event and an optional param, which holds another JSON object as a
 * string.
 */
package com.xl.lrbattle.tellevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xl.activity.UnityPlayerActivity;
import com.xl.lrbattle.StarSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** ExcuteOther "appsflyer": the game's AppsFlyer event goes out through the platform. */
@RunWith(RobolectricTestRunner.class)
public class ExtraCommandTest {

    /**
     * Collects every event line logged so far, oldest first, so tests compare counts or take the
     * last line.
     */
    private static List<String> events() {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
            if (item.msg.startsWith("event ")) {
                found.add(item.msg);
            }
        }
        return found;
    }

    @Before
    public void startGame() {
        // The game activity has to exist before any command is sent, so it is built first.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    @Test
    public void appsflyerEventCarriesThePriceInTheAppCurrencyAndThePlayer() {
        StarSDK.getInstance().ExcuteOther("appsflyer",
                "{\"key\":\"af_purchase\",\"param\":\"{\\\"price\\\":\\\"4.99\\\",\\\"openid\\\":\\\"u42\\\"}\"}");
        shadowOf(Looper.getMainLooper()).idle();

        String event = events().get(events().size() - 1);
        assertTrue(event, event.startsWith("event af_purchase {"));
        assertTrue(event, event.contains("af_price=4.99") && event.contains("af_revenue=4.99")
                && event.contains("af_currency=USD"));
        assertTrue(event, event.contains("cuid=u42"));
    }

    @Test
    public void appsflyerWithoutParamOrValue() {
        // Counting first means only the events these commands add are checked.
        int before = events().size();
        StarSDK.getInstance().ExcuteOther("appsflyer", "{\"key\":\"tutorial_done\"}");
        // An empty value names no event: nothing is logged and the game goes on.
        StarSDK.getInstance().ExcuteOther("appsflyer", "");
        shadowOf(Looper.getMainLooper()).idle();

        // Two commands give one event: the empty value adds nothing, and the key-only command logs
        // tutorial_done with an empty map.
        assertEquals(before + 1, events().size());
        assertTrue(events().get(before), events().get(before).startsWith("event tutorial_done {}"));
    }
}
