/*
 * Receives pushed messages and turns data messages about a mount starting or stopping into
 * background work or notification changes. For senders containing "autoplay", a start becomes an
 * Autoplay job unless Do Not Disturb is respected and active or autoplay is not activated, in
 * which case it becomes a Notification job; senders containing "notification" yield a Notification
 * job. A stop cancels the notification tagged with the mount name plus "Channel". Messages
 * carrying a notification payload are shown directly, opening MainActivity on tap. The fields
 * carry values from onMessageReceived into enqueueMessageWork, which hands them to
 * FirebaseMessagingWorker.
 */
package com.melsaro.imasjidlive;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    /**
     * Shared between onMessageReceived and enqueueMessageWork, so they must be set before each
     * enqueue; streamName is reset to "Unknown" at the start of every message.
     */
    public String actionType = "", mountName, streamName;
    public NotificationManager notificationManager;

    /**
     * Notices that pending messages were deleted on the server are ignored.
     */
    @Override
    public final void onDeletedMessages() {
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {

        SharedPreferences prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        streamName = "Unknown";
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Map<String, String> data = remoteMessage.getData();
        if (data.size() > 0)
        {

            Map<String, String> messageData = remoteMessage.getData();

            // Missing keys give null, except stream_name, which falls back to "Unknown".
            String status = messageData.getOrDefault("status", null);
            mountName = messageData.getOrDefault("mount", null);
            streamName = messageData.getOrDefault("stream_name", streamName);

            // For a topic message the sender is the topic path, so matching "autoplay" or
            // "notification" there picks the branch, with autoplay tested first.
            if (remoteMessage.getFrom().contains("autoplay")) {

                if(status != null && status.equals("Mount has started"))
                {
                    actionType = "Autoplay";

                    // With autoplay_respect_dnd on, any interruption filter other than
                    // INTERRUPTION_FILTER_ALL downgrades autoplay to a notification; before
                    // Android 6 the setting has no effect.
                    if(defaultPrefs.getBoolean("autoplay_respect_dnd", false))
                    {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            NotificationManager notificationManager = (NotificationManager) FirebaseMessagingService.this.getSystemService(NOTIFICATION_SERVICE);

                            if (notificationManager != null && notificationManager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL)
                            {
                                actionType = "Notification";
                            }
                        }
                    }

                    // This check runs last, so with autoplay not activated the job is a
                    // Notification even when Do Not Disturb is off.
                    if(!prefs.getBoolean("AutoplayActivated", false))
                    {
                        actionType = "Notification";
                    }

                    enqueueMessageWork();
                }
                else if(status != null && status.equals("Mount has stopped"))
                {
                    // Cancels by tag mount name plus "Channel" and id 0; a notification posted
                    // under another tag or id is left alone.
                    notificationManager.cancel(mountName + "Channel",0);
                }
            }
            else if (remoteMessage.getFrom().contains("notification")) {

                if(status != null && status.equals("Mount has started"))
                {
                    actionType = "Notification";
                    enqueueMessageWork();
                }
                else if (status != null && status.equals("Mount has stopped"))
                {
                    notificationManager.cancel(mountName + "Channel",0);
                }
            }
        }

        // Checked even when the data branch ran, so one message can both enqueue work and show
        // this notification.
        if (remoteMessage.getNotification() != null) {

            actionType = "";

            String notificationTitle = remoteMessage.getNotification().getTitle();
            String message = remoteMessage.getNotification().getBody();

            String channelId = this.getString(R.string.default_notification_channel_id);
            String channelName = this.getString(R.string.app_name) + " Notifications";
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // FLAG_IMMUTABLE is only available from Android 6, hence the version split;
                // FLAG_ONE_SHOT lets the intent be sent only once.
                pendingIntent = PendingIntent.getActivity(this, 5002, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
            }else{
                pendingIntent = PendingIntent.getActivity(this, 5002, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
            }
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.ic_icon_app_specific)
                            .setColor(ContextCompat.getColor(this, R.color.IconColor))
                            .setContentTitle(notificationTitle)
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(notificationSound)
                            .setContentIntent(pendingIntent);

            // Channels exist only from Android 8; creating an existing channel again does not
            // change its importance, so calling this for every message keeps the same channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create channel to show notifications.

                NotificationChannel channel  = new NotificationChannel(channelId,channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            // Posting under tag channelId with id 0 means each new payload replaces the previous
            // one instead of stacking.
            notificationManager.notify(channelId, 0 /* ID of notification */, notificationBuilder.build());
        }


    }

    public final void enqueueMessageWork()
    {
        Map<String, Object> inputDataMap = new HashMap<>();

        inputDataMap.put("STREAMDDESC", streamName);
        inputDataMap.put("MOUNTNAME", mountName);
        inputDataMap.put("ACTIONTYPE", actionType);

        Data.Builder builder = new Data.Builder();
        builder.putAll(inputDataMap);
        Data inputData = builder.build();

        OneTimeWorkRequest.Builder uploadWorkRequestBuilder = new OneTimeWorkRequest.Builder(FirebaseMessagingWorker.class);
        uploadWorkRequestBuilder.setInputData(inputData);
        // Asks for expedited execution; when the app's expedited quota is used up the job runs as
        // ordinary work instead of being dropped.
        uploadWorkRequestBuilder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);
        OneTimeWorkRequest fmWorkRequest = uploadWorkRequestBuilder.build();

        // Each call enqueues a new unnamed one-time job, so repeated start messages produce
        // separate jobs.
        WorkManager.getInstance(this).beginWith(Collections.singletonList(fmWorkRequest)).enqueue();
    }
}
