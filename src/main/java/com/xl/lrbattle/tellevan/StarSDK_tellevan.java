/*
 * Connects the StarSDK base-class hooks to BaiduBridge calls and reports each result back through
 * the base class's Send*Message methods. "0" means success and "-1" means an error. The shared
 * currentActivity, payInfo and extendInfo fields come from the base class. Login, pay and exit
 * report back from bridge callbacks, while logout and character updates are fire-and-forget.
 * OnExcuteOtherHandler and OnGetSDKDataHandler take string commands for analytics events, phone
 * binding and the bind-phone status.
 */
package com.xl.lrbattle.tellevan;

import android.text.TextUtils;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.tellevan.BaiduBridge;
import com.xl.lrbattle.StarSDK;
import com.xl.utils.GameInterFace;
import com.xl.utils.StarUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//hw-baidu管道
public class StarSDK_tellevan extends StarSDK {
	/**
	 * The listener is registered before init success is reported, so an expired session after init
	 * reaches the game. This method has no failure path.
	 */
	@Override
	protected void OnInitHandler() {
		//sessionid失效时的处理方法
		BaiduBridge.setSessionInvalidListener(new BaiduBridge.BaiduBridge_SessioncallBack() {
			@Override
			public void response() {
				// An expired session is reported with the same "0" logout code as a voluntary
				// logout.
				SendLogoutMessage("0");
			}
		});
		//初始化成功
		SendInitMessage("0");
	}

	@Override
	protected void OnLoginHandlerByType(String loginType) {
		// loginType is ignored; there is one bridge login flow for every type.
		BaiduBridge.doLogin(currentActivity, new BaiduBridge.BaiduBridge_LogincallBack() {
			@Override
			public void loginSuccess(String uid, String sessionkey) {
				//登录成功
				SendLoginMessage("0", uid, sessionkey, null);
			}

			@Override
			public void loginError(String ex) {
				//登录错误
				SendLoginMessage("-1", null, null, null);
			}

			@Override
			public void loginCancel() {
				//取消登录
				//跳到登录页面
				login();
			}
		});
	}

	@Override
	protected void OnLogoutHandler() {
		//注销成功
		BaiduBridge.logout();
		// Success is reported right after the bridge call, without waiting for any bridge
		// callback.
		SendLogoutMessage("0");
	}

	@Override
	protected void OnPayHandler() {
		// payInfo must be filled by the base class before this hook runs.
		BaiduBridge.doPay(currentActivity, payInfo,
				new BaiduBridge.BaiduBridge_PaycallBack() {
					@Override
					public void paymentSuccess(String msg) {
						//支付成功
						SendPayMessage("0", msg);
					}

					@Override
					public void paymentError(int errorCode, String msg) {
						//支付失败
						SendPayMessage("-1", msg);
					}

					@Override
					public void paymentCancel() {
						//支付取消
						SendPayCancelMessage("0");
					}
				});
	}

	@Override
	protected void OnExcuteOtherHandler(String type, String value) {
		System.out.println("StarSDK_tellevan-ExcuteOther:type:"+type);
		System.out.println("StarSDK_tellevan-ExcuteOther:jsonValue:"+value);
		JSONObject jo = null;
		try {
			// An empty value leaves jo null, which skips the appsflyer branch entirely.
			if (!TextUtils.isEmpty(value)){
				jo = new JSONObject(value);
			}
			if (type.equals("appsflyer") && jo != null) {
				String key = jo.optString("key");
				
				JSONObject paramJSON = null;
				// "param" holds a nested JSON string, parsed separately. For example,
				// {"key":"buy","param":"{\"price\":\"6\",\"openid\":\"u1\"}"} gives PRICE and
				// REVENUE "6", the manifest currency and customer id "u1".
				if (!jo.optString("param").equals("")) {
					paramJSON = new JSONObject(jo.optString("param"));
				} 
				
				Map<String, Object> eventValue = new HashMap<String, Object>();
				
				if (paramJSON != null) {
					String price = paramJSON.optString("price");
					System.out.println("StarSDK_baidu_hw-ExcuteOther:========SendEvent====price======="+price);
					if (price != null && !price.equals("")) {
						// The currency comes from the ANALYTICS_CURRENCY application metadata
						// rather than the event.
						String ANALYTICS_CURRENCY = StarUtils.getObjectFromApplicationMetaData(currentActivity,
								"ANALYTICS_CURRENCY").toString();
						eventValue.put(AFInAppEventParameterName.PRICE, price);
						eventValue.put(AFInAppEventParameterName.CURRENCY, ANALYTICS_CURRENCY);
						eventValue.put(AFInAppEventParameterName.REVENUE, price);
					}
					
					String openid = paramJSON.optString("openid");
					System.out.println("======AppsFlyerAnalytics========SendEvent====openid======="+openid);
					if (openid != null && !openid.equals("")) {
						AppsFlyerLib.getInstance().setCustomerUserId(openid);
					}
				}
				// The event is sent even with an empty map when there is no param or price.
				BaiduBridge.logAfEvent(currentActivity, key, eventValue);
			}else if(type.equals("bindPhone")){
				// Only the success callback is handled, and it sends an empty JSON object "{}" as
				// the payload.
				BaiduBridge.bindPhoneNum(currentActivity, new BaiduBridge.BaiduBridge_BindPhonecallBack() {

					@Override
					public void success() {
						System.out.println("StarSDK_tellevan-bindPhoneNum" + " success");
						JSONObject jo = new JSONObject();
						StarSDK.getInstance().SendMessage(GameInterFace.STARSDK_BIND_PHONE_CALLBACK, jo.toString());
					}
				});
			}
		} catch (JSONException e){
			// Malformed JSON is only printed; no message goes back to the game.
			e.printStackTrace();
		}
	}

	@Override
	protected void OnExitHandler() {
		BaiduBridge.doExit(currentActivity, new BaiduBridge.BaiduBridge_ExitcallBack() {
			@Override
			public void onExit() {
				// Exit is reported only when the bridge calls onExit.
				SendExitMessage("0");
			}
		});
	}

	@Override
	protected void OnSubmitExtendDataHandler() {
		BaiduBridge.updateGameCharacter(currentActivity,extendInfo);
	}
	@Override
	protected String OnGetSDKDataHandler(String type, String value) {
		// Unknown types return the empty string. "hasBindPhone" returns "1" or "0".
		String result = "";
		if (type.equals("hasBindPhone")) {
			boolean has_bind = BaiduBridge.hasBindPhoneNum(currentActivity);
			result = has_bind ? "1": "0";
		}
		return result;
	}
}
