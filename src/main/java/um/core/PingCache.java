/*
 * A singleton holding the last ping map by server name and a timestamp, each set separately by
 * callers; nothing here ties them together. pings is null and timestamp 0 until set, and the map
 * is stored as passed.
 */
package um.core;

import java.util.Map;

/**
 * The last measured pings by server name, and when they were measured.
 */
public class PingCache {
    private static final PingCache INSTANCE = new PingCache();
    private Map<String, Integer> pings;
    private long timestamp;

    public static PingCache getInstance() {
        return INSTANCE;
    }

    public Map<String, Integer> getPings() {
        return pings;
    }

    public void setPings(Map<String, Integer> pings) {
        this.pings = pings;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
