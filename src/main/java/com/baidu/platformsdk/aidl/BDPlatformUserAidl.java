/*
 * Carries the logged-in user across the binder. writeToParcel and CREATOR must handle the same
 * fields in the same order (uid, displayName, accessToken, userType, guest), since a Parcel holds
 * no field names.
 */
package com.baidu.platformsdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The logged-in user as the central SDK service returns it (IService.getUserInfo).
 */
public class BDPlatformUserAidl implements Parcelable {
    public String uid;
    public String displayName;
    public String accessToken;
    /** BDPlatformUser.UserType ordinal. */
    public int userType;
    public boolean guest;

    public BDPlatformUserAidl() {
    }

    @Override
    public int describeContents() {
        // 0, because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(displayName);
        dest.writeString(accessToken);
        dest.writeInt(userType);
        // guest travels as 1 or 0; on reading, any non-zero value gives true.
        dest.writeInt(guest ? 1 : 0);
    }

    public static final Creator<BDPlatformUserAidl> CREATOR = new Creator<BDPlatformUserAidl>() {
        @Override
        public BDPlatformUserAidl createFromParcel(Parcel source) {
            BDPlatformUserAidl user = new BDPlatformUserAidl();
            user.uid = source.readString();
            user.displayName = source.readString();
            user.accessToken = source.readString();
            user.userType = source.readInt();
            // Must stay the last read, matching the last write above; a field inserted on one side
            // only would shift every value after it.
            user.guest = source.readInt() != 0;
            return user;
        }

        @Override
        public BDPlatformUserAidl[] newArray(int size) {
            return new BDPlatformUserAidl[size];
        }
    };
}
