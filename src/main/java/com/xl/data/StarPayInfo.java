/*
 * A plain carrier of one purchase, filled by StarSDK.Pay from the game's JSON before OnPayHandler
 * runs; keys absent from that JSON arrive as empty strings.
 */
package com.xl.data;

/**
 * One purchase as the game passes it to StarSDK.Pay, e.g.
 * {"cporderid":"o1","productName":"60 gems","price":"0.99","fpid":"gems60","openid":"u42"}.
 */
public class StarPayInfo {
    /** The game's own order id. */
    public String cporderid;
    public String productName;
    /** Decimal price in whole currency units, e.g. "0.99". */
    public String price;
    /** The store product id. */
    public String fpid;
    /** The paying player's platform id. */
    public String openid;
}
