/*
 * Parcelable pair of a phone number and a message content string, with a readable toString.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;

public class QuickBindPhoneNoSMS implements Parcelable {
    public String phoneNo;
    public String content;

    @Override
    public String toString() {
        // Both fields print as they are, with null shown as null.
        return "SMS {phoneNo:" + phoneNo + ", content:" + content + "}";
    }

    public static final Parcelable.Creator<QuickBindPhoneNoSMS> CREATOR = new Parcelable.Creator<QuickBindPhoneNoSMS>() {
        @Override
        public QuickBindPhoneNoSMS[] newArray(int size) {
            return new QuickBindPhoneNoSMS[size];
        }

        @Override
        public QuickBindPhoneNoSMS createFromParcel(Parcel source) {
            QuickBindPhoneNoSMS sms = new QuickBindPhoneNoSMS();
            // The phone number is read before the content, matching writeToParcel; both are
            // strings, so a mismatch would not fail but would silently swap them.
            sms.phoneNo = source.readString();
            sms.content = source.readString();
            return sms;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.phoneNo);
        dest.writeString(this.content);
    }
}
