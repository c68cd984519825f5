/*
 * Parcelable description of a login request: an app id, a package name, an int mode, and an
 * optional LoginGuide nested inside it.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginContext implements Parcelable {
    public String appId;
    public String packageName;
    public int mode;
    public LoginGuide guide;

    public LoginContext() {
    }

    public static final Creator<LoginContext> CREATOR = new Creator<LoginContext>() {
        @Override
        public LoginContext[] newArray(int size) {
            return new LoginContext[size];
        }

        @Override
        public LoginContext createFromParcel(Parcel source) {
            LoginContext context = new LoginContext();
            context.appId = source.readString();
            context.packageName = source.readString();
            context.mode = source.readInt();
            // The guide is written with writeParcelable, so a null guide reads back as null.
            // LoginGuide's class loader is passed so that its creator can be found.
            context.guide = source.readParcelable(LoginGuide.class.getClassLoader());
            return context;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appId);
        dest.writeString(this.packageName);
        dest.writeInt(this.mode);
        dest.writeParcelable(this.guide, flags);
    }
}
