// Stand-in for the platform's mobile-ads SDK (com.baidu.mobads), a jar not served on Maven. It
// keeps the app SID the ads would be requested with; no ads are fetched here.
package com.baidu.mobads;

import android.content.Context;
import android.util.Log;

public class AdView {
    private static String appSid;

    /** Sets the app SID every later ad request is made for. */
    public static void setAppSid(Context context, String sid) {
        appSid = sid;
        Log.i("MobAds", "app sid " + sid);
    }
}
