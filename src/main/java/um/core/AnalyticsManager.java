/*
 * Wraps StatsReporter with one method per analytics event, building string key-value maps as
 * parameters. connect_start and server_connected open timed events. logConnectSuccess or
 * logConnectFailed close connect_start with a result, and logDisconnected closes server_connected.
 * Every other method sends a plain event. The singleton keeps no state of its own, so the pairing
 * of opens and closes depends only on the order in which callers invoke it.
 */
package um.core;

import java.util.HashMap;
import java.util.Map;

import um.util.StatsReporter;

/**
 * The app's analytics events, each reported through StatsReporter. A connection attempt is timed
 * from connect_start to its success or failure, a session from server_connected to disconnected.
 */
public class AnalyticsManager {
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public void logConnectStart(String name, String address) {
        StatsReporter.logTimedEvent("connect_start", params("server", name, "address", address));
    }

    public void logConnectSuccess(String name, String address) {
        // Ends the timed event opened by logConnectStart with result=success, then logs a separate
        // plain event with the server details.
        StatsReporter.endEvent("connect_start", params("result", "success"));
        log("connect_success", "server", name, "address", address);
    }

    public void logServerConnected(String name, String address) {
        StatsReporter.logTimedEvent("server_connected", params("server", name, "address", address));
    }

    public void logConnectFailed(String name, String address) {
        StatsReporter.endEvent("connect_start", params("result", "failed"));
        log("connect_failed", "server", name, "address", address);
    }

    public void logConnectFailState(String state) {
        log("connect_fail_state", "state", state);
    }

    public void logDisconnected(String name, String address) {
        // Ends the session timer opened by logServerConnected.
        StatsReporter.endEvent("server_connected", params("server", name, "address", address));
        log("disconnected", "server", name, "address", address);
    }

    public void logDisconnect(String reason) {
        log("disconnect", "reason", reason);
    }

    /**
     * Numbers are sent as strings, like every parameter here.
     */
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
        StatsReporter.logEvent(event, params(keyValues));
    }

    /**
     * Reads the arguments as key, value, key, value; the i + 1 bound drops an odd trailing key, so
     * ("a","1","b") gives {a=1}. A repeated key keeps its last value.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }
}
