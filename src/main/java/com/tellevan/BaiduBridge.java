/*
 * Wraps the Baidu game SDK and turns its IResponse result codes into small callback interfaces for
 * the game. onApplicationCreate runs when the application starts. doinit configures and starts the
 * SDK and reports through BaiduBridge_InitcallBack. Login, payment, phone binding, character
 * updates and exit each go through their own method. Every callback is called from inside the
 * SDK's response listener, not when the wrapper method returns. onResume and onPause pass the
 * activity lifecycle through unchanged.
 */
package com.tellevan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;
import com.xl.data.StarExtendDataInfo;
import com.xl.data.StarPayInfo;

import java.util.Map;

public class BaiduBridge {
    public static void onResume(Activity ctx) {
        BDGameSDK.onResume(ctx);
    }

    public static void onPause(Activity ctx) {
        BDGameSDK.onPause(ctx);
    }

    public static void onApplicationCreate(Application app) {
        BDGameSDK.initApplication(app);
    }

    public interface BaiduBridge_InitcallBack {
        void initSuccess();

        void initError(String msg);
    }

    /**
     * AppId must be a decimal integer string; otherwise Integer.parseInt throws
     * NumberFormatException before any SDK call. Online mode, the release domain and disabled ads
     * are fixed, and only the orientation follows isLandScape. back must be non-null, since both
     * outcomes call it.
     */
    public static void doinit(Activity context, String AppId, String AppKey, boolean isLandScape, final BaiduBridge_InitcallBack back) {
        BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();
        mBDGameSDKSetting.setAppID(Integer.parseInt(AppId));
        mBDGameSDKSetting.setAppKey(AppKey);
        mBDGameSDKSetting.setMode(BDGameSDKSetting.SDKMode.ONLINE); //    ONLINE--线上体验,DEBUG--连接测试
        mBDGameSDKSetting.setEnableAds(false);
        mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);  // RELEASE--线上环境
        mBDGameSDKSetting.setOrientation(isLandScape?BDGameSDKSetting.Orientation.LANDSCAPE: BDGameSDKSetting.Orientation.PORTRAIT); // SDK设置，横屏或者竖屏

