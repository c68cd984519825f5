/*
 * Parcelable settings for one third-party entry, holding a type, a url and a callback, all as
 * strings.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;

public class ThirdPartyConfig implements Parcelable {
    public String type;
    public String url;
    public String callback;

    public ThirdPartyConfig() {
    }

    @Override
    public String toString() {
        // toString includes all three fields and prints null for unset ones.
        return "ThirdPartyConfig {type:" + type + ", url:" + url + ", callback:" + callback + "}";
    }

    public static final Parcelable.Creator<ThirdPartyConfig> CREATOR = new Parcelable.Creator<ThirdPartyConfig>() {
        @Override
        public ThirdPartyConfig[] newArray(int size) {
            return new ThirdPartyConfig[size];
        }

        @Override
        public ThirdPartyConfig createFromParcel(Parcel source) {
            ThirdPartyConfig config = new ThirdPartyConfig();
            // The read order of type, url, then callback matches writeToParcel. Since all three
            // are strings, a mismatch would not fail but would silently swap the values.
            config.type = source.readString();
            config.url = source.readString();
            config.callback = source.readString();
            return config;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.url);
        dest.writeString(this.callback);
    }
}
