// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served here.
package com.google.android.gms.ads;

/**
 * The real class's methods are no-ops, not abstract.
 */
public abstract class FullScreenContentCallback {
    public abstract void onAdShowedFullScreenContent();

    public abstract void onAdDismissedFullScreenContent();

    public abstract void onAdFailedToShowFullScreenContent(AdError error);
}
