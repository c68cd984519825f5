/*
 * Reyun tracking adapter. Init turns on debug mode when the Analytics_Debug metadata reads "1",
 * then initializes the SDK with an app key and channel id from metadata. SendAuto forwards
 * registration and login with the user id, shuts the SDK down on "Exit", and ignores every other
 * name. SendPurchase builds an order id and records both an order and a payment for the same price
 * and currency.
 */
package com.ixvinia.analytics.reyun;

import android.app.Activity;
import android.app.Application;

import com.reyun.tracking.sdk.Tracking;
import com.ixvinia.analytics.Analytics;
import com.xl.data.StarExtendDataInfo;
import com.xl.utils.StarUtils;

public class ReyunAnalytics implements Analytics {
    private Application application;
    @Override
    public String getFlag() {
        return "reyun";
    }

    @Override
    public void Init(Application app) {
        application = app;
        // String.valueOf maps an absent value to "null", so missing metadata means debug off
        // instead of an exception. An Integer 1 also becomes "1".
        boolean Analytics_Debug = String.valueOf(StarUtils.getObjectFromApplicationMetaData(app, "Analytics_Debug")).equals("1");
        Tracking.setDebugMode(Analytics_Debug);

        String reyun_appKey = StarUtils.getObjectFromApplicationMetaData(app, "reyun_appKey").toString();
        String reyun_channelId = StarUtils.getObjectFromApplicationMetaData(app, "reyun_channelId").toString();
        Tracking.initWithKeyAndChannelId(app, reyun_appKey, reyun_channelId);
    }

    @Override
    public void Send(String eventName, String jsondata) {

    }

    @Override
    public void SendAuto(String eventName, StarExtendDataInfo extendInfo)
    {
        if( "RegistrationComplete".equals(eventName)){
            Tracking.setRegisterWithAccountID(extendInfo.userId);
        }
        else if("LoginSuccess".equals(eventName)){
            Tracking.setLoginSuccessBusiness(extendInfo.userId);
        }
        else if("Exit".equals(eventName)){
           Tracking.exitSdk();
        }
    }

    @Override
    public void SendPurchase(StarExtendDataInfo extendInfo) {
        System.out.println("============SendPurchase========");
        if(extendInfo.purchase_price == null || extendInfo.purchase_price.equals("")){
            return;
        }
        String ANALYTICS_CURRENCY = StarUtils.getObjectFromApplicationMetaData(application, "ANALYTICS_CURRENCY").toString();
        // Current epoch seconds, truncated to int.
        int t = (int)(System.currentTimeMillis() / 1000);
        // The parts are joined without a separator. For example, t=1000, userId "u7" and a random
        // value of 42 give "1000u742", where the random part is 0 to 99.
        String cporderid = (String.valueOf(t))+extendInfo.userId+(int)(Math.random()*100);
        System.out.println("============SendPurchase========"+cporderid+" "+extendInfo.purchase_price);
        // The same order id links the payment to this order. The payment method is the fixed text
        // "alipay", and a non-numeric price makes parseFloat throw NumberFormatException.
        Tracking.setOrder(cporderid, ANALYTICS_CURRENCY, Float.parseFloat(extendInfo.purchase_price));
        Tracking.setPayment(cporderid, "alipay", ANALYTICS_CURRENCY, Float.parseFloat(extendInfo.purchase_price));
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }
}
