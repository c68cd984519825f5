/*
 * The contract every analytics back-end implements: lifecycle hooks from the app and activity,
 * plus three ways an event reaches it, with getFlag naming the back-end in TrxqAnalytics's init
 * log.
 */
package com.ixvinia.analytics;

import android.app.Activity;
import android.app.Application;

import com.xl.data.StarExtendDataInfo;

/**
 * Analytics back-end adapter. TrxqAnalytics calls every enabled one.
 */
public interface Analytics {
    String getFlag();

    void Init(Application app);

    void onCreate(Activity activity);

    void onResume(Activity activity);

    /** A game-named event; jsondata is {"param":"<json string>"} or null. */
    void Send(String eventName, String jsondata);

    /** One of the shared event names (RegistrationComplete, LoginSuccess, LevelAchieved, Exit, ...). */
    void SendAuto(String eventName, StarExtendDataInfo extendInfo);

    void SendPurchase(StarExtendDataInfo extendInfo);
}
