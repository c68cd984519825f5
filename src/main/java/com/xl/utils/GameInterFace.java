package com.xl.utils;

/**
 * Names of the game object methods that receive StarSDK's answers through
 * UnityPlayer.UnitySendMessage(StarSDK.ObserverGameObject, method, json).
 */
public class GameInterFace {
    /** {"code"}: "0" when the platform is ready. */
    public static final String STARSDK_INIT_CALLBACK = "StarSDKInitCallBack";
    /** {"code","uid","token","msg"}: "0" with the account, "-1" on error. */
    public static final String STARSDK_LOGIN_CALLBACK = "StarSDKLoginCallBack";
    /** {"code"}: "0" when logged out, also when the session ran out. */
    public static final String STARSDK_LOGOUT_CALLBACK = "StarSDKLogoutCallBack";
    /** {"code","msg"}: "0" paid, "-1" failed. */
    public static final String STARSDK_PAY_CALLBACK = "StarSDKPayCallBack";
    /** {"code"}: the person cancelled the payment. */
    public static final String STARSDK_PAY_CANCEL_CALLBACK = "StarSDKPayCancelCallBack";
    /** {}: a phone number was bound to the account. */
    public static final String STARSDK_BIND_PHONE_CALLBACK = "StarSDKBindPhoneCallBack";
    /** {"code"}: "0" when the player chose to leave in the platform's exit dialog; the game then calls exitGame. */
    public static final String STARSDK_EXIT_CALLBACK = "StarSDKExitCallBack";
}
