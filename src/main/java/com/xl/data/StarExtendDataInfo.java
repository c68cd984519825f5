/*
 * A plain carrier of one role report: StarSDK.SubmitExtendData fills it from the game's JSON, and
 * TrxqAnalytics and the platform read it.
 */
package com.xl.data;

/**
 * A role report as the game passes it to StarSDK.SubmitExtendData. type is one of Type_CreateRole,
 * Type_EnterGame, Type_LvUp, Type_Purchase or Type_Quit.
 */
public class StarExtendDataInfo {
    public static final String TYPE_CREATE_ROLE = "Type_CreateRole";
    public static final String TYPE_ENTER_GAME = "Type_EnterGame";
    public static final String TYPE_LV_UP = "Type_LvUp";
    public static final String TYPE_PURCHASE = "Type_Purchase";
    public static final String TYPE_QUIT = "Type_Quit";

    /**
     * Compared exactly with the TYPE_ constants; a missing key arrives as "" and matches none.
     */
    public String type;
    public String userName;
    public String userId;
    public String userServerName;
    public String userServerId;
    public String userLv;
    public String userVipLv;
    /** Decimal amount of the purchase being reported, for Type_Purchase. */
    public String purchase_price;
    public String openid;
}
