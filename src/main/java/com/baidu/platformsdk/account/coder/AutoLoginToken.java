/*
 * Parcelable credential for automatic login, identified by uid and type and carrying a sign and a
 * token. LoginUser nests it inside its own parcel, so this format is also part of the login record
 * that LoginUser saves.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;

public class AutoLoginToken implements Parcelable {
    public String uid = "";
    public int type;
    public String token = "";
    public String sign;
    public AutoLoginToken() {
    }

    /**
     * Two tokens are the same user when uid and type are equal; sign and token are ignored. A null
     * credential or a null uid raises an exception that is caught, so the result is then false.
     */
    public boolean isSameUser(AutoLoginToken credential) {
        try {
            return uid.equals(credential.uid) && type == credential.type;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String toString() {
        // The token itself is left out of the text, and a null sign prints as empty.
        return "Token {uid:" + uid + ", type:" + type + ", sign:" + (sign == null ? "" : sign) + "}";
    }

    public static final Parcelable.Creator<AutoLoginToken> CREATOR = new Parcelable.Creator<AutoLoginToken>() {
        @Override
        public AutoLoginToken[] newArray(int size) {
            return new AutoLoginToken[size];
        }

        @Override
        public AutoLoginToken createFromParcel(Parcel source) {
            AutoLoginToken credential = new AutoLoginToken();
            // Type is read first, unlike the declaration order, to match writeToParcel. readString
            // can put null into uid and token despite their empty defaults.
            credential.type = source.readInt();
            credential.uid = source.readString();
            credential.sign = source.readString();
            credential.token = source.readString();
            return credential;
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
        dest.writeString(this.sign);
        dest.writeString(this.token);
    }
}
