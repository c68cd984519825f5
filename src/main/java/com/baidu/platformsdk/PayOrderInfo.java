/*
 * Order record for one purchase, carried between screens inside intents. Its fields are set
 * through setters before it is sent, and writeToParcel and CREATOR copy every field in one fixed
 * order, so the receiving screen gets an equal copy. isPurchaseBaiduGoods is a public field, and
 * the only validation is the serial check.
 */
package com.baidu.platformsdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One purchase as the game orders it. Passed between the pay pages in intents, so it is a Parcel.
 * Amounts are in cents.
 */
public class PayOrderInfo implements Parcelable {

    private String cooperatorOrderSerial;
    private String productName;
    /**
     * Whole cents, for example 199 for 1.99 in the order's currency.
     */
    private long totalPriceCent;
    /**
     * Has a setter only. The value still travels through the parcel.
     */
    private int ratio;
    private String cpUid;
    private String productId;
    private String currencyCode;
    private String extInfo;
    /** "true" when the order buys platform goods (set by the float window's H5 pay). */
    public String isPurchaseBaiduGoods;

    public PayOrderInfo() {
    }

    public String getCooperatorOrderSerial() {
        return cooperatorOrderSerial;
    }

    public void setCooperatorOrderSerial(String cooperatorOrderSerial) {
        this.cooperatorOrderSerial = cooperatorOrderSerial;
    }

    /**
     * The game's order serial must be present and not blank.
     */
    public boolean isCooperatorOrderSerialValid() {
        // Example: null, "" and "   " all give false, while " A1 " gives true because the serial
        // is trimmed only for the test.
        return !TextUtils.isEmpty(cooperatorOrderSerial) && cooperatorOrderSerial.trim().length() > 0;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public long getTotalPriceCent() {
        return totalPriceCent;
    }

    public void setTotalPriceCent(long totalPriceCent) {
        this.totalPriceCent = totalPriceCent;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public String getCpUid() {
        return cpUid;
    }

    public void setCpUid(String cpUid) {
        this.cpUid = cpUid;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cooperatorOrderSerial);
        dest.writeString(productName);
        dest.writeLong(totalPriceCent);
        dest.writeInt(ratio);
        dest.writeString(cpUid);
        dest.writeString(productId);
        dest.writeString(currencyCode);
        dest.writeString(extInfo);
        dest.writeString(isPurchaseBaiduGoods);
    }

    /**
     * Parcelable requires a public static field named exactly CREATOR to rebuild instances.
     */
    public static final Creator<PayOrderInfo> CREATOR = new Creator<PayOrderInfo>() {
        @Override
        public PayOrderInfo createFromParcel(Parcel source) {
            // Fields are assigned directly in writeToParcel's order, bypassing the setters.
            PayOrderInfo info = new PayOrderInfo();
            info.cooperatorOrderSerial = source.readString();
            info.productName = source.readString();
            info.totalPriceCent = source.readLong();
            info.ratio = source.readInt();
            info.cpUid = source.readString();
            info.productId = source.readString();
            info.currencyCode = source.readString();
            info.extInfo = source.readString();
            info.isPurchaseBaiduGoods = source.readString();
            return info;
        }

        @Override
        public PayOrderInfo[] newArray(int size) {
            return new PayOrderInfo[size];
        }
    };
}
