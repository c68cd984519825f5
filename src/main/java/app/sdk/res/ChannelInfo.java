/*
 * Plain holder. The extras map is kept as passed, so later changes to that map show through.
 */
package app.sdk.res;

import java.util.Map;

/**
 * The channel read from the APK signing block, with the other values stored beside it.
 */
public class ChannelInfo {
    public final String channel;
    public final Map<String, String> extras;

    public ChannelInfo(String channel, Map<String, String> extras) {
        this.channel = channel;
        this.extras = extras;
    }
}
