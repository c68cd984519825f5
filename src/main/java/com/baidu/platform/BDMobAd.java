/*
 * Ad plugin that registers the app sid with AdView. setContext must run before init, because init
 * reads the "appsid" metadata value through that context and falls back to a fixed default when
 * the value is empty.
 */
package com.baidu.platform;

import sdk.game.core.MobAdPlugin;
import app.common.state.AccountManager;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobads.AdView;

public class BDMobAd implements MobAdPlugin {

    public Context context;

    @Override
    public void init() {
        String appSid = AccountManager.ApiEndpoints.instance.getMetaValue(context, "appsid");
        if (TextUtils.isEmpty(appSid)) {
            appSid = "YOUR_APP_SID";
        }
        AdView.setAppSid(context, appSid);
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }
}
