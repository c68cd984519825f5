// Stand-in for the MoPub SDK (com.mopub:mopub-sdk, retired), not served here.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    private static final Set<String> loaded = new HashSet<String>();
    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    /** Answers on the main thread, after the request: loaded, or failed for a missing unit id or SDK. */
    public static void loadRewardedVideo(final String adUnitId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.trim().isEmpty()) {
                    if (listener != null) listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.MISSING_AD_UNIT_ID);
                } else if (!MoPub.isSdkInitialized() || MoPub.getActivity() == null) {
                    if (listener != null) listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
                } else {
                    loaded.add(adUnitId);
                    if (listener != null) listener.onRewardedVideoLoadSuccess(adUnitId);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    /**
     * Plays a loaded video once. Closing it after it started completes it; the reward is set per
     * ad unit on the ad server, which is not here: one unit, unlabelled.
     */
    public static void showRewardedVideo(final String adUnitId) {
        Activity activity = MoPub.getActivity();
        if (!loaded.remove(adUnitId) || activity == null || activity.isFinishing()) {
            if (listener != null) listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
            return;
        }
        MoPubInterstitial.showAdDialog(activity, "RewardedVideo", adUnitId, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward("", 1));
                    listener.onRewardedVideoClosed(adUnitId);
                }
            }
        });
        if (listener != null) listener.onRewardedVideoStarted(adUnitId);
    }
}
