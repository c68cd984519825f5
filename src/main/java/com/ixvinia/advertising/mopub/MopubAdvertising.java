/*
 * Adapts MoPub interstitials and rewarded videos to the game's LoadAd and ShowAd calls and reports
 * every outcome as a JSON string through TrxqAdvertising.SendUnityMessage. Init registers one
 * process-wide rewarded-video listener, which learns only the unit id, so the ad_extra of rewarded
 * events is looked up in rewardedExtras. Interstitials get a listener per ad that closes over the
 * extra. LoadAd needs the activity from onCreate, and the first load starts the SDK, queuing
 * itself and any later loads in pendingLoads until initialisation finishes.
 */
package com.ixvinia.advertising.mopub;

import android.app.Activity;
import android.app.Application;

import com.ixvinia.advertising.Advertising;
import com.ixvinia.advertising.AdvertisingType;
import com.ixvinia.advertising.TrxqAdvertising;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MoPub: interstitial and rewarded video. The SDK is started with the first ad unit the game
 * loads, in the game's activity; loads asked for before it is up wait for it. Results go to the
 * game as AdmobAdvertising's do, with ad_flag "ad_mopub".
 */
public class MopubAdvertising implements Advertising {
    private Activity activity;
    /**
     * Set once the first initializeSdk call is made, so later loads only queue behind it.
     */
    private boolean sdkStarting;
    /**
     * Loads waiting for SDK initialisation, run in the order they were asked for.
     */
    private final List<Runnable> pendingLoads = new ArrayList<Runnable>();
    /**
     * Unit id to the interstitial last created for it; it stays here from load until dismissal,
     * whether or not it has loaded.
     */
    private final Map<String, MoPubInterstitial> interstitials = new HashMap<String, MoPubInterstitial>();
    /** Rewarded video unit id → the ad_extra the game loaded it with. */
    private final Map<String, String> rewardedExtras = new HashMap<String, String>();

    @Override
    public String getFlag() {
        return TrxqAdvertising.MOPUB;
    }

    @Override
    public void Init(Application app) {
        // One listener for every rewarded unit; its events carry only the unit id, so report
        // fetches the stored extra.
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {
                report("loaded", AdvertisingType.RewardedVideo, adUnitId, null, null);
            }

            @Override
            public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                // MoPub error codes become code = the enum constant's position and msg = its name.
                report("load_failed", AdvertisingType.RewardedVideo, adUnitId, errorCode.ordinal(), errorCode.name());
            }

            @Override
            public void onRewardedVideoStarted(String adUnitId) {
                report("shown", AdvertisingType.RewardedVideo, adUnitId, null, null);
            }

