/*
 * Drives the home screen's connect switch against a registered VPN service and a server entry that
 * points at the local backend port, checking labels, the connecting animation, the timer, stored
 * counters, follow-up screens and analytics calls. choose plants a server in the store before
 * launch, so home starts with one selected; without one, the switch opens the line list.
 * Disconnects are confirmed or refused by feeding DisconnectActivity's result back through the
 * shadow activity. Work on real threads is polled with waitUntil, while timed retries are stepped
 * with idleFor on the looper clock. RecordingFlurry logs the analytics calls and forwards them to
 * the real SDK through the Flurry reflector.
 */
package um.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.free.vpn.unblock.proxy.surfvpn.R;
import com.uniteman.ad.AdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import um.AppTestCase;
import um.ad.AdManager;
import um.model.VpnServiceModel;
import um.ui.dialog.ConnectFailDialogActivity;
import um.ui.dialog.DisconnectActivity;
import um.ui.dialog.RateDialogActivity;
import um.ui.line.LineActivity;
import um.util.ImageResources;
import um.util.JsonUtils;

public class VpnConnectTest extends AppTestCase {

    @Test
    public void switchConnectsShowsTimerThenDisconnectsOnConfirm() throws Exception {
        startBackend();
        registerVpnService();
        choose(server("Home", 100, PORT));
        // With rating enabled, the first successful connection starts RateDialogActivity.
        store().encode("enable_rate", true);
        HomeActivity home = launch(HomeActivity.class);
        assertServerShown(home, "Home", "4/4");

        // Wall-clock time before the click gives the lower bound for the stored session start.
        long clicked = System.currentTimeMillis();
        home.findViewById(R.id.ic_switch).performClick();
        assertEquals(home.getString(R.string.connect_status_connecting), label(home));
        ImageView anim = home.findViewById(R.id.connecting);
        assertEquals(View.VISIBLE, anim.getVisibility());
        // The connecting animation shows its first frame as soon as the switch is clicked.
        assertEquals(ImageResources.getInstance().getConnectingFrames()[0],
                shadowOf(anim.getDrawable()).getCreatedFromResId());

        waitUntil(() -> label(home).equals(home.getString(R.string.connect_status_connected)));
        assertEquals(View.GONE, anim.getVisibility());
        assertStarted(RateDialogActivity.class);
        assertTrue(store().decodeBool("vpn_connect", false));
        // connected_time counts successful connections: 1 here, 2 after a second one in the next
        // test.
        assertEquals(1, store().decodeInt("connected_time", 0));
        TextView time = home.findViewById(R.id.time);
        assertEquals(View.VISIBLE, time.getVisibility());
        // No seconds are banked today, so the timer starts at 00:00:00.
        assertEquals("00:00:00", time.getText().toString());
        long start = store().decodeLong("connected_start_time", 0);
        assertTrue(start >= clicked && start <= System.currentTimeMillis());

        home.findViewById(R.id.ic_switch).performClick();
        Intent confirm = assertStarted(DisconnectActivity.class);
        // RESULT_OK from the confirm dialog disconnects, hides the timer and clears vpn_connect.
        shadowOf(home).receiveResult(confirm, Activity.RESULT_OK, null);
        idle();
        assertEquals(home.getString(R.string.connect_status_disconnect), label(home));
        assertEquals(View.GONE, time.getVisibility());
        assertFalse(store().decodeBool("vpn_connect", true));

        // A home screen that is gone no longer hears the service.
        ActivityController<HomeActivity> gone = Robolectric.buildActivity(HomeActivity.class).setup();
        // Lets the second screen finish its setup before it is torn down.
        idle();
        gone.pause().stop().destroy();
        // The surviving screen still reaches the connected label after the other screen is
        // destroyed.
        home.findViewById(R.id.ic_switch).performClick();
        waitUntil(() -> label(home).equals(home.getString(R.string.connect_status_connected)));
    }

