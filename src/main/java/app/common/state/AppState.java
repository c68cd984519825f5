package app.common.state;

/**
 * Settings from the server (session handshake and login config). Of the flags, only
 * realNameAuthCheckWay starts true; googleClientId, lineChannelId and appsFlyerDevKey start null.
 */
public final class AppState {
    public boolean configLoaded;
    public boolean perfEnabled;
    public boolean realNameAuthOpen;
    public boolean realNameAuthRequired;
    public boolean grayMode;
    public boolean realNameAuthCheckWay;
    public String showLoginDefault;
    public String supportGuest;
    public String guestRegisterType;
    public String guestUpgradeType;
    public String allowGuestPay;
    public String googleClientId;
	public String lineChannelId;
    public String appsFlyerDevKey;
    /** Comma list of the third-party login types to offer. */
    public String thirdPartyLoginTypes;
    /** Login option of the login screen ("0" = phone). */
    public String loginType;
    public boolean syncLoad;
    public boolean autoGuestEnabled;

	public AppState() {
            this.configLoaded = false;
            this.perfEnabled = false;
            this.realNameAuthOpen = false;
            this.realNameAuthRequired = false;
            this.grayMode = false;
            this.realNameAuthCheckWay = true;
            this.showLoginDefault = "0";
            this.supportGuest = "1";
            this.guestRegisterType = "0";
            this.guestUpgradeType = "1";
            this.allowGuestPay = "1";
	}

    /**
     * Holds the single shared instance, created when this holder class is first used.
     */
    public static class AppStateHolder {
        public static final AppState instance;
        static {
            instance = new AppState();
        }
    }
}
