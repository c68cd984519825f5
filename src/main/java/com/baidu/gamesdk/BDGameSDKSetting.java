/*
 * Plain settings holder the game fills before calling init. Each field has only a getter and a
 * setter, and nothing is checked here, so a null appKey or an appID of 0 passes through unchanged.
 * Mode, domain and orientation start at ONLINE, RELEASE and LANDSCAPE when the game never sets
 * them.
 */
package com.baidu.gamesdk;

/**
 * What the game hands to BDGameSDK.init: app id and key, mode, ads switch, server domain and
 * screen orientation.
 */
public class BDGameSDKSetting {

    /**
     * Run mode of the SDK. ONLINE is the default given in the field below.
     */
    public enum SDKMode {
        ONLINE,
        DEBUG
    }

    public enum Domain {
        DEBUG,
        RELEASE
    }

    /**
     * PORTRAIT comes first: SdkHelper.initSdk stores ordinal() != 0 as the landscape flag that
     * GameSdk.isLandscape (isHorizontalScreen, the _land layouts) reads.
     */
    public enum Orientation {
        PORTRAIT,
        LANDSCAPE
    }

    private int appID;
    private String appKey;
    private SDKMode mode = SDKMode.ONLINE;
    /**
     * Starts false because Java zero-initialises booleans, so ads stay off unless the game turns
     * them on.
     */
    private boolean enableAds;
    private Domain domain = Domain.RELEASE;
    /**
     * Defaults to LANDSCAPE (ordinal 1), so a game that never calls setOrientation gets the
     * landscape flag.
     */
    private Orientation orientation = Orientation.LANDSCAPE;

    public int getAppID() {
        return appID;
    }

    public void setAppID(int appID) {
        this.appID = appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public SDKMode getMode() {
        return mode;
    }

    public void setMode(SDKMode mode) {
        this.mode = mode;
    }

    public boolean isEnableAds() {
        return enableAds;
    }

    public void setEnableAds(boolean enableAds) {
        this.enableAds = enableAds;
    }

    public Domain getDomain() {
        return domain;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }
}