    @Test
    public void withoutServerSwitchOpensLineListAndConnectsToThePick() throws Exception {
        startBackend();
        registerVpnService();
        HomeActivity home = launch(HomeActivity.class);
        // With no stored server, home has no signal view.
        assertNull(home.findViewById(R.id.signal));

        home.findViewById(R.id.ic_switch).performClick();
        Intent pick = assertStarted(LineActivity.class);
        // The line list's result carries the server under data; with fastConnect set, the label
        // turns to connecting at once.
        Intent result = new Intent().putExtra("data", server("Picked", 800, PORT)).putExtra("fastConnect", 1);
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals(home.getString(R.string.connect_status_connecting), label(home));
        assertServerShown(home, "Picked", "1/4");

        waitUntil(() -> label(home).equals(home.getString(R.string.connect_status_connected)));
        // The pick is stored as JSON under selected_vpn_service.
        assertEquals("Picked", JsonUtils.getInstance().fromJson(
                store().decodeString("selected_vpn_service", ""), VpnServiceModel.class).getName());

        // Switching server while connected ends the first session, then connects to the second.
        store().encode("connected_start_time", System.currentTimeMillis() - 60_000);
        // The session start was moved 60 s back, so ending it on the switch to Second banks 60
        // seconds for today.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", server("Second", 100, PORT)));
        idle();
        assertEquals(60L, store().decodeLong("current_day_connected_time", 0));
        waitUntil(() -> label(home).equals(home.getString(R.string.connect_status_connected)));
        // The second successful connection raises connected_time to 2, and home shows Second with
        // a full signal.
        assertEquals(2, store().decodeInt("connected_time", 0));
        assertServerShown(home, "Second", "4/4");
    }

    @Test
    public void unreachableRemoteRestartsOnceThenFailsAndRetryConnectsAgain() throws Exception {
        registerVpnService();
        int closed;
        // Binds port 0 to get a free port and closes the socket, leaving a port where nothing
        // listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        choose(server("Down", 100, closed));
        // auto_connect makes home start connecting by itself after launch.
        store().encode("auto_connect", true);
        HomeActivity home = launch(HomeActivity.class);
        // Still disconnected at 1900 ms and connecting by 2000 ms, so auto-connect fires between
        // those two points.
        idleFor(1900);
        assertEquals(home.getString(R.string.connect_status_disconnect), label(home));
        idleFor(100);
        assertEquals(home.getString(R.string.connect_status_connecting), label(home));

        // At 5 s the label still reads connecting and no screen has started; at 10 s the fail
        // dialog opens, the label offers retry and the animation is hidden.
        idleFor(5000);
        assertEquals(home.getString(R.string.connect_status_connecting), label(home));
        assertNull(nextStarted());
        idleFor(5000);
        assertStarted(ConnectFailDialogActivity.class);
        assertEquals(home.getString(R.string.connect_status_retry), label(home));
        assertEquals(View.GONE, home.findViewById(R.id.connecting).getVisibility());

        // Retry from the switch goes through the same 10 s cycle and opens the fail dialog again.
        home.findViewById(R.id.ic_switch).performClick();
        assertEquals(home.getString(R.string.connect_status_connecting), label(home));
        idleFor(10000);
        assertStarted(ConnectFailDialogActivity.class);
    }

