/*
 * Parcelable pair of title and message texts, carried inside LoginContext as its guide.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginGuide implements Parcelable {
    public String title;
    public String message;

    public LoginGuide() {
    }

    public static final Creator<LoginGuide> CREATOR = new Creator<LoginGuide>() {
        @Override
        public LoginGuide[] newArray(int size) {
            return new LoginGuide[size];
        }

        @Override
        public LoginGuide createFromParcel(Parcel source) {
            LoginGuide loginGuide = new LoginGuide();
            // Title is read before message, the order in which writeToParcel writes them.
            loginGuide.title = source.readString();
            loginGuide.message = source.readString();
            return loginGuide;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.message);
    }
}
