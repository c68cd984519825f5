/*
 * Public-field holder for the platform's settings. Every field is written directly, except
 * orientation, which also has a setter.
 */
package com.baidu.platformsdk;

/**
 * Platform-side settings built by PlatformInitializer from the game's BDGameSDKSetting.
 */
public class BDPlatformSetting {

    /** Server domain. */
    public enum Domain {
        /**
         * Default value of the domain field, so servers are online unless debug is chosen.
         */
        DOMAIN_ONLINE,
        DOMAIN_DEBUG
    }

    /** App id. */
    public long appId;
    /** App key. */
    public String appKey;
    /** Extra configuration passed through to AppConfig. */
    public Object extraConfig;
    /** Channel id. */
    public String channelId;
    /** Uid prefer type, copied to AccountManager.uidPreferType. */
    public int uidPreferType;
    /** Server domain. */
    public Domain domain = Domain.DOMAIN_ONLINE;
    /** Screen orientation: 1 portrait, 0 landscape. */
    public int orientation;

    /**
     * Sets the screen orientation: 1 portrait, 0 landscape.
     */
    public void setOrientation(int orientation) {
        // Any int is stored as given. An untouched setting stays 0, landscape.
        this.orientation = orientation;
    }
}
