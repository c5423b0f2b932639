package um;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mmkv.MMKV;
import com.uniteman.common.AdSettings;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import de.blinkt.openvpn.api.CustomizedExternalVpnService;
import um.core.AppContainer;
import um.core.EventHub;
import um.core.PingCache;
import um.core.VipManager;
import um.task.UserStatusTask;

/**
 * Runs the app under Robolectric as its host: the application class starts it, screens are built
 * from intents, background work runs on real threads and its results on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /** The port of the api_base_url setting. */
    protected static final int PORT = 8089;

    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private HttpServer backend;

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected MMKV store() {
        return AppContainer.getInstance().getStorage();
    }

    protected void startBackend() throws Exception {
        backend = BackendServer.start(PORT, Paths.get("stubs/backend/servers.json"));
    }

    protected void stopBackend() {
        if (backend != null) {
            backend.stop(0);
            backend = null;
        }
    }

    /** Does what Android does for bindService: hands the VPN stand-in's binder to the app. */
    protected void registerVpnService() {
        CustomizedExternalVpnService service = Robolectric.setupService(CustomizedExternalVpnService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), CustomizedExternalVpnService.class), service.onBind(null));
        // As on Android, unbinding does not call onServiceDisconnected.
        shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(new Intent(app(), type));
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            controllers.add(controller);
            controller.setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the close button of the ad stand-in's screen. */
    protected void closeAd(Activity ad) {
        ViewGroup content = ad.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        assertTrue(ad.isFinishing());
        idle();
    }

    /** The activity the app started last, consumed. */
    protected Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @After
    public void tearDownApp() throws Exception {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already destroyed by the test
            }
        }
        stopBackend();
        VipManager.getInstance().detach();
        BillingClient.resetForTest();
        AdSettings.setAdDisabled(false);
        clearList(EventHub.getInstance(), "listeners");
        clearList(VipManager.getInstance(), "listeners");
        clearList(VipManager.getInstance(), "purchases");
        PingCache.getInstance().setPings(null);
        PingCache.getInstance().setTimestamp(0);
        BackendServer.clock = Clock.systemDefaultZone();
    }

    /** A field of the backend stand-in's record for this install, or null before it has one. */
    protected static Object backendRecord(String name) {
        try {
            Field field = BackendServer.class.getDeclaredField("devices");
            field.setAccessible(true);
            Map<?, ?> devices = (Map<?, ?>) field.get(null);
            Object device;
            synchronized (devices) {
                device = devices.get(UserStatusTask.deviceId());
            }
            if (device == null) {
                return null;
            }
            Field value = device.getClass().getDeclaredField(name);
            value.setAccessible(true);
            return value.get(device);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Singletons outlive a test under Robolectric: drop what the test's screens left in them. */
    private static void clearList(Object singleton, String name) throws Exception {
        Field field = singleton.getClass().getDeclaredField(name);
        field.setAccessible(true);
        ((List<?>) field.get(singleton)).clear();
    }
}
