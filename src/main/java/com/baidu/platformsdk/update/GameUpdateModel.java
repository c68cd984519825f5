package com.baidu.platformsdk.update;

/**
 * The server's answer to the update check (act 56), handed to SdkEntry.checkUpdate's callback.
 * size and force are what AppUpdateDialog shows (setApkSize, setForce).
 */
public class GameUpdateModel {
    /** Version name of the newer package. */
    public String versionName;
    /** Where the newer package is downloaded from. */
    public String downloadUrl;
    /** Package size in bytes. */
    public long size;
    /** True when the game may not run without updating. */
    public boolean force;
}
