/*
 * Parcelable record of a user in a phone-binding step, carrying identity, phone, two flags, a sign
 * and an access token between components. The creator and writeToParcel together define one format
 * and must change together.
 */
package com.baidu.platformsdk.account;

import android.os.Parcel;
import android.os.Parcelable;

public class BindPhoneUser implements Parcelable {
    public int type;
    public String uid;
    public String phone;
    public boolean verified;
    public boolean checked;
    public String sign;
    public String accessToken;

    public static final Parcelable.Creator<BindPhoneUser> CREATOR = new Parcelable.Creator<BindPhoneUser>() {
        @Override
        public BindPhoneUser[] newArray(int size) {
            return new BindPhoneUser[size];
        }

        @Override
        public BindPhoneUser createFromParcel(Parcel source) {
            BindPhoneUser phoneUser = new BindPhoneUser();
            // Reads follow the exact write order below: the int type, then uid and phone, the two
            // flags, sign, and the access token. Changing the order on one side shifts every later
            // field.
            phoneUser.type = source.readInt();
            phoneUser.uid = source.readString();
            phoneUser.phone = source.readString();
            // Flags travel as ints, and only 1 reads back as true, so a stored 2 would become
            // false.
            phoneUser.verified = source.readInt() == 1;
            phoneUser.checked = source.readInt() == 1;
            phoneUser.sign = source.readString();
            phoneUser.accessToken = source.readString();
            return phoneUser;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.uid);
        dest.writeString(this.phone);
        dest.writeInt(this.verified ? 1 : 0);
        dest.writeInt(this.checked ? 1 : 0);
        dest.writeString(this.sign);
        dest.writeString(this.accessToken);
    }
}
