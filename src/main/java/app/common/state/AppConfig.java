package app.common.state;

import com.baidu.platformsdk.BDPlatformSetting;

import java.util.Locale;

/**
 * Process-wide defaults. unionUrl and cashUrl are volatile, so a change made on one thread is seen
 * by request threads.
 */
public final class AppConfig {
	public static BDPlatformSetting.Domain environment;
	public static int mode;
	/** Extra configuration given at init (BDPlatformSetting.extraConfig). */
	public static Object extraConfig;
	public static final Locale locale;
    public static String appKey = "APP_KEY_PLACEHOLDER";
	public static String defaultUrl = "";
    public static volatile String unionUrl = "";
    public static volatile String cashUrl = "";
    /** Address the server redirected the SDK to (handshake); used instead of unionUrl when set. */
    public static volatile String backCallUrl;
    public static volatile String payUrl;

	static {
        locale = Locale.US;
        environment = BDPlatformSetting.Domain.DOMAIN_ONLINE;
        mode = 0;
        defaultUrl = "https://sdk-host.example/data/game/call";
		unionUrl = "https://sdk-host.example/union/game/call";
        cashUrl = "https://sdk-host.example/cash/game/call";
	}
}
