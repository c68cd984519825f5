/*
 * Forwards analytics calls to Firebase Analytics. The FirebaseAnalytics instance is created only
 * in onCreate, so onCreate must run before Send or SendAuto. Init just keeps the Application used
 * to read the currency meta-data. Send turns the nested "param" object of a JSON payload into a
 * Bundle of Firebase parameters, and SendAuto renames only the level event.
 */
package com.ixvinia.analytics.firebase;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvinia.analytics.Analytics;
import com.xl.data.StarExtendDataInfo;
import com.xl.utils.StarUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TFirebaseAnalytics implements Analytics {
	/**
	 * Null until onCreate; every logEvent call goes through it.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;
	private Application application;
	
	@Override
	public void onCreate(Activity context) {
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

	}

	@Override
	public void onResume(Activity context) {
		
	}

	@Override
	public void Init(Application application) {
		this.application = application;
	}

	@Override
	public void Send(String eventName, String jsondata) {
		System.out.println("========TFirebaseAnalytics======SendEvent====eventName======="+eventName);
		System.out.println("======TFirebaseAnalytics========SendEvent====jsondata======="+jsondata);

		JSONObject jd = null ;
		try {
			if( jsondata != null)
				jd = new JSONObject(jsondata);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONObject param = null;
		try {
			// "param" is read as a string and parsed a second time. A missing key gives "" and
			// leaves param null, so the event is logged with an empty Bundle.
			if( jd != null && !jd.optString("param").equals(""))
				param = new JSONObject(jd.optString("param"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("======TFirebaseAnalytics========SendEvent====param======="+param);
		// Example: param {"price":"4.99","groupId":"g1","success":"1"} yields VALUE 4.99, CURRENCY
		// from meta-data, GROUP_ID "g1" and a long "success" of 1.
		Bundle params = new Bundle();
		
		if( param != null)
		{
			
			String price = param.optString("price");
			System.out.println("======TFirebaseAnalytics========SendEvent====price======="+price);
			if( price != null && !price.equals(""))
			{
				String ANALYTICS_CURRENCY = StarUtils.getObjectFromApplicationMetaData(application,"ANALYTICS_CURRENCY").toString();
				// parseDouble is outside any try block, so a non-numeric price throws
				// NumberFormatException and no event is logged.
				params.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(price));
				params.putString(FirebaseAnalytics.Param.CURRENCY, ANALYTICS_CURRENCY);
			}
			
			String groupId = param.optString("groupId");
			System.out.println("======TFirebaseAnalytics========SendEvent====groupId======="+groupId);
			if( groupId != null && !groupId.equals(""))
			{
				params.putString(FirebaseAnalytics.Param.GROUP_ID, groupId);
			}
			
			String ad_unit_id = param.optString("ad_unit_id");
			System.out.println("======TFirebaseAnalytics========SendEvent====ad_unit_id======="+ad_unit_id);
			if( ad_unit_id != null && !ad_unit_id.equals(""))
			{
				// ad_unit_id is stored under Firebase's ad unit name parameter.
				params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, ad_unit_id);
			}
			
			String success = param.optString("success");
			System.out.println("======TFirebaseAnalytics========SendEvent====success======="+success);
			if( success != null && !success.equals(""))
			{
				// success must be an integer string, or Long.parseLong throws and no event is
				// logged.
				params.putLong("success", Long.parseLong(success));
			}
			
		}
		
		
		
		mFirebaseAnalytics.logEvent(eventName, params);
	}

	@Override
	public String getFlag() {
		return "firebase";
	}

	@Override
	public void SendAuto(String eventName, StarExtendDataInfo extendInfo) {
		Bundle params = new Bundle();
		// Only "LevelAchieved" is renamed, to "level_up", with userLv parsed to a long level.
		// Other names are logged unchanged with an empty Bundle.
		if(("LevelAchieved").equals(eventName))
		{
			eventName = "level_up";
			params.putLong(FirebaseAnalytics.Param.LEVEL, Long.parseLong(extendInfo.userLv));
		}
		
		mFirebaseAnalytics.logEvent(eventName, params);
	}

	@Override
	public void SendPurchase(StarExtendDataInfo extendInfo) {
		// Returns without doing anything when there is no price.
		if( extendInfo.purchase_price == null || extendInfo.purchase_price.equals(""))
			return ;
		
		String ANALYTICS_CURRENCY = StarUtils.getObjectFromApplicationMetaData(application,"ANALYTICS_CURRENCY").toString();
		
    	
	}

}
