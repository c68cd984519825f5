/*
 * Checks, through Robolectric's captured log, that starting the game activity brings up the
 * analytics, ad and crash adapters, and that one SDK call fans out to each of them. logs gathers
 * every message under a tag and logged looks for a substring in them; the tests assert on those
 * tags rather than on adapter state. startGame builds UnityPlayerActivity before each test, so
 * every test runs with the adapters already started.
 */
package com.ixvinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixvinia.analytics.appsflyer.AppsFlyerAnalytics;
import com.ixvinia.analytics.facebook.FacebookAnalytics;
import com.ixvinia.analytics.reyun.ReyunAnalytics;
import com.tencent.bugly.crashreport.CrashReport;
import com.xl.activity.UnityPlayerActivity;
import com.xl.lrbattle.StarSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The analytics and ad fan-outs and the crash reporter, as StarApplication starts them. */
@RunWith(RobolectricTestRunner.class)
public class FanOutTest {

    private static List<String> logs(String tag) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            found.add(item.msg);
        }
        return found;
    }

    /**
     * Matches by substring, so a short text such as "event" finds any message that contains it.
     */
    private static boolean logged(String tag, String text) {
        for (String msg : logs(tag)) {
            if (msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The game is running: its activity has started the adapters. */
    @Before
    public void startGame() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    @Test
    public void roleReportReachesEveryEnabledAnalyticsBackEnd() {
        // A create-role report in the JSON form the game sends, with every field as a string.
        StarSDK.getInstance().SubmitExtendData("{\"type\":\"Type_CreateRole\",\"userId\":\"r1\",\"userLv\":\"1\"}");
        // Idle so work posted to the main thread has logged before the tags are read.
        shadowOf(Looper.getMainLooper()).idle();

        // One log tag per enabled back end; a failing tag reports its own messages.
        for (String tag : new String[]{"AppsFlyer", "AppEventsLogger", "FirebaseAnalytics", "KochavaTracker", "ReyunTracking"}) {
            assertTrue(tag + ": " + logs(tag), logged(tag, "event"));
        }
    }

    @Test
    public void adaptersStartWithoutTheOptionalDebugMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        // The key is removed from the live package metadata so Init finds it absent. The log is
        // cleared so only these Init calls are checked.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("Analytics_Debug");
        ShadowLog.clear();
        new AppsFlyerAnalytics().Init(app);
        new FacebookAnalytics().Init(app);
        new ReyunAnalytics().Init(app);
        assertTrue(logs("AppsFlyer").toString(), logged("AppsFlyer", "event session"));
    }

    @Test
    public void adLoadIsReportedToTheGameByEachNetwork() {
        // The object name that game messages are addressed to; the expected messages below start
        // with it.
        StarSDK.ObserverGameObject = "Observer";
        StarSDK.getInstance().ExcuteOther("TrxqAdvertising.LoadAd", "{\"ad_type\":\"Interstitial\",\"ad_unitId\":\"unit-1\"}");
        shadowOf(Looper.getMainLooper()).idle();

        List<String> game = logs("UnitySendMessage");
        // Each network answers separately to TrxqAdvertisingCallBack, with its own ad_flag and the
        // loaded event.
        assertTrue(game.toString(), logged("UnitySendMessage", "Observer.TrxqAdvertisingCallBack {\"ad_flag\":\"ad_admob\",\"ad_event\":\"loaded\""));
        assertTrue(game.toString(), logged("UnitySendMessage", "Observer.TrxqAdvertisingCallBack {\"ad_flag\":\"ad_mopub\",\"ad_event\":\"loaded\""));
    }

    @Test
    public void crashReportingStartsWithTheManifestAppId() {
        // The id is the value the manifest supplies, read during startup.
        assertEquals("game-bugly-id", CrashReport.getAppID());
    }
}
