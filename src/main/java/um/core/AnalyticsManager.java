package um.core;

import java.util.HashMap;
import java.util.Map;

import um.util.StatsReporter;

/**
 * The app's analytics events, each reported through StatsReporter.
 */
public class AnalyticsManager {
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public void logConnectStart(String name, String address) {
        log("connect_start", "server", name, "address", address);
    }

    public void logConnectSuccess(String name, String address) {
        log("connect_success", "server", name, "address", address);
    }

    public void logServerConnected(String name, String address) {
        log("server_connected", "server", name, "address", address);
    }

    public void logConnectFailed(String name, String address) {
        log("connect_failed", "server", name, "address", address);
    }

    public void logConnectFailState(String state) {
        log("connect_fail_state", "state", state);
    }

    public void logDisconnected(String name, String address) {
        log("disconnected", "server", name, "address", address);
    }

    public void logDisconnect(String reason) {
        log("disconnect", "reason", reason);
    }

    public void logFastConnect(int fastConnect) {
        log("fast_connect", "fast", String.valueOf(fastConnect));
    }

    public void logPing(String name, String address, String ping) {
        log("ping", "server", name, "address", address, "ping", ping);
    }

    public void logSignIn(int days) {
        log("sign_in", "days", String.valueOf(days));
    }

    private static void log(String event, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        StatsReporter.logEvent(event, params);
    }
}
