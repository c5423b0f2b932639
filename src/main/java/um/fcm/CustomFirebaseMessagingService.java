/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. A message with a notification
 * payload is shown as a system notification that opens HomeActivity, unless the stored
 * "notification" setting is false. A message with a data payload schedules CustomJobService
 * through the job dispatcher. A new token is sent to the backend on a background thread together
 * with the device id.
 */
package um.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.free.vpn.unblock.proxy.surfvpn.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;

import um.core.AppContainer;
import um.task.UserStatusTask;
import um.ui.home.HomeActivity;

/**
 * fcm接收消息类
 */
public class CustomFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "SurfVPN";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        //show notification, while the "notification" setting is on
        if (remoteMessage.getNotification() != null
                && AppContainer.getInstance().getStorage().decodeBool("notification", true)) {
            showNotification(remoteMessage.getNotification());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            scheduleJob();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token: " + token);
        // Firebase calls this for the first token and whenever it changes, so each call resends
        // the current value.
        sendRegistrationToServer(token);
    }

    /**
     * Schedules CustomJobService through the Firebase job dispatcher.
     */
    private void scheduleJob() {
        // A new dispatcher is built for every data message, and the job is always scheduled under
        // the same fixed tag.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(CustomJobService.class)
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
    }

    /** Sends the token to the backend for this device, off the main thread. */
    private void sendRegistrationToServer(String token) {
        // AsyncTask.execute runs the request on a background executor, since network calls are not
        // allowed on the main thread; an IOException is only logged, so a failed send is not
        // retried here.
        AsyncTask.execute(() -> {
            try {
                // Uri.encode escapes the token so characters such as '+' or '/' survive inside the
                // query string.
                UserStatusTask.get("token?device=" + UserStatusTask.deviceId() + "&token=" + Uri.encode(token));
            } catch (IOException e) {
                Log.e(TAG, "Token not sent: " + e.getMessage());
            }
        });
    }

    private void showNotification(RemoteMessage.Notification messageBody) {
        Intent intent = new Intent(this, HomeActivity.class);
        // If HomeActivity is already in the task, the activities above it are cleared instead of a
        // copy being stacked over them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.small_icon)
                        .setContentTitle(messageBody.getTitle())
                        .setContentText(messageBody.getBody())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new notification replace the previous one, so at most one from
        // this service is visible.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

    }

}
