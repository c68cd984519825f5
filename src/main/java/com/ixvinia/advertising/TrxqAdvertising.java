/*
 * Fans ad requests out to every enabled ad network adapter. Init must run first: it reads the
 * OPEN_AD_MOPUB and OPEN_AD_ADMOB meta-data flags, adds the adapter for each one found to the
 * shared static list (MoPub before AdMob), and initialises each adapter. onCreate, LoadAd and
 * ShowAd then walk that list in order. ExcuteOther parses a JSON command and routes it to LoadAd
 * or ShowAd, and SendUnityMessage passes results back to the Unity game object.
 */
package com.ixvinia.advertising;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.ixvinia.advertising.admob.AdmobAdvertising;
import com.ixvinia.advertising.mopub.MopubAdvertising;
import com.unity3d.player.UnityPlayer;
import com.xl.lrbattle.StarSDK;
import com.xl.utils.StarUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TrxqAdvertising {

    public static final String ADMOB = "ad_admob";
    public static final String MOPUB = "ad_mopub";

    /**
     * All static methods share this list, and it stays empty until Init runs, so earlier calls
     * reach no network. A second Init call appends another adapter of each kind.
     */
    private static List<Advertising> adsList = new ArrayList<Advertising>();
    private static JSONObject json_data;

    private static Object OPEN_AD_MOPUB;
    private static Object OPEN_AD_ADMOB;

    public static void Init(Application app){

        OPEN_AD_MOPUB = StarUtils.getObjectFromApplicationMetaData(app,"OPEN_AD_MOPUB");
        OPEN_AD_ADMOB = StarUtils.getObjectFromApplicationMetaData(app,"OPEN_AD_ADMOB");

        // Only a non-null lookup result matters here; the flag's value is not inspected.
        if(OPEN_AD_MOPUB!=null){
            adsList.add(new MopubAdvertising());
        }

        if(OPEN_AD_ADMOB!=null){
            adsList.add(new AdmobAdvertising());
        }

        for(int i=0;i<adsList.size();i++){
            adsList.get(i).Init(app);
        }
    }

    public static void onCreate(Activity activity) {
        for (int i = 0; i < adsList.size(); i++) {
            adsList.get(i).onCreate(activity);
        }
    }

    /**
     * A null or empty jsonValue returns at once. Missing keys become "" through optString, and any
     * type other than the two exact names does nothing. Example: type "TrxqAdvertising.ShowAd"
     * with {"ad_type":"Banner","ad_unitId":"x"} calls ShowAd with ad_extra "". Malformed JSON is
     * printed and dropped.
     */
    public static void ExcuteOther(String type,String jsonValue){
        if(TextUtils.isEmpty(jsonValue)){
            return;
        }

        try {
            JSONObject jo = new JSONObject(jsonValue);
            String ad_type = jo.optString("ad_type");
            String ad_unitId= jo.optString("ad_unitId");
            String ad_extra= jo.optString("ad_extra");

            if ("TrxqAdvertising.LoadAd".equals(type)) {
                LoadAd(type,ad_type,ad_unitId,ad_extra, jsonValue);
            } else if ("TrxqAdvertising.ShowAd".equals(type)) {
                ShowAd(type,ad_type,ad_unitId,ad_extra, jsonValue);
            }
        }catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs its arguments and then sends the same request to each adapter in list order. The
     * command type itself is not forwarded.
     */
    public static void LoadAd(String type,String ad_type,String ad_unitId,String ad_extra,String jsonValue) {
        System.out.println("LoadAd-type:"+type);
        System.out.println("LoadAd-ad_type:"+ad_type);
        System.out.println("LoadAd-ad_unitId:"+ad_unitId);
        System.out.println("LoadAd-ad_extra:"+ad_extra);
        System.out.println("LoadAd-jsonValue:"+jsonValue);
        for (int i = 0; i < adsList.size(); i++) {
            adsList.get(i).LoadAd(ad_type,ad_unitId,ad_extra,jsonValue);
        }
    }

    /**
     * Works the same way as LoadAd, but calls ShowAd on every adapter.
     */
    public static void ShowAd(String type,String ad_type,String ad_unitId,String ad_extra, String jsonValue) {
        System.out.println("LoadAd-type:"+type);
        System.out.println("LoadAd-ad_type:"+ad_type);
        System.out.println("LoadAd-ad_unitId:"+ad_unitId);
        System.out.println("LoadAd-ad_extra:"+ad_extra);
        System.out.println("LoadAd-jsonValue:"+jsonValue);
        for (int i = 0; i < adsList.size(); i++) {
            adsList.get(i).ShowAd(ad_type,ad_unitId,ad_extra,jsonValue);
        }
    }

    /**
     * Sends jsonValue to the TrxqAdvertisingCallBack method of the Unity object named in
     * StarSDK.ObserverGameObject. While that name is null, the message is dropped.
     */
    public static void SendUnityMessage(String jsonValue){
        if(StarSDK.ObserverGameObject !=null){
            UnityPlayer.UnitySendMessage(StarSDK.ObserverGameObject, "TrxqAdvertisingCallBack", jsonValue);
        }
    }
}