    @Test
    public void sessionSecondsAreBankedOnlyWhenDisconnectIsConfirmed() throws Exception {
        startBackend();
        registerVpnService();
        choose(server("Home", 100, PORT));
        // Seeds 120 banked seconds; the timer shows banked plus session time, so it reads 00:02:00
        // right after connecting.
        store().encode("current_day_connected_time", 120L);
        HomeActivity home = launch(HomeActivity.class);
        home.findViewById(R.id.ic_switch).performClick();
        String connected = home.getString(R.string.connect_status_connected);
        waitUntil(() -> label(home).equals(connected));
        TextView time = home.findViewById(R.id.time);
        assertEquals("00:02:00", time.getText().toString());
        // Waits until the backend records the connection before disconnecting.
        waitUntil(() -> Boolean.TRUE.equals(backendRecord("connected")));

        home.findViewById(R.id.ic_switch).performClick();
        // A cancelled confirm keeps the connection and banks nothing, leaving 120.
        shadowOf(home).receiveResult(assertStarted(DisconnectActivity.class), Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(connected, label(home));
        assertEquals(120L, store().decodeLong("current_day_connected_time", 0));

        // The app times sessions by the wall clock: the session began 90 s ago.
        store().encode("connected_start_time", System.currentTimeMillis() - 90_000);
        // One more second of looper time refreshes the timer: 120 banked plus the 90 s session is
        // 210 s, shown as 00:03:30.
        idleFor(1000);
        assertEquals("00:03:30", time.getText().toString());
        home.findViewById(R.id.ic_switch).performClick();
        shadowOf(home).receiveResult(assertStarted(DisconnectActivity.class), Activity.RESULT_OK, null);
        idle();
        // Confirming banks the session: 120 seeded plus 90 gives 210 seconds.
        assertEquals(210L, store().decodeLong("current_day_connected_time", 0));
        assertEquals(View.GONE, time.getVisibility());
        // The backend then records the disconnect.
        waitUntil(() -> Boolean.FALSE.equals(backendRecord("connected")));
    }

    @Test
    public void aLaterConnectionShowsAnInterstitialThreeMinutesAfterTheLastOne() throws Exception {
        startBackend();
        registerVpnService();
        choose(server("Home", 100, PORT));
        // Seeds two earlier connections so this connection is followed by an interstitial.
        store().encode("connected_time", 2);
        HomeActivity home = launch(HomeActivity.class);
        home.findViewById(R.id.ic_switch).performClick();
        waitUntil(() -> label(home).equals(home.getString(R.string.connect_status_connected)));
        // The ad activity is launched by hand from its intent; AdManager reports it showing and
        // last_load_time_millis lies within the last minute.
        Activity ad = launch(assertStarted(AdActivity.class));
        assertTrue(AdManager.getInstance().isAdShowing());
        long shown = store().decodeLong("last_load_time_millis", 0);
        assertTrue(System.currentTimeMillis() - shown < 60_000);
        closeAd(ad);
        assertFalse(AdManager.getInstance().isAdShowing());

        // A reconnect right after the ad starts no activity, as the last ad was shown moments
        // before.
        home.findViewById(R.id.ic_switch).performClick();
        shadowOf(home).receiveResult(assertStarted(DisconnectActivity.class), Activity.RESULT_OK, null);
        idle();
        home.findViewById(R.id.ic_switch).performClick();
        waitUntil(() -> label(home).equals(home.getString(R.string.connect_status_connected)));
        assertNull(nextStarted());
    }

    @Test
    @Config(shadows = RecordingFlurry.class, instrumentedPackages = "com.flurry.android")
    public void connectingAndDisconnectingAreRecordedByFlurryAsTimedEvents() throws Exception {
        startBackend();
        registerVpnService();
        choose(server("Home", 100, PORT));
        HomeActivity home = launch(HomeActivity.class);
        home.findViewById(R.id.ic_switch).performClick();
        waitUntil(() -> label(home).equals(home.getString(R.string.connect_status_connected)));
        home.findViewById(R.id.ic_switch).performClick();
        shadowOf(home).receiveResult(assertStarted(DisconnectActivity.class), Activity.RESULT_OK, null);
        idle();
        // The whole call list is compared in order: a timed connect_start ended with success,
        // connect_success, a timed server_connected, the disconnect reason, its end, then
        // disconnected; TreeMap sorts each parameter map so the text is stable.
        assertEquals("[start connect_start {address=127.0.0.1:8089, server=Home}, end connect_start {result=success},"
                + " log connect_success {address=127.0.0.1:8089, server=Home},"
                + " start server_connected {address=127.0.0.1:8089, server=Home}, log disconnect {reason=positive},"
                + " end server_connected {address=127.0.0.1:8089, server=Home},"
                + " log disconnected {address=127.0.0.1:8089, server=Home}]", RecordingFlurry.calls.toString());
        // Every forwarded logEvent returned kFlurryEventRecorded; endTimedEvent returns nothing
        // and adds no status.
        assertEquals(Collections.singleton(FlurryEventRecordStatus.kFlurryEventRecorded), RecordingFlurry.answers);
    }

    /** Notes what reaches the analytics library, which the real Flurry SDK then records. */
    @Implements(FlurryAgent.class)
    public static class RecordingFlurry {
        /**
         * Calls in arrival order, each as a prefix, the event name and its sorted parameters.
         */
        static final List<String> calls = new ArrayList<>();
        /**
         * Distinct statuses returned by the real logEvent calls.
         */
        static final Set<FlurryEventRecordStatus> answers = new HashSet<>();

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String event, Map<String, String> params) {
            calls.add("log " + event + " " + new TreeMap<>(params));
            // The direct reflector calls FlurryAgent's own method instead of this shadow, so the
            // event still reaches the SDK without recursing.
            return answer(reflector(Flurry.class).logEvent(event, params));
        }

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String event, Map<String, String> params, boolean timed) {
            // Timed events are logged as start and untimed ones as log, matching the prefixes in
            // the expected list.
            calls.add((timed ? "start " : "log ") + event + " " + new TreeMap<>(params));
            return answer(reflector(Flurry.class).logEvent(event, params, timed));
        }

