/*
 * Forwards the app's analytics calls to the AppsFlyer SDK. Init must run first: it keeps the
 * Application that every logging method passes to AppsFlyerLib, reads the dev key from manifest
 * meta-data and starts the SDK. Send takes a JSON payload whose nested "param" may supply a price
 * and a user id. SendAuto renames the app's own event names to AppsFlyer's standard ones, and
 * SendPurchase logs revenue with the currency from meta-data. The activity hooks do nothing here.
 */
package com.ixvinia.analytics.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.ixvinia.analytics.Analytics;
import com.xl.data.StarExtendDataInfo;
import com.xl.utils.StarUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerAnalytics implements Analytics {
	private Application application;
	@Override
	public void onCreate(Activity context) {
		
	}

	@Override
	public void onResume(Activity context) {
		
	}

	@Override
	public void Init(Application application) {
		// Stored before the key check, so the logging methods still have a context when the SDK is
		// never started.
		this.application = application;
		String AF_KEY = (String) StarUtils.getObjectFromApplicationMetaData(application,"AF_KEY");
		System.out.println("TrxqAnalyticApplication:open_appsflayer:"+ AF_KEY);
		// With no AF_KEY meta-data the SDK is neither initialised nor started, yet the other
		// methods still call AppsFlyerLib.
		if( TextUtils.isEmpty(AF_KEY))
			return;
		
		// Debug logging turns on only when the meta-data value's text is exactly "1"; it may be absent.
		boolean Analytics_Debug = String.valueOf(StarUtils.getObjectFromApplicationMetaData(application,"Analytics_Debug")).equals("1");
		if( Analytics_Debug)
		{
			AppsFlyerLib.getInstance().setDebugLog(Analytics_Debug);
		}
		
		// The conversion and attribution callbacks are empty, so attribution results arrive but
		// are not used.
		AppsFlyerLib.getInstance().init(AF_KEY, new AppsFlyerConversionListener() {
		    @Override
		    public void onConversionDataSuccess(Map<String, Object> conversionData) {
		    	
		    }
		    @Override
		    public void onConversionDataFail(String error) {
		        
		    }
		    @Override
		    public void onAppOpenAttribution(Map<String, String> conversionData) {
		    	
		    }
		    @Override
		    public void onAttributionFailure(String error) {
		       
		    }
		}, application.getApplicationContext());
		
		// start comes after init, which supplied the dev key.
		AppsFlyerLib.getInstance().start(application);
		
	}

	@Override
	public void Send(String eventName, String jsondata) {
		System.out.println("========AppsFlyerAnalytics======SendEvent====eventName======="+eventName);
		System.out.println("======AppsFlyerAnalytics========SendEvent====jsondata======="+jsondata);

		JSONObject jd = null ;
		try {
			if( jsondata != null)
				jd = new JSONObject(jsondata);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONObject param = null;
		try {
			// "param" is read as a string, so it may be given either as a JSON string or as a
			// nested object; a missing key gives "" and skips parsing. Example:
			// {"param":"{\"price\":\"4.99\",\"openid\":\"u7\"}"} gives price and revenue "4.99"
			// with the meta-data currency, and sets the customer user id to "u7".
			if( jd != null && !jd.optString("param").equals(""))
				param = new JSONObject(jd.optString("param"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("======AppsFlyerAnalytics========SendEvent====param======="+param);
		
		// Stays empty when the payload is null, unparsable or has no param, and the event is then
		// logged with no values; parse errors are only printed.
		Map<String, Object> eventValue = new HashMap<String, Object>();
		
		if( param != null)
		{
			String price = param.optString("price");
			System.out.println("======AppsFlyerAnalytics========SendEvent====price======="+price);
			if( price != null && !price.equals(""))
			{
				String ANALYTICS_CURRENCY = StarUtils.getObjectFromApplicationMetaData(application,"ANALYTICS_CURRENCY").toString();
				eventValue.put(AFInAppEventParameterName.PRICE, price);
				eventValue.put(AFInAppEventParameterName.CURRENCY, ANALYTICS_CURRENCY);
				// Revenue gets the same string as price.
				eventValue.put(AFInAppEventParameterName.REVENUE, price);
			}
			
			String openid = param.optString("openid");
			System.out.println("======AppsFlyerAnalytics========SendEvent====openid======="+openid);
			if( openid != null && !openid.equals(""))
			{
				// The customer user id is set before logEvent, so it is in place when this event
				// is logged.
				AppsFlyerLib.getInstance().setCustomerUserId(openid);
			}
		}
		
		
		
		AppsFlyerLib.getInstance().logEvent(application,eventName,eventValue);
		
	}

	@Override
	public String getFlag() {
		return "appsflyer";
	}

	@Override
	public void SendAuto(String eventName, StarExtendDataInfo extendInfo) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		// Names not matched below pass through unchanged, with an empty value map.
		if(("RegistrationComplete").equals(eventName)) 
			eventName = AFInAppEventType.COMPLETE_REGISTRATION;
		else if(("CheckoutStart").equals(eventName)) {
			eventName = AFInAppEventType.INITIATED_CHECKOUT;
			eventValue.put(AFInAppEventParameterName.REVENUE, extendInfo.purchase_price);
		}
		else if(("LevelAchieved").equals(eventName)) { 
			eventName = AFInAppEventType.LEVEL_ACHIEVED;
			eventValue.put(AFInAppEventParameterName.LEVEL, extendInfo.userLv);
		}
		else if(("Achievement").equals(eventName)) 
			eventName = AFInAppEventType.ACHIEVEMENT_UNLOCKED;
		else if(("TutorialComplete").equals(eventName)) 
			eventName = AFInAppEventType.TUTORIAL_COMPLETION;
		else if(("AddPaymentInfo").equals(eventName)) 
			eventName = AFInAppEventType.ADD_PAYMENT_INFO;
		else if(("LoginSuccess").equals(eventName)){ 
			eventName = AFInAppEventType.LOGIN;
			// Sets the user id from extendInfo before the login event is logged.
			AppsFlyerLib.getInstance().setCustomerUserId(extendInfo.openid);
		}
	
		AppsFlyerLib.getInstance().logEvent(application,eventName,eventValue);
	}

	@Override
	public void SendPurchase(StarExtendDataInfo extendInfo) {
		// Nothing is logged without a price.
		if( extendInfo.purchase_price == null || extendInfo.purchase_price.equals(""))
			return ;
		
		String ANALYTICS_CURRENCY = StarUtils.getObjectFromApplicationMetaData(application,"ANALYTICS_CURRENCY").toString();
		
	    Map<String, Object> eventValue = new HashMap<String, Object>();
	    // Revenue is the price string as given, not parsed to a number.
	    eventValue.put(AFInAppEventParameterName.REVENUE, extendInfo.purchase_price);
	    eventValue.put(AFInAppEventParameterName.CURRENCY, ANALYTICS_CURRENCY);
	    
		AppsFlyerLib.getInstance().logEvent(application,AFInAppEventType.PURCHASE,eventValue);
	}

	
}
