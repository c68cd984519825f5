package com.baidu.platformsdk;

/**
 * Platform-side settings built by PlatformInitializer from the game's BDGameSDKSetting. The short
 * member names are the ones its readers use.
 */
public class BDPlatformSetting {

    /** Server domain. */
    public enum b {
        DOMAIN_ONLINE,
        DOMAIN_DEBUG
    }

    /** App id. */
    public long a;
    /** App key. */
    public String b_3;
    /** Extra configuration passed through to AppConfig. */
    public Object c;
    /** Channel id. */
    public String d;
    /** Uid prefer type, copied to AccountManager.uidPreferType. */
    public int e;
    /** Server domain. */
    public b f = b.DOMAIN_ONLINE;
    /** Screen orientation: 1 portrait, 0 landscape. */
    public int orientation;

    /**
     * Sets the screen orientation: 1 portrait, 0 landscape.
     */
    public void a(int orientation) {
        this.orientation = orientation;
    }
}
