/*
 * Carries the game's settings to the service. writeToParcel and CREATOR keep one field order:
 * appId, appKey, mode, domain, orientation, enableAds. The three enum settings travel as plain int
 * ordinals, so both ends need the same enum constant order.
 */
package com.baidu.platformsdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The game's settings as sent to the central SDK service (IService.initGame).
 */
public class GameSetting implements Parcelable {
    public int appId;
    public String appKey;
    /** BDGameSDKSetting.SDKMode ordinal. */
    public int mode;
    /** BDGameSDKSetting.Domain ordinal. */
    public int domain;
    /** BDGameSDKSetting.Orientation ordinal. */
    public int orientation;
    public boolean enableAds;

    public GameSetting() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appId);
        dest.writeString(appKey);
        dest.writeInt(mode);
        dest.writeInt(domain);
        dest.writeInt(orientation);
        // enableAds is written as 1 or 0, and CREATOR reads any non-zero value back as true.
        dest.writeInt(enableAds ? 1 : 0);
    }

    public static final Creator<GameSetting> CREATOR = new Creator<GameSetting>() {
        @Override
        public GameSetting createFromParcel(Parcel source) {
            GameSetting setting = new GameSetting();
            setting.appId = source.readInt();
            setting.appKey = source.readString();
            // The ordinals are read back as plain ints with no range check.
            setting.mode = source.readInt();
            setting.domain = source.readInt();
            setting.orientation = source.readInt();
            setting.enableAds = source.readInt() != 0;
            return setting;
        }

        @Override
        public GameSetting[] newArray(int size) {
            return new GameSetting[size];
        }
    };
}
