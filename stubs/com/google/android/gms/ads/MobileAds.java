// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served here.
// With no ad server, a loaded ad is shown as a dialog that the person closes.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    /**
     * Only logs, unlike the real SDK.
     */
    public static void initialize(Context context) {
        Log.i("MobileAds", "initialized for " + context.getPackageName());
    }
}
