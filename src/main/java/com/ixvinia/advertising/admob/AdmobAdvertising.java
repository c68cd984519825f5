/*
 * Loads AdMob interstitial and rewarded ads on the game's request, keeps each loaded ad in a map
 * keyed by its unit id, and shows it and drops it on ShowAd. Init must run first to start the
 * Mobile Ads SDK. onCreate supplies the activity that ShowAd needs and that LoadAd prefers as its
 * context. Every load callback, full-screen callback and reward is turned by message and report
 * into one JSON string for TrxqAdvertising.SendUnityMessage, so the game learns every outcome
 * asynchronously rather than from return values.
 */
package com.ixvinia.advertising.admob;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ixvinia.advertising.Advertising;
import com.ixvinia.advertising.AdvertisingType;
import com.ixvinia.advertising.TrxqAdvertising;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google AdMob: interstitial and rewarded ads, one loaded ad per unit id. Every result goes to the
 * game through TrxqAdvertising.SendUnityMessage as
 * {"ad_flag","ad_event","ad_type","ad_unitId","ad_extra"[,"code","msg"][,"reward_type","reward_amount"]},
 * ad_event being loaded, load_failed, shown, show_failed, rewarded or closed.
 */
public class AdmobAdvertising implements Advertising {
    /**
     * Kept from Init to serve as the load context while no activity has been set.
     */
    private Application application;
    private Activity activity;
    /**
     * Unit id to its loaded, not yet shown ad; a second load for the same id replaces the first
     * when its callback lands.
     */
    private final Map<String, InterstitialAd> interstitials = new HashMap<String, InterstitialAd>();
    private final Map<String, RewardedAd> rewardeds = new HashMap<String, RewardedAd>();

    @Override
    public String getFlag() {
        return TrxqAdvertising.ADMOB;
    }

    @Override
    public void Init(Application app) {
        application = app;
        MobileAds.initialize(app);
    }

    @Override
    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void LoadAd(final String type, final String id, final String name, String jsonValue) {
        // One default request serves either ad kind; jsonValue is not read.
        AdRequest request = new AdRequest.Builder().build();
        if (AdvertisingType.Interstitial.equals(type)) {
            InterstitialAd.load(context(), id, request, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    // Stored only on success, so ShowAd for an id whose load failed or is still
                    // running reports show_failed.
                    interstitials.put(id, ad);
                    report("loaded", type, id, name, null, null);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    report("load_failed", type, id, name, error.getCode(), error.getMessage());
                }
            });
        } else if (AdvertisingType.RewardedVideo.equals(type)) {
            RewardedAd.load(context(), id, request, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd ad) {
                    rewardeds.put(id, ad);
                    report("loaded", type, id, name, null, null);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    report("load_failed", type, id, name, error.getCode(), error.getMessage());
                }
            });
        } else {
            // An unknown type still gets an answer, with code -1, so the game is not left waiting
            // on it.
            report("load_failed", type, id, name, -1, "unsupported ad_type");
        }
    }

    @Override
    public void ShowAd(final String type, final String id, final String name, String jsonValue) {
        if (AdvertisingType.Interstitial.equals(type)) {
            // Taken out before the checks: each loaded ad is shown at most once, and even a failed
            // attempt here means loading again.
            InterstitialAd ad = interstitials.remove(id);
            if (ad == null || activity == null) {
                report("show_failed", type, id, name, -1, "no ad loaded");
                return;
            }
            // The callback is set before show so that the shown, closed and show_failed events of
            // this showing are all caught.
            ad.setFullScreenContentCallback(contentCallback(type, id, name));
            ad.show(activity);
        } else if (AdvertisingType.RewardedVideo.equals(type)) {
            RewardedAd ad = rewardeds.remove(id);
            if (ad == null || activity == null) {
                report("show_failed", type, id, name, -1, "no ad loaded");
                return;
            }
            ad.setFullScreenContentCallback(contentCallback(type, id, name));
            // The reward arrives through this listener rather than the content callback, as a
            // rewarded message with the reward's type and amount.
            ad.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    JSONObject jo = message("rewarded", type, id, name);
                    try {
                        jo.put("reward_type", reward.getType());
                        jo.put("reward_amount", reward.getAmount());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    TrxqAdvertising.SendUnityMessage(jo.toString());
                }
            });
        } else {
            report("show_failed", type, id, name, -1, "unsupported ad_type");
        }
    }

    private android.content.Context context() {
        return activity != null ? activity : application;
    }

    /**
     * One callback per showing, closing over that call's type, unit id and extra, so its events
     * carry the same ad_extra the game passed.
     */
    private FullScreenContentCallback contentCallback(final String type, final String id, final String name) {
        return new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                report("shown", type, id, name, null, null);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                report("closed", type, id, name, null, null);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                report("show_failed", type, id, name, error.getCode(), error.getMessage());
            }
        };
    }

    /**
     * Builds the five fields every event shares; a JSONException is only printed, and the fields
     * put so far are kept.
     */
    private JSONObject message(String event, String type, String id, String name) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("ad_flag", getFlag());
            jo.put("ad_event", event);
            jo.put("ad_type", type);
            jo.put("ad_unitId", id);
            jo.put("ad_extra", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    private void report(String event, String type, String id, String name, Integer code, String msg) {
        JSONObject jo = message(event, type, id, name);
        try {
            // code and msg go together and only for failures: report("load_failed", ..., 3, "No
            // fill") adds {"code":3,"msg":"No fill"}, while report("loaded", ..., null, null) adds
            // neither.
            if (code != null) {
                jo.put("code", code);
                jo.put("msg", msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TrxqAdvertising.SendUnityMessage(jo.toString());
    }
}
