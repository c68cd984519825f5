/*
 * Carries an order to the service. Fields travel in declaration order and CREATOR reads them back
 * in that same order. The price is a long, so it needs writeLong and readLong on both sides to
 * keep the stream aligned.
 */
package com.baidu.platformsdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An order as sent to the central SDK service (IService.placeOrder); amounts in cents.
 */
public class OrderInfo implements Parcelable {
    public String cooperatorOrderSerial;
    public String productName;
    /**
     * Whole cents, so a price of 6.00 is stored as 600.
     */
    public long totalPriceCent;
    public int ratio;
    public String cpUid;
    public String productId;
    public String extInfo;

    public OrderInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cooperatorOrderSerial);
        dest.writeString(productName);
        // Pairs with readLong in CREATOR. Writing an int here instead would misalign every field
        // read after it.
        dest.writeLong(totalPriceCent);
        dest.writeInt(ratio);
        dest.writeString(cpUid);
        dest.writeString(productId);
        dest.writeString(extInfo);
    }

    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel source) {
            OrderInfo info = new OrderInfo();
            info.cooperatorOrderSerial = source.readString();
            info.productName = source.readString();
            info.totalPriceCent = source.readLong();
            info.ratio = source.readInt();
            info.cpUid = source.readString();
            info.productId = source.readString();
            info.extInfo = source.readString();
            return info;
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };
}
