package app.common.state;

/**
 * Settings holder. Of the flags, only defaultEnabled starts true; primaryUrl, secret and token
 * start null.
 */
public final class AppState {
    public boolean debugEnabled;
    public boolean loggingEnabled;
    public boolean featureEnabled;
    public boolean extraEnabled;
    public boolean forceEnabled;
    public boolean defaultEnabled;
    public String switchValue;
    public String optionValue;
    public String modeValue;
    public String typeValue;
    public String stateValue;
    public String primaryUrl;
	public String secret;
    public String token;

	public AppState() {
            this.debugEnabled = false;
            this.loggingEnabled = false;
            this.featureEnabled = false;
            this.extraEnabled = false;
            this.forceEnabled = false;
            this.defaultEnabled = true;
            this.switchValue = "0";
            this.optionValue = "1";
            this.modeValue = "0";
            this.typeValue = "1";
            this.stateValue = "1";
	}

    /**
     * Holds the single shared instance, created when this holder class is first used.
     */
    public static class AppStateHolder {
        public static final AppState SettingsValues;
        static {
            SettingsValues = new AppState();
        }
    }
}
