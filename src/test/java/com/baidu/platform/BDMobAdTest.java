/*
 * Checks that turning ads on in the SDK settings makes init set up the ad plugin with the app SID
 * from the manifest meta data. The meta data is written into Robolectric's package info before
 * init, and the result is read back from the "MobAds" log tag.
 */
package com.baidu.platform;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** A game that turns ads on at init gets the ad plugin set up with its app SID. */
@RunWith(RobolectricTestRunner.class)
public class BDMobAdTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only an exact "app sid <sid>" message under the "MobAds" tag counts.
     */
    private boolean sidSet(String sid) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobAds")) {
            if (item.msg.equals("app sid " + sid)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void adsOnAtInitSetTheAppSidFromTheMetaData() {
        // Meta data must be in the package info before init reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("appsid", "game-ad-sid");
        // Points the platform at a local address instead of a real server.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("BDP_SERVER_URL", "http://127.0.0.1:9/platform");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BDGameSDKSetting setting = new BDGameSDKSetting();
        setting.setAppID(10001);
        setting.setAppKey("game-app-key");
        setting.setMode(BDGameSDKSetting.SDKMode.ONLINE);
        setting.setDomain(BDGameSDKSetting.Domain.RELEASE);
        setting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        setting.setEnableAds(true);
        // The init callback is ignored; only the ad setup is checked.
        BDGameSDK.init(activity, setting, (code, desc, none) -> { });
        assertTrue(sidSet("game-ad-sid"));
    }
}
