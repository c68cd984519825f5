// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served here.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public abstract void onAdLoaded(AdT ad);

    public abstract void onAdFailedToLoad(LoadAdError error);
}
