/*
 * Connects the app's analytics calls to the IGAWorks SDKs: common session tracking, LiveOps and
 * Adbrix commerce. Init keeps the Application and turns on automatic session tracking. onCreate
 * sets the user id to the device id and initialises LiveOps, and onResume hands each resumed
 * activity to LiveOps. Send requests a LiveOps popup resource, SendPurchase reports an Adbrix
 * purchase, and SendAuto does nothing.
 */
package com.ixvinia.analytics.igaw;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductAttrModel;
import com.igaworks.commerce.IgawCommerceProductCategoryModel;
import com.igaworks.commerce.IgawCommerceProductModel;
import com.igaworks.liveops.IgawLiveOps;
import com.igaworks.liveops.livepopup.LiveOpsPopupResourceEventListener;
import com.ixvinia.analytics.Analytics;
import com.melvovo.starutil.func.Device;
import com.xl.data.StarExtendDataInfo;
import com.xl.utils.StarUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IGAWAnalytics implements  Analytics {
	private Application application;
	
	@Override
	public String getFlag() {
		return "igaw";
	}


	@Override
	public void Init(Application context) {
		System.out.println("==============IGAWAnalytics Init===========");
		application = context;
        IgawCommon.autoSessionTracking(application);
		
	}

	@Override
	public void onCreate(Activity context) {
		// The device id serves as the user id, so users are tracked per device.
		IgawCommon.setUserId(context, Device.GetDeviceId());
		IgawLiveOps.initialize(context);

	}

	@Override
	public void onResume(Activity context) {
		/**
		 *  팝업이나, 배너 매뉴얼 호출 시 현재 화면 전환을 위한 Activity를 LiveOps에 전달해줘야 합니다.
		 */
        IgawLiveOps.resume(context);

	}

	@Override
	public void Send(String eventName, String jsondata) {
		
		JSONObject jd = null ;
		try {
			if( jsondata != null)
				jd = new JSONObject(jsondata);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Unlike the other senders, price is read from the top level of the payload, not from a
		// nested "param". A null or unparsable payload gives null.
		String price = jd != null ? jd.optString("price") : null;


		if( price != null && !price.equals(""))
		{
			String ANALYTICS_CURRENCY = StarUtils.getObjectFromApplicationMetaData(application,"ANALYTICS_CURRENCY").toString();
		}
		
			/**
		     * LiveOps 팝업리소스 유입현황을 시각적으로 확인하기 위한 콜백 메소드 입니다.
		     * 해당 메소드는 선택 사항으로, 매뉴얼 리소스 호출 시, 여부와 실패 이유를 전달 받을 수 있습니다.
		     */
		    IgawLiveOps.requestPopupResource(application, new LiveOpsPopupResourceEventListener() {
	            // The popup request goes out on every Send, whatever the event name or payload.
	            // The listener only writes to the log whether a popup resource was received.
	            @Override
	            public void onReceiveResource(boolean isReceivePopupResource) {
	                Log.d("liveops", "isReceivePopupResource? :: "+ isReceivePopupResource);
	            }
	        });

	}

	@Override
	public void SendPurchase(StarExtendDataInfo extendInfo) {
		if( extendInfo.purchase_price == null || extendInfo.purchase_price.equals(""))
			return ;
		
		// The product attributes are three fixed key-value pairs, the same for every purchase.
		HashMap<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("att1", "value1");
		attributes.put("att2", "value2");
		attributes.put("att3", "value3");
		
		IgawCommerceProductAttrModel productAttrModel = new IgawCommerceProductAttrModel(attributes);
		
		// Order id: unix seconds + user id + random number below 100
		String cporderid = String.valueOf((int)(System.currentTimeMillis()/1000)) + 
				extendInfo.userId + 
				String.valueOf((int)(Math.random()*100));
		// Example order id: seconds 1000, userId "42" and random 7 give "1000427". The product is
		// sent with the parsed price, a fixed id and name, KRW currency, category "spar" and
		// mobile payment. A non-numeric price throws NumberFormatException.
		IgawAdbrix.purchase(application, cporderid, IgawCommerceProductModel.create("productID_1", "ProudctName_1",Double.parseDouble(extendInfo.purchase_price), 0, 1, IgawCommerce.Currency.KR_KRW, IgawCommerceProductCategoryModel.create("spar"),productAttrModel), IgawCommerce.IgawPaymentMethod.MobilePayment);
		
		
	}

	@Override
	public void SendAuto(String eventName, StarExtendDataInfo extendInfo) {
		
	}
	
}
