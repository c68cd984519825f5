// Stand-in for the MoPub SDK (com.mopub:mopub-sdk, retired), not served here.
package com.mopub.mobileads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPub;

/**
 * Load makes no ad request and show opens a plain dialog, unlike MoPub's served full-screen ad.
 */
public class MoPubInterstitial {
    /**
     * Unlike MoPub's listener, this one has no onInterstitialClicked callback.
     */
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread, after the request: loaded, or failed for a missing unit id or SDK. */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (adUnitId == null || adUnitId.trim().isEmpty()) {
                    listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                } else if (!MoPub.isSdkInitialized()) {
                    listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
                } else {
                    ready = true;
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    /** Shows a loaded ad once; returns false when none is ready. */
    public boolean show() {
        if (!isReady() || activity.isFinishing()) {
            return false;
        }
        ready = false;
        showAdDialog(activity, "Interstitial", adUnitId, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialDismissed(MoPubInterstitial.this);
                }
            }
        });
        if (listener != null) {
            listener.onInterstitialShown(this);
        }
        return true;
    }

    /** The ad (interstitial or rewarded video) as a dialog; onClosed runs when the person closes it. */
    static void showAdDialog(Activity activity, String kind, String adUnitId, final Runnable onClosed) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Ad " + kind + " " + adUnitId)
                .setMessage("Test ad")
                .setPositiveButton("Close", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onClosed.run();
            }
        });
        dialog.show();
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
