// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served here.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        answerLoad(adUnitId, callback, new RewardedAd(adUnitId));
    }

    /**
     * The reward is earned when the person closes the ad after it was shown. The reward's amount
     * and type are set per ad unit on the ad server, which is not here: one unit of "reward".
     */
    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        showAd(activity, "Rewarded", new Runnable() {
            @Override
            public void run() {
                listener.onUserEarnedReward(new RewardItem() {
                    @Override
                    public int getAmount() {
                        return 1;
                    }

                    @Override
                    public String getType() {
                        return "reward";
                    }
                });
            }
        });
    }
}
