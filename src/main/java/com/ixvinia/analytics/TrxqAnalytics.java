/*
 * Keeps one static list of analytics back-ends, built by Init from the application's meta-data.
 * Each lifecycle call and event is forwarded to every back-end in the list, in the order they were
 * added. Before Init the list is empty, so every call does nothing. SubmitExtendData turns a role
 * report's type into either a purchase or one shared event name before forwarding.
 */
package com.ixvinia.analytics;

import android.app.Activity;
import android.app.Application;

import com.ixvinia.analytics.appsflyer.AppsFlyerAnalytics;
import com.ixvinia.analytics.facebook.FacebookAnalytics;
import com.ixvinia.analytics.firebase.TFirebaseAnalytics;
import com.ixvinia.analytics.igaw.IGAWAnalytics;
import com.ixvinia.analytics.kochava.KochavaAnalytics;
import com.ixvinia.analytics.naver.NaverCafe;
import com.ixvinia.analytics.reyun.ReyunAnalytics;
import com.xl.data.StarExtendDataInfo;
import com.xl.utils.StarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Static registry that fans analytics calls out to every back-end enabled through manifest
 * meta-data: OPEN_APPSFLYER, OPEN_FACEBOOK, OPEN_FIREBASE, OPEN_IGAW, OPEN_KOCHAVA, OPEN_NAVER,
 * OPEN_REYUN. A key only needs to exist to enable its back-end.
 */
public class TrxqAnalytics {

    /**
     * Filled only by Init and read by every other method.
     */
    private static List<Analytics> analyticsList = new ArrayList<Analytics>();

    public static void Init(Application app) {
        // Cleared first so a repeated Init rebuilds the list rather than adding duplicate
        // back-ends.
        analyticsList.clear();
        // The order of these checks fixes the order in which back-ends are initialised and receive
        // every later call.
        if (StarUtils.getObjectFromApplicationMetaData(app, "OPEN_APPSFLYER") != null) {
            analyticsList.add(new AppsFlyerAnalytics());
        }
        if (StarUtils.getObjectFromApplicationMetaData(app, "OPEN_FACEBOOK") != null) {
            analyticsList.add(new FacebookAnalytics());
        }
        if (StarUtils.getObjectFromApplicationMetaData(app, "OPEN_FIREBASE") != null) {
            analyticsList.add(new TFirebaseAnalytics());
        }
        if (StarUtils.getObjectFromApplicationMetaData(app, "OPEN_IGAW") != null) {
            analyticsList.add(new IGAWAnalytics());
        }
        if (StarUtils.getObjectFromApplicationMetaData(app, "OPEN_KOCHAVA") != null) {
            analyticsList.add(new KochavaAnalytics());
        }
        if (StarUtils.getObjectFromApplicationMetaData(app, "OPEN_NAVER") != null) {
            analyticsList.add(new NaverCafe());
        }
        if (StarUtils.getObjectFromApplicationMetaData(app, "OPEN_REYUN") != null) {
            analyticsList.add(new ReyunAnalytics());
        }

        // Each back-end is logged by its flag, then initialised with the application.
        for (int i = 0; i < analyticsList.size(); i++) {
            System.out.println("TrxqAnalytics Init:" + analyticsList.get(i).getFlag());
            analyticsList.get(i).Init(app);
        }
    }

    public static void onCreate(Activity activity) {
        for (int i = 0; i < analyticsList.size(); i++) {
            analyticsList.get(i).onCreate(activity);
        }
    }

    public static void onResume(Activity activity) {
        for (int i = 0; i < analyticsList.size(); i++) {
            analyticsList.get(i).onResume(activity);
        }
    }

    /** A game-named event to every back-end; jsondata is {"param":"<json string>"} or null. */
    public static void Send(String eventName, String jsondata) {
        for (int i = 0; i < analyticsList.size(); i++) {
            analyticsList.get(i).Send(eventName, jsondata);
        }
    }

    /**
     * A role report as shared events: Type_CreateRole → RegistrationComplete, Type_EnterGame →
     * LoginSuccess, Type_LvUp → LevelAchieved, Type_Quit → Exit; Type_Purchase → SendPurchase.
     * Other types are not reported.
     */
    public static void SubmitExtendData(StarExtendDataInfo extendInfo) {
        // A report without a type is ignored, like an unknown type.
        if (extendInfo == null || extendInfo.type == null) {
            return;
        }
        // Purchases go only to SendPurchase; no shared event is sent for them.
        if (StarExtendDataInfo.TYPE_PURCHASE.equals(extendInfo.type)) {
            for (int i = 0; i < analyticsList.size(); i++) {
                analyticsList.get(i).SendPurchase(extendInfo);
            }
            return;
        }
        // Matching is exact and case-sensitive: "Type_LvUp" becomes SendAuto("LevelAchieved",
        // info) on each back-end, while "type_lvup" or "" ends here without a call.
        String eventName;
        if (StarExtendDataInfo.TYPE_CREATE_ROLE.equals(extendInfo.type)) {
            eventName = "RegistrationComplete";
        } else if (StarExtendDataInfo.TYPE_ENTER_GAME.equals(extendInfo.type)) {
            eventName = "LoginSuccess";
        } else if (StarExtendDataInfo.TYPE_LV_UP.equals(extendInfo.type)) {
            eventName = "LevelAchieved";
        } else if (StarExtendDataInfo.TYPE_QUIT.equals(extendInfo.type)) {
            eventName = "Exit";
        } else {
            return;
        }
        // Every back-end gets the same event name and the unchanged report, so any
        // back-end-specific naming happens in its own SendAuto.
        for (int i = 0; i < analyticsList.size(); i++) {
            analyticsList.get(i).SendAuto(eventName, extendInfo);
        }
    }
}
