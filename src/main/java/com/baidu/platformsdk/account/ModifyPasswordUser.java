/*
 * Parcelable record of the data a password change carries: the credentials, a type and a token.
 */
package com.baidu.platformsdk.account;

import android.os.Parcel;
import android.os.Parcelable;

public class ModifyPasswordUser implements Parcelable {
    public String username;
    public String password;
    public int type;
    public String token;

    public static final Creator<ModifyPasswordUser> CREATOR = new Creator<ModifyPasswordUser>() {
        @Override
        public ModifyPasswordUser[] newArray(int size) {
            return new ModifyPasswordUser[size];
        }

        @Override
        public ModifyPasswordUser createFromParcel(Parcel source) {
            ModifyPasswordUser user = new ModifyPasswordUser();
            // Field order here mirrors writeToParcel: two strings, an int, then a string. Both
            // sides must change together, or the type is read from the wrong bytes.
            user.username = source.readString();
            user.password = source.readString();
            user.type = source.readInt();
            user.token = source.readString();
            return user;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.username);
        dest.writeString(this.password);
        dest.writeInt(this.type);
        dest.writeString(this.token);
    }
}
