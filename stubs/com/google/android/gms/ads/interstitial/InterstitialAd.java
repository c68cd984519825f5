// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served here.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

/**
 * Load ignores context and request, which the real SDK sends out.
 */
public class InterstitialAd extends FullScreenAd {
    private InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        answerLoad(adUnitId, callback, new InterstitialAd(adUnitId));
    }

    public void show(Activity activity) {
        showAd(activity, "Interstitial", null);
    }
}
