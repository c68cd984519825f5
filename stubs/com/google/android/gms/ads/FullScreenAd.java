// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served here.
// Not an SDK class: what the interstitial and rewarded stand-ins share. The ad is a dialog; the
// person closing it is the ad being dismissed.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private FullScreenContentCallback callback;
    private boolean shown;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Answers the load on the main thread, after the request: an ad, or an error for a bad unit id. */
    protected static <T> void answerLoad(final String adUnitId, final AdLoadCallback<T> callback, final T ad) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // Only a blank unit id fails here, whereas the SDK also fails loads for unknown
                // units or when no ad is filled.
                if (adUnitId == null || adUnitId.trim().isEmpty()) {
                    callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id", AdError.DOMAIN));
                } else {
                    callback.onAdLoaded(ad);
                }
            }
        });
    }

    /** Shows the ad once; onClosed runs when the person closes it, before the dismissed callback. */
    protected void showAd(Activity activity, String kind, final Runnable onClosed) {
        if (shown || activity == null || activity.isFinishing()) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(shown ? 1 : 3,
                        shown ? "The ad has already been shown" : "No activity to show the ad in", AdError.DOMAIN));
            }
            return;
        }
        shown = true;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Ad " + kind + " " + adUnitId)
                .setMessage("Test ad")
                .setPositiveButton("Close", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (onClosed != null) {
                    onClosed.run();
                }
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
        dialog.show();
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
    }
}
