/*
 * Opens the Naver Cafe community home each time onCreate is called with an activity. Init only
 * stores the Application, and the event methods are empty. onCreate reads the cafe id, client id
 * and client secret from metadata and initializes Glink with them. It then registers a listener
 * that shows a toast once the SDK starts, and finally opens the home screen.
 */
package com.ixvinia.analytics.naver;

import android.app.Activity;
import android.app.Application;
import android.widget.Toast;

import com.naver.glink.android.sdk.Glink;
import com.ixvinia.analytics.Analytics;
import com.xl.data.StarExtendDataInfo;
import com.xl.utils.StarUtils;

public class NaverCafe implements Analytics {
    private Application application;

    @Override
    public String getFlag() {
        return "naver";
    }

    @Override
    public void Init(Application app) {
        System.out.println("==============NaverCafe Init===========");
        application = app;
    }

    @Override
    public void Send(String eventName, String jsondata) {}

    @Override
    public void SendAuto(String eventName, StarExtendDataInfo extendInfo) {
    }

    @Override
    public void SendPurchase(StarExtendDataInfo extendInfo) {
    }

    @Override
    public void onCreate(Activity activity) {
        System.out.println("==============NaverCafe onCreate===========");

        // The cafe id must be decimal integer text. Otherwise parseInt throws
        // NumberFormatException before Glink.init is ever reached.
        String cafeId = StarUtils.getObjectFromApplicationMetaData(activity, "NAVER_CAFE_ID").toString();
        String clientId = StarUtils.getObjectFromApplicationMetaData(activity, "NAVER_CLIENT_ID").toString();
        String clientSecret = StarUtils.getObjectFromApplicationMetaData(activity, "NAVER_CLIENT_SECRET").toString();

        System.out.println("==============NaverCafe cafeId==========="+cafeId);
        Glink.init(activity, clientId, clientSecret, Integer.parseInt(cafeId));

// Glink 초기화 이후 실행
        Glink.setOnSdkStartedListener(new Glink.OnSdkStartedListener() {
            @Override
            public void onSdkStarted() {
                // Glink가 준비된 후 실행할 코드
                Toast.makeText(activity, "SDK 시작", Toast.LENGTH_LONG).show();
            }});
        // The listener is registered before startHome, so it is already in place when the home
        // screen is opened.
        Glink.startHome(activity);
    }

    @Override
    public void onResume(Activity activity) {

    }
}
