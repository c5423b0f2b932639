/*
 * Static wrappers over FlurryAgent for plain events and timed events.
 */
package um.util;

import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * 【服务】上报统计
 */
public class StatsReporter {
    public static void logEvent(String event, Map<String, String> params) {
        FlurryAgent.logEvent(event, params);
    }

    /**
     * The true flag starts a timer for the event, which endEvent stops when given the same event
     * name.
     */
    public static void logTimedEvent(String event, Map<String, String> params) {
        FlurryAgent.logEvent(event, params, true);
    }

    public static void endEvent(String event, Map<String, String> params) {
        FlurryAgent.endTimedEvent(event, params);
    }
}
