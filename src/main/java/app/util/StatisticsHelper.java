/*
 * Counts SDK events through StatService from one shared instance, labelling each event with the
 * static channel id.
 */
package app.util;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * Event statistics of the SDK, counted through the platform's StatService with the app key,
 * channel and app name that init sets.
 */
public class StatisticsHelper {
    public static String appKey;
    public static String channelId;
    public static String appName;

    private static StatisticsHelper instance;

    public final Context context;

    private StatisticsHelper(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context fixes the instance; the context argument of later calls is
     * ignored.
     */
    public static synchronized StatisticsHelper getInstance(Context context) {
        if (instance == null) {
            // Holds the application context when there is one, so the long-lived singleton does
            // not keep an activity.
            Context app = context.getApplicationContext();
            instance = new StatisticsHelper(app != null ? app : context);
        }
        return instance;
    }

    /**
     * Counts one event; the label carries the channel.
     */
    public void logEvent(String eventId) {
        // A null channel is sent as an empty label.
        StatService.onEvent(context, eventId, channelId == null ? "" : channelId);
    }
}
