/*
 * Parcelable pair of an int type and a content string.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;

public class SecurityInfo implements Parcelable {
    public int type;
    public String content;

    public SecurityInfo() {
    }

    public static final Parcelable.Creator<SecurityInfo> CREATOR = new Parcelable.Creator<SecurityInfo>() {
        @Override
        public SecurityInfo[] newArray(int size) {
            return new SecurityInfo[size];
        }

        @Override
        public SecurityInfo createFromParcel(Parcel source) {
            SecurityInfo info = new SecurityInfo();
            // The int comes first and the string second, the order writeToParcel uses; swapping
            // one side alone corrupts both fields.
            info.type = source.readInt();
            info.content = source.readString();
            return info;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.content);
    }
}
