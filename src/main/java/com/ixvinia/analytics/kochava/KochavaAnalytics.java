/*
 * Kochava adapter behind the shared Analytics interface. Init configures the Kochava tracker with
 * a GUID from application metadata and keeps the Application for later lookups. SendAuto maps a
 * few known event names to numeric Kochava event types and sends every other name as a custom
 * named event. SendPurchase sends a type-6 event carrying the price and a currency taken from
 * metadata, while the remaining callbacks do nothing.
 */
package com.ixvinia.analytics.kochava;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.kochava.base.Tracker;
import com.ixvinia.analytics.Analytics;
import com.xl.data.StarExtendDataInfo;
import com.xl.utils.StarUtils;

public class KochavaAnalytics implements Analytics {
    /**
     * Set by Init and read by SendPurchase for the currency lookup, so Init must run before any
     * purchase is sent.
     */
    private Application application;
    @Override
    public String getFlag() {
        return "kochava";
    }

    @Override
    public void Init(Application app) {
        application = app;
        // The GUID is read from metadata twice, once for this log line and once for the
        // configuration below.
        Log.e("TrxqAnalyticApplication", "KOCHAVA_GUID:"+(String)StarUtils.getObjectFromApplicationMetaData(app, "KOCHAVA_GUID"));
        Tracker.configure
                (
                        new Tracker.Configuration(app)
                                .setAppGuid((String)StarUtils.getObjectFromApplicationMetaData(app, "KOCHAVA_GUID"))
                                .setLogLevel(3)
                );
    }

    @Override
    public void Send(String eventName, String jsondata) {}

    @Override
    public void SendAuto(String eventName, StarExtendDataInfo extendInfo) {
        // Kochava standard event type ids; 0 means send as a custom named event
        int eventType = 0;
        if( "RegistrationComplete".equals(eventName)){
            eventType = 8;
        }else if("CheckoutStart".equals(eventName)){
            eventType = 4;
        }else if("LevelAchieved".equals(eventName)){
            eventType = 5;
        }else if("Achievement".equals(eventName)){
            eventType = 1;
        }else if("TutorialComplete".equals(eventName)){
            eventType = 10;
        }else if("AddPaymentInfo".equals(eventName)){
            eventType = 2;
        }
        // A name that matched none of the branches keeps 0, so "LoginSuccess", for example, goes
        // out as a custom event under its own name.
        if(eventType != 0 ){
            Tracker.Event event = new Tracker.Event(eventType);
            Tracker.sendEvent(event);
        }else{
            Tracker.Event event = new Tracker.Event(eventName);
            Tracker.sendEvent(event);
        }
    }

    @Override
    public void SendPurchase(StarExtendDataInfo extendInfo) {
        // A null or empty price skips the event entirely. Non-numeric text passes this check, and
        // then parseDouble throws NumberFormatException out of this method.
        if(extendInfo.purchase_price == null || extendInfo.purchase_price.equals("")){
            return;
        }
        // The currency is looked up again on every purchase, from the Application stored by Init.
        String ANALYTICS_CURRENCY = StarUtils.getObjectFromApplicationMetaData(application, "ANALYTICS_CURRENCY").toString();
        Tracker.Event event = new Tracker.Event(6);
        event.setPrice(Double.parseDouble(extendInfo.purchase_price));
        event.setCurrency(ANALYTICS_CURRENCY);
        Tracker.sendEvent(event);
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }
}
