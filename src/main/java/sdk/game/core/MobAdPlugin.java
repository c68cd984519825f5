/*
 * Contract for the ads module: a Context setter and an init call.
 */
package sdk.game.core;

import android.content.Context;

/**
 * Optional mobile-ads module, loaded by name (com.baidu.platform.BDMobAd) when ads are enabled.
 */
public interface MobAdPlugin {
    void setContext(Context context);

    void init();
}
