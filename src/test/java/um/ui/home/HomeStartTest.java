/*
 * Launches the home screen against the local backend and checks what its startup tasks write to
 * the store: flags from the user status reply, the status interval, and the server list as JSON. A
 * second test records a verified subscription first and checks the premium layout, and the third
 * feeds ConfigFetchTask a truncated JSON file to reach its error callback. Results land from other
 * threads, so each test waits with waitUntil before asserting.
 */
package um.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.free.vpn.unblock.proxy.surfvpn.R;
import com.google.gson.reflect.TypeToken;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import backend.BackendServer;
import um.AppTestCase;
import um.model.ConfigModel;
import um.task.ConfigFetchTask;
import um.task.UserStatusTask;
import um.util.JsonUtils;

public class HomeStartTest extends AppTestCase {

    @Test
    public void startStoresTheUserStatusAndTheServerList() throws Exception {
        startBackend();
        registerVpnService();
        // Seeds values opposite to what the backend returns, so the wait below can tell when the
        // reply has been stored.
        store().encode("disable_ad", true);
        store().encode("enable_sign_in", false);
        HomeActivity home = launch(HomeActivity.class);
        // The server list task stores the list and then the interval on its own thread.
        waitUntil(() -> store().decodeInt("user_status_interval_second", 0) != 0
                && !store().decodeBool("disable_ad", true));
        assertTrue(store().decodeBool("enable_sign_in", false));
        assertTrue(store().decodeBool("enable_rate", false));
        // The backend's interval is 300 seconds, and server_data parses back into six servers.
        assertEquals(300, store().decodeInt("user_status_interval_second", 0));
        List<ConfigModel> servers = JsonUtils.getInstance().fromJson(store().decodeString("server_data", ""),
                new TypeToken<List<ConfigModel>>() {}.getType());
        assertEquals(6, servers.size());
        assertTrue(home.findViewById(R.id.home_vip).isShown());
    }

    @Test
    public void aPremiumReplySwapsToThePremiumLayout() throws Exception {
        startBackend();
        registerVpnService();
        // The backend already holds a verified subscription for this device.
        UserStatusTask.get("verify?device=" + UserStatusTask.deviceId() + "&sku=try_7_day_free&token=t");
        HomeActivity home = launch(HomeActivity.class);
        waitUntil(() -> store().decodeBool("enable_premium", false));
        assertTrue(home.findViewById(R.id.menu_faq).isShown());
        assertFalse(home.findViewById(R.id.home_vip).isShown());
        // Expiry is today plus seven days in ISO form, and ads are switched off for premium.
        assertEquals(LocalDate.now().plusDays(7).toString(), store().decodeString("expired_day", ""));
        assertTrue(store().decodeBool("disable_ad", false));
    }

    @Test
    public void aBadServerListReachesTheErrorCallback() throws Exception {
        Path bad = Files.createTempFile("servers", ".json");
        // A truncated JSON array, so the server list reply cannot be parsed.
        Files.writeString(bad, "[{\"name\": ");
        HttpServer server = BackendServer.start(PORT, bad);
        try {
            // Slot 0 holds the error code and slot 1 the message; onSuccess also fills slot 1, so
            // the wait ends either way and the assertions catch a wrong path.
            Object[] error = new Object[2];
            new ConfigFetchTask(new ConfigFetchTask.ConfigFetchListener() {
                @Override
                public void onSuccess(List<ConfigModel> configs) {
                    error[1] = "success";
                }

                @Override
                public void onError(int errorCode, String message) {
                    error[0] = errorCode;
                    error[1] = message;
                }
            }).execute();
            waitUntil(() -> error[1] != null);
            // A parse failure reports code 1 with a fixed message and stores no server_data.
            assertEquals(1, error[0]);
            assertEquals("bad reply from the server", error[1]);
            assertTrue(store().decodeString("server_data", "").isEmpty());
        } finally {
            // Stops the server even when an assertion fails, so the port is free for the next
            // test.
            server.stop(0);
        }
    }
}