        @Implementation
        protected static void endTimedEvent(String event, Map<String, String> params) {
            calls.add("end " + event + " " + new TreeMap<>(params));
            reflector(Flurry.class).endTimedEvent(event, params);
        }

        /**
         * Records each status the SDK returns and hands it back unchanged.
         */
        private static FlurryEventRecordStatus answer(FlurryEventRecordStatus status) {
            answers.add(status);
            return status;
        }
    }

    /** The real FlurryAgent's own methods. */
    @ForType(value = FlurryAgent.class, direct = true)
    interface Flurry {
        @Static
        FlurryEventRecordStatus logEvent(String event, Map<String, String> params);

        @Static
        FlurryEventRecordStatus logEvent(String event, Map<String, String> params, boolean timed);

        @Static
        void endTimedEvent(String event, Map<String, String> params);
    }

    /** Stores a server as the home screen does once one is picked. */
    private void choose(VpnServiceModel server) {
        store().encode("selected_vpn_service", JsonUtils.getInstance().toJson(server));
        store().encode("show_location_view", false);
    }

    private static VpnServiceModel server(String name, int ping, int port) {
        // A loopback server on the given port whose inline client config names the same port in
        // its remote line; the other fields are fixed strings.
        return new VpnServiceModel(name, "Free server", false, ping, R.drawable.flag_us, "127.0.0.1", port,
                "client\nremote 127.0.0.1 " + port + "\n", "ca", "cert", "key", "tls");
    }

    private static String label(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.connect_status)).getText().toString();
    }

    private Intent assertStarted(Class<?> type) {
        Intent intent = nextStarted();
        // Compares class names, so a missing intent fails as a null mismatch rather than a
        // NullPointerException.
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    private static void assertServerShown(HomeActivity home, String name, String bars) {
        ImageView flag = home.findViewById(R.id.flag);
        assertEquals(R.drawable.flag_us, shadowOf(flag.getDrawable()).getCreatedFromResId());
        assertEquals(name, ((TextView) home.findViewById(R.id.name)).getText().toString());
        FrameLayout signal = home.findViewById(R.id.signal);
        // The signal frame holds one child whose content description is the bar text, for example
        // 4/4 for ping 100 and 1/4 for ping 800.
        assertEquals(1, signal.getChildCount());
        assertEquals(bars, signal.getChildAt(0).getContentDescription());
    }
}