            @Override
            public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
                report("show_failed", AdvertisingType.RewardedVideo, adUnitId, errorCode.ordinal(), errorCode.name());
            }

            @Override
            public void onRewardedVideoClosed(String adUnitId) {
                report("closed", AdvertisingType.RewardedVideo, adUnitId, null, null);
            }

            @Override
            public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
                // One completion may name several units; each gets its own rewarded message with
                // the same reward label and amount.
                for (String adUnitId : adUnitIds) {
                    JSONObject jo = message("rewarded", AdvertisingType.RewardedVideo, adUnitId);
                    try {
                        jo.put("reward_type", reward.getLabel());
                        jo.put("reward_amount", reward.getAmount());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    TrxqAdvertising.SendUnityMessage(jo.toString());
                }
            }
        });
    }

    @Override
    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void LoadAd(final String type, final String id, final String name, String jsonValue) {
        // Both the SDK start and new interstitials need an activity, so a load before onCreate
        // fails at once.
        if (activity == null) {
            report("load_failed", type, id, -1, "no activity");
            return;
        }
        // The load is wrapped so it can run now or, before the SDK is up, later from the init
        // callback.
        Runnable load;
        if (AdvertisingType.Interstitial.equals(type)) {
            load = new Runnable() {
                @Override
                public void run() {
                    loadInterstitial(id, name);
                }
            };
        } else if (AdvertisingType.RewardedVideo.equals(type)) {
            load = new Runnable() {
                @Override
                public void run() {
                    // The extra is recorded before loading so the listener's loaded or load_failed
                    // for this unit carries it; a later load of the same id overwrites it.
                    rewardedExtras.put(id, name);
                    MoPubRewardedVideos.loadRewardedVideo(id);
                }
            };
        } else {
            report("load_failed", type, id, -1, "unsupported ad_type");
            return;
        }
        if (MoPub.isSdkInitialized()) {
            load.run();
            return;
        }
        pendingLoads.add(load);
        if (!sdkStarting) {
            sdkStarting = true;
            // The SDK is configured with the unit id of the load that starts it; only the first
            // load does this.
            MoPub.initializeSdk(activity, new SdkConfiguration.Builder(id).build(), new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    // The queue is copied and cleared before running, so each waiting load runs
                    // exactly once.
                    List<Runnable> loads = new ArrayList<Runnable>(pendingLoads);
                    pendingLoads.clear();
                    for (Runnable r : loads) {
                        r.run();
                    }
                }
            });
        }
    }

    private void loadInterstitial(final String id, final String name) {
        // A reload of the same unit destroys the previous interstitial before creating its
        // replacement.
        MoPubInterstitial old = interstitials.remove(id);
        if (old != null) {
            old.destroy();
        }
        final MoPubInterstitial ad = new MoPubInterstitial(activity, id);
        // Registered before load so ShowAd finds it even while it is loading; show() then decides
        // whether it is ready.
        interstitials.put(id, ad);
        ad.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                report("loaded", AdvertisingType.Interstitial, id, name, null, null);
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                report("load_failed", AdvertisingType.Interstitial, id, name, errorCode.ordinal(), errorCode.name());
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                report("shown", AdvertisingType.Interstitial, id, name, null, null);
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                report("closed", AdvertisingType.Interstitial, id, name, null, null);
                // A dismissed interstitial is dropped and destroyed, so the unit must be loaded
                // again before the next ShowAd.
                interstitials.remove(id);
                interstitial.destroy();
            }
        });
        ad.load();
    }

    @Override
    public void ShowAd(String type, String id, String name, String jsonValue) {
        if (AdvertisingType.Interstitial.equals(type)) {
            MoPubInterstitial ad = interstitials.get(id);
            if (ad == null || !ad.show()) {
                report("show_failed", type, id, name, -1, "no ad loaded");
            }
        } else if (AdvertisingType.RewardedVideo.equals(type)) {
            // Checked first so a unit without a ready video is reported to the game instead of
            // asking MoPub to show nothing.
            if (!MoPubRewardedVideos.hasRewardedVideo(id)) {
                report("show_failed", type, id, name, -1, "no ad loaded");
                return;
            }
            MoPubRewardedVideos.showRewardedVideo(id);
        } else {
            report("show_failed", type, id, name, -1, "unsupported ad_type");
        }
    }

    private JSONObject message(String event, String type, String id) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("ad_flag", getFlag());
            jo.put("ad_event", event);
            jo.put("ad_type", type);
            jo.put("ad_unitId", id);
            // Only rewarded units keep an extra here; interstitial events get theirs from the name
            // argument, and anything else falls back to "".
            String extra = AdvertisingType.RewardedVideo.equals(type) ? rewardedExtras.get(id) : null;
            jo.put("ad_extra", extra == null ? "" : extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * For callers that have no extra: the JSON keeps what message found, such as a rewarded unit's
     * stored extra or "".
     */
    private void report(String event, String type, String id, Integer code, String msg) {
        report(event, type, id, null, code, msg);
    }

    private void report(String event, String type, String id, String name, Integer code, String msg) {
        JSONObject jo = message(event, type, id);
        try {
            // A non-null name overrides the looked-up extra, so interstitial events and direct
            // failures echo what the game passed.
            if (name != null) {
                jo.put("ad_extra", name);
            }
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
