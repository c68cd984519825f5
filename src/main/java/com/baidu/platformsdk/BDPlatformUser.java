/*
 * Game-facing snapshot of the logged-in user. It is filled field by field through setters and read
 * back only through uid, userType and guest. The type starts as Unknown and guest starts as false
 * until they are set.
 */
package com.baidu.platformsdk;

/**
 * The logged-in user as the game sees it, built by LoginUser.toPlatformUser.
 */
public class BDPlatformUser {

    public enum UserType {
        Unknown,
        Baidu,
        Duoku,
        /**
         * Leading underscore because a Java identifier cannot begin with a digit.
         */
        _91,
        Facebook,
        Google,
        Line
    }

    private String uid;
    /**
     * Stays Unknown when the user's type is never set.
     */
    private UserType userType = UserType.Unknown;
    private String baiduOAuthAccessToken;
    /**
     * Zero-initialised to false, so a user counts as registered unless setGuest(true) is called.
     */
    private boolean guest;
    private String displayName;
    private boolean thirdPartyUser;
    private String baiduOAuthUid;
    private String baiduBDUSS;
    private String baiduAccountName;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public void setBaiduOAuthAccessToken(String baiduOAuthAccessToken) {
        this.baiduOAuthAccessToken = baiduOAuthAccessToken;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setThirdPartyUser(boolean thirdPartyUser) {
        this.thirdPartyUser = thirdPartyUser;
    }

    public void setBaiduOAuthUid(String baiduOAuthUid) {
        this.baiduOAuthUid = baiduOAuthUid;
    }

    public void setBaiduBDUSS(String baiduBDUSS) {
        this.baiduBDUSS = baiduBDUSS;
    }

    public void setBaiduAccountName(String baiduAccountName) {
        this.baiduAccountName = baiduAccountName;
    }
}
