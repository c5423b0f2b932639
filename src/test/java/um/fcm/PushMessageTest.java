/*
 * Drives the Firebase messaging service under Robolectric with hand-built RemoteMessage objects
 * and checks what each kind of message leaves behind: a posted notification, a started job
 * service, a token at the backend, or nothing. Each delivery goes through a freshly created
 * service, and results are read from the shadow NotificationManager and the shadow application's
 * queue of started services.
 */
package um.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.free.vpn.unblock.proxy.surfvpn.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

import um.AppTestCase;
import um.ui.home.HomeActivity;

public class PushMessageTest extends AppTestCase {

    /**
     * Wraps the system NotificationManager in its Robolectric shadow so tests can list posted
     * notifications and created channels.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Sets up and creates a new service for every message, so each delivery runs the service's
     * full setup before onMessageReceived.
     */
    private void receive(RemoteMessage message) {
        Robolectric.setupService(CustomFirebaseMessagingService.class).onMessageReceived(message);
    }

    @Test
    public void notificationMessagePostsANotificationThatOpensHomeWhileTheSettingIsOn() {
        // With the setting off, the same notification message must post nothing; the flag is
        // flipped only after that check, so the second delivery shows the setting is what decides.
        store().encode("notification", false);
        receive(new RemoteMessage("sender", null, new RemoteMessage.Notification("Title", "Body")));
        assertTrue(notifications().getAllNotifications().isEmpty());
        store().encode("notification", true);
        receive(new RemoteMessage("sender", null, new RemoteMessage.Notification("Title", "Body")));
        assertEquals(1, notifications().getAllNotifications().size());
        Notification posted = notifications().getAllNotifications().get(0);
        assertEquals(app().getString(R.string.default_notification_channel_id), posted.getChannelId());
        // Exactly one channel exists after posting, and the notification names it through the
        // default channel resource.
        assertEquals(1, notifications().getNotificationChannels().size());
        assertEquals("Title", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.small_icon, posted.getSmallIcon().getResId());
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The content PendingIntent's saved intent targets HomeActivity, so tapping the
        // notification opens the home screen.
        assertEquals(HomeActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        // A notification-only message must not also start the job service that data messages use.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void dataMessageSchedulesTheJobWhichRunsAndFinishes() {
        // A data-only message (one entry, no notification) takes the other path: it must start
        // CustomJobService with the tag extra.
        receive(new RemoteMessage("sender", Collections.singletonMap("k", "v"), null));
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(CustomJobService.class.getName(), started.getComponent().getClassName());
        assertEquals("my-job-tag", started.getStringExtra("tag"));
        // Runs the started intent through the service lifecycle with start id 1; the job must stop
        // itself and post nothing.
        CustomJobService job = Robolectric.buildService(CustomJobService.class, started)
                .create().startCommand(0, 1).get();
        assertTrue(shadowOf(job).isStoppedBySelf());
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void aNewTokenReachesTheBackendForThisDevice() throws Exception {
        startBackend();
        Robolectric.setupService(CustomFirebaseMessagingService.class).onNewToken("token-1");
        // The token upload is asynchronous, so the backend's pushToken record is polled rather
        // than checked right after onNewToken.
        waitUntil(() -> "token-1".equals(backendRecord("pushToken")));
    }

    @Test
    public void messageWithNeitherDoesNothing() {
        // With neither data nor a notification, nothing is posted and no service is started.
        receive(new RemoteMessage("sender", null, null));
        assertTrue(notifications().getAllNotifications().isEmpty());
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