        BDGameSDK.init(context, mBDGameSDKSetting, new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                // Any non-zero code counts as failure, and the SDK's description is replaced by
                // the fixed text "init fail".
                if (resultCode != 0) {
                    // 初始化失败
                    back.initError("init fail");
                    return;
                }
                // 初始化成功
                back.initSuccess();
            }
        });
    }

    public static void logAfEvent(Context ctx, String key, Map<String, Object> value){
        BDGameSDK.logAfEvent(ctx, key, value);
    }

    public static void logout() {
        BDGameSDK.logout();
    }

    public interface BaiduBridge_BindPhonecallBack {
        void success();
    }

    /**
     * Nothing happens when a phone number is already bound, so back is not called in that case.
     * back may be null, and a non-zero result is silently ignored.
     */
    public static void bindPhoneNum(Context context, final BaiduBridge_BindPhonecallBack back){
        if (!BDGameSDK.hasBindPhoneNum(context)) {
            BDGameSDK.bindPhoneNum(context, new IResponse<Void>() {
                @Override
                public void onResponse(int resultCode, String resultDesc, Void extraData) {
                    if (0 == resultCode && back!= null) {
                        back.success();
                    }
                }
            });
        }
    }

    public static boolean hasBindPhoneNum(Context context){
        return BDGameSDK.hasBindPhoneNum(context);
    }

    public interface BaiduBridge_SessioncallBack {
        void response();
    }

    /**
     * back fires only for result code 0 and must be non-null; other codes are ignored.
     */
    public static void setSessionInvalidListener(final BaiduBridge_SessioncallBack back){
        BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                if (0 == resultCode) {
                    back.response();
                    // 游戏需要在这里处理下账号处理登录异常，重新登录账号
                }
            }
        });
    }

    public interface BaiduBridge_LogincallBack {
        void loginSuccess(String PlayerId, String PlayerToken);

        void loginCancel();

        void loginError(String msg);
    }

    public static void doLogin(final Context context, final BaiduBridge_LogincallBack loginCallBack) {
        BDGameSDK.login(new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                Log.d("login", "this resultCode is " + resultCode);
                // Result codes map as follows: 0 is success, -20 is cancel, and anything else is
                // an error carrying the SDK's description.
                switch (resultCode) {
                    case 0://登录成功
                        // 查询是否账号安全认证。
                        BDGameSDK.queryLoginUserAuthenticateState(context, new IResponse<Integer>() {
                            @Override
                            public void onResponse(int resultCode, String resultDesc, Integer extraData) {
                                Log.i("LoginUserAuth","resultCode" + resultCode + "==" + extraData);
                                Log.i("login","login sucess");
                                Log.i("login",BDGameSDK.getLoginUid());
                                loginCallBack.loginSuccess(BDGameSDK.getLoginUid(), BDGameSDK.getLoginAccessToken());
                            }
                        });
                        break;
                    case -20:
                        //取消登录
                        loginCallBack.loginCancel();
                        break;
                    default:
                        //其他
                        loginCallBack.loginError(resultDesc);
                }
            }
        });
    }

    public interface BaiduBridge_PaycallBack {
        void paymentCancel();
        void paymentSuccess(String data);
        void paymentError(int code, String msg);
    }

    public static void doPay(final Activity context, StarPayInfo payInfo, final BaiduBridge_PaycallBack back) {
        // Google Pay is initialised on every call, before the order is built.
        BDGameSDK.initGooglePay(context);

        String cpOrderId = payInfo.cporderid;
        String goodsName = payInfo.productName;
        // price is a decimal string in yuan, converted to whole cents. "6.99" gives 699.0 and
        // rounds to 699. Rounding matters where the double product lands just below a whole
        // number: a product such as 28.999999999999996 becomes 29. A non-numeric or null price
        // throws here.
        String totalAmount = String.valueOf(Math.round(Double.parseDouble(payInfo.price) * 100));
        int ratio = 1;
        String fpid = payInfo.fpid;
        if (TextUtils.isEmpty(totalAmount)) {
            totalAmount = "0";
        }

        PayOrderInfo payOrderInfo = new PayOrderInfo();
        payOrderInfo.setCooperatorOrderSerial(cpOrderId);
        payOrderInfo.setProductName(goodsName);
        long totalPriceCent = Long.parseLong(totalAmount);  //totalAmount单位为分，整型，传入100代表1元。不要直接传入小数点的元，注意转换
        payOrderInfo.setTotalPriceCent(totalPriceCent);
        payOrderInfo.setRatio(ratio);
        // openid is sent as the CP user id, and fpid as the SDK product id.
        payOrderInfo.setCpUid(payInfo.openid);
        payOrderInfo.setProductId(payInfo.fpid); //传入SDK的支付id

        BDGameSDK.pay(context, payOrderInfo, null, new IResponse<PayOrderInfo>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraData) {
                String resultInfo = "";
                // Code 0 reports only the fixed text "pay success", not resultDesc or the returned
                // order. Code -31 passes the code and a "pay fail:" message, and -30 reports
                // cancel. Any other code calls no callback, so the game hears nothing.
                switch (resultCode) {
                    case 0: //成功
                        resultInfo = "pay success:" + resultDesc;
                        back.paymentSuccess("pay success");
                        break;
                    case -31: //失败
                        resultInfo = "pay fail:" + resultDesc;
                        back.paymentError(resultCode, resultInfo);
                        break;
                    case -30: //取消
                        back.paymentCancel();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Only the four listed event types are reported; any other type is ignored. is_create_role is
     * true only for Type_CreateRole. A null extendInfo or type throws NullPointerException, which
     * the catch prints and swallows along with any exception from the SDK.
     */
    public static void updateGameCharacter(Activity context, StarExtendDataInfo extendInfo){
        try{
            if(extendInfo.type.equals("Type_CreateRole") ||
                    extendInfo.type.equals("Type_EnterGame") ||
                    extendInfo.type.equals("Type_LvUp") ||
                    extendInfo.type.equals("Type_Purchase")){
                // role_name: 游戏中角色名; role_id: 游戏中角色 id; zone_name: 游戏中区服名; zone_id: 游戏中区服 id;
                // role_level 游戏中角色等级; vip_level 游戏中角色 vip 等级；is_create_role 是否创建角色
                BDGameSDK.updateGameCharacter(
                        context, extendInfo.userName, extendInfo.userId, extendInfo.userServerName,
                        extendInfo.userServerId, extendInfo.userLv,
                        extendInfo.userVipLv, (extendInfo.type.equals("Type_CreateRole")));

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface BaiduBridge_ExitcallBack {
        void onExit();
    }

    /**
     * back.onExit runs only when the SDK calls onGameExit, not when doExit returns, so shutdown
     * work belongs in that callback.
     */
    public static void doExit(final Activity context, final BaiduBridge_ExitcallBack back) {
        BDGameSDK.gameExit(context, new OnGameExitListener() {
            @Override
            public void onGameExit() {
                back.onExit();
            }
        });
    }
}
