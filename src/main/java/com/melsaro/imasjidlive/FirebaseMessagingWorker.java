/*
 * Checks in the background whether one requested stream is live, then starts playback or posts a
 * notification for it. doWork reads the description, mount name and action type from the input
 * data and compares them with the saved playback state; it may turn an autoplay request into a
 * notification before calling checkStreamStatus. That method fetches the status feed through
 * Volley, and scheduleRetry retries it once a second. When the mount is listed, it requests the
 * stream's properties and hands the reply to WorkerSettingsCallback and errors to
 * WorkerCleanupCallback. showNotification then posts startPlayerTask or builds a notification for
 * that mount.
 */
package com.melsaro.imasjidlive;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.preference.PreferenceManager;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.callbacks.PlaybackEvent;
import app.callbacks.WorkerCleanupCallback;
import app.callbacks.WorkerRunnable;
import app.callbacks.WorkerSettingsCallback;

import androidx.core.content.ContextCompat;
import androidx.work.ForegroundInfo;
import com.android.volley.Request;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Objects;

import org.json.JSONArray;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import org.greenrobot.eventbus.EventBus;

/**
 * Worker that checks whether a requested stream is live, then either starts
 * playback (autoplay) or shows a notification for it
 */

public class FirebaseMessagingWorker extends Worker {
    /**
     * Used as the request code of the notification's PendingIntent; the notification itself is
     * posted with id 0 and the channel ID as its tag.
     */
    private static final int NOTIFICATION_ID = 5002;
    /**
     * Kept apart from NOTIFICATION_ID so the scanning notification's PendingIntent and
     * ForegroundInfo do not clash with the live-stream one.
     */
    private static final int FOREGROUND_NOTIFICATION_ID = 5003;

    /**
     * Request and stream-property values shared by doWork, the Volley listeners and the static
     * helpers; doWork resets the property fields to empty at the start of each run.
     */
    public String streamDescription, mountName, actionType = "", location, websiteUrl,
            recordingsUrl, recordingsPlatform, donateUrl, donateMessage, salaahTimesUrl, logoUrl, mapUrl,
            disableSubscription, ethos, streamUrl;
    public NotificationManager notificationManager;
    public SharedPreferences settings;
    public SharedPreferences defaultPreferences;
    /**
     * retryCount starts at 1 and scheduleRetry pre-increments it, so at most 19 retries are
     * scheduled.
     */
    public int retryCount=1, notificationId = NOTIFICATION_ID;
    public RequestQueue requestQueue;
    /**
     * Field initializers run after the Worker constructor, so the application context is already
     * available here.
     */
    public final Context p = getApplicationContext();

    /**
     * Posts run on the main thread, so startPlayerTask and its re-posts are serialized there.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable startPlayerTask = new Runnable() {
        @Override
        public void run() {
            // Waits for any existing player to go away; the Autoplay path in checkStreamStatus
            // stops PlayerService first, and this task keeps re-posting itself until
            // PlayerService.player reads null.
            if (PlayerService.player == null) {
                // Saves every stream property under its "_to_play" key, so the player and UI can
                // read the stream being started from preferences as well as from the intent
                // extras.
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("streamname_to_play", streamDescription);
                editor.putString("streamurl_to_play", streamUrl);
                editor.putString("mountname_to_play", mountName);
                editor.putString("location_to_play", location);
                editor.putString("website_to_play", websiteUrl);
                editor.putString("recordingsurl_to_play", recordingsUrl);
                editor.putString("recordings_platform_to_play", recordingsPlatform);
                editor.putString("donateurl_to_play", donateUrl);
                editor.putString("donate_message_to_play", donateMessage);
                editor.putString("salaah_times_url_to_play", salaahTimesUrl);
                editor.putString("logo_url_to_play", logoUrl);
                editor.putString("map_url_to_play", mapUrl);
                editor.putString("disable_subscription_to_play", disableSubscription);
                editor.putString("ethos_to_play", ethos);
                editor.apply();

                // Launch player service
                Intent playerServiceIntent = new Intent(p, PlayerService.class);
                playerServiceIntent.putExtra("STREAMURL", streamUrl);
                playerServiceIntent.putExtra("STREAMDDESC", streamDescription);
                playerServiceIntent.putExtra("PLAYWHENREADY", "True");
                // Started as a foreground service because this code runs from a background worker.
                ContextCompat.startForegroundService(p, playerServiceIntent);

                // The popup preference defaults to true, so the activity is opened unless the user
                // has turned it off.
                if (defaultPreferences.getBoolean("autoplay_popup", true)) {
                    // Launch the alert activity from the background
                    Intent startIntent = new Intent(p, MainActivity.class);
                    startIntent.putExtra("FRAGMENT", "PlayerFromFCMAutoplay");
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from the application
                    // context rather than from an activity.
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    p.startActivity(startIntent);
                } else {
                    // Update play / pause button
                    EventBus.getDefault().post(new PlaybackEvent("StreamChanged"));
                }
            } else {
                // Polls every 100 ms until PlayerService.player becomes null.
                handler.postDelayed(startPlayerTask, 100);
            }
        }
    };

    public FirebaseMessagingWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final ListenableWorker.Result doWork() {
        // Loaded here rather than at construction so each run reads the current saved state.
        settings = p.getSharedPreferences("Settings", 0);
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(p);
        streamDescription = getInputData().getString("STREAMDDESC");
        mountName = getInputData().getString("MOUNTNAME");
        actionType = getInputData().getString("ACTIONTYPE");
        location = "";
        websiteUrl = "";
        recordingsUrl = "";
        recordingsPlatform = "";
        donateUrl = "";
        donateMessage = "";
        salaahTimesUrl = "";
        logoUrl = "";
        mapUrl = "";
        disableSubscription = "";
        ethos = "";

        notificationManager = (NotificationManager) p.getSystemService(Context.NOTIFICATION_SERVICE);

        requestQueue = Volley.newRequestQueue(p);

        String currentlyPlayingURL = settings.getString("currentlyplaying_url", "");
        String playbackStatus = settings.getString("PlaybackStatus", "");
        // Strips the common stream URL prefix to get the mount now playing; for example, base "B"
        // with playing URL "Bxyz" gives "xyz".
        String currentMountName = currentlyPlayingURL.replace(p.getString(R.string.StreamURL), "");
        // The subscription keys are built from the currently playing mount, not the requested one,
        // so they reflect what the user is listening to now.
        String autoplaySettingName = p.getString(R.string.short_product_name) + "_autoplay_" + currentMountName;
        String notificationSettingName = p.getString(R.string.short_product_name) + "_notification_" + currentMountName;
        String autoplaySetting = settings.getString(autoplaySettingName, "");
        String notificationSetting = settings.getString(notificationSettingName, "");
        // The requested stream URL is the same base plus the requested mount, which is why it can
        // be compared directly with currentlyPlayingURL.
        streamUrl = p.getString(R.string.StreamURL) + mountName;
        String mainMasjidMountName = settings.getString("main_masjid_mount", "");

        // Check if requested stream is already playing
        if (PlayerService.player != null && Objects.equals(playbackStatus, "PlaybackPlaying")) {
            // The comparison ignores case.
            if (currentlyPlayingURL.equalsIgnoreCase(streamUrl)) {
                // Stream is already playing
                Log.i("MyFirebaseMsgWorker", "Stream is already playing");
            } else {
                // Audio stream is playing, but not the requested stream
                if (!mountName.equals(mainMasjidMountName)) {
                    // Requested mount name is not the main masjid stream

                    if (Objects.equals(autoplaySetting, "Subscribed") || Objects.equals(notificationSetting, "Subscribed")) {
                        // Show a notification instead of autoplaying
                        actionType = "Notification";
                    }
                }
                // Check if stream is available
                checkStreamStatus();
            }
        } else {
            // No stream currently playing, check if stream is available
            checkStreamStatus();
        }

        // Returns success as soon as the first request is queued; the Volley replies and retries
        // arrive later on the main thread.
        return ListenableWorker.Result.success();
    }

    public final void checkStreamStatus() {
        String streamsStatusJSON = p.getString(R.string.StatusJSONURL);
        // The cache is cleared and caching is turned off on the request so each check and retry
        // reads a fresh status feed.
        requestQueue.getCache().clear();
        Request<String> streamsJSONRequest = new StringRequest(streamsStatusJSON,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Both sides are lowercased, and the trailing double quote means the mount
                        // must end exactly there; a request for "ab" does not match a listed
                        // "abc".
                        if (response.toLowerCase().contains(p.getString(R.string.StreamURLStatusCheck) + mountName.toLowerCase() + "\"")) {
                            // Stream is available

                            // Stop player if autoplay is triggered
                            if (actionType.equals("Autoplay")) {
                                // Stops any current playback before the properties are fetched;
                                // startPlayerTask later waits for the player to clear before
                                // restarting it.
                                Intent playerServiceIntent = new Intent(p, PlayerService.class);
                                p.stopService(playerServiceIntent);
                            }

                            // Get stream properties
                            String singleStreamsJSON = p.getString(R.string.StreamsJSONURLSingle);
                            // The properties URL is the single-stream endpoint with the mount name
                            // appended; caching is disabled so the values are current.
                            Request<JSONArray> singleStreamJSONRequest = new JsonArrayRequest(singleStreamsJSON + mountName,
                                    new WorkerSettingsCallback(FirebaseMessagingWorker.this),
                                    new WorkerCleanupCallback(FirebaseMessagingWorker.this));
                            singleStreamJSONRequest.setShouldCache(false);
                            requestQueue.add(singleStreamJSONRequest);
                        } else
                            scheduleRetry(FirebaseMessagingWorker.this);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors use the same retry budget as a stream that is
                        // not yet live.
                        scheduleRetry(FirebaseMessagingWorker.this);
                    }
                });
        streamsJSONRequest.setShouldCache(false);
        requestQueue.add(streamsJSONRequest);
    }

    public static void scheduleRetry(FirebaseMessagingWorker worker) {
        // The counter starts at 1, so the retry that raises it to 21 is refused; after that no
        // more retries are posted, and nothing else reports the end.
        if (++worker.retryCount <= 20)
            new Handler(Looper.getMainLooper()).postDelayed(new WorkerRunnable(worker), 1000);
    }

    /**
     * Static and takes the worker, so code holding only a worker reference can finish the flow
     * with the property fields it has filled in.
     */
    public static void showNotification(FirebaseMessagingWorker worker) {
        // Start playback for autoplay, otherwise show a notification
        if (worker.actionType.equals("Autoplay")) {
            // The same 100 ms main-thread delay is used that startPlayerTask uses when re-posting
            // itself.
            worker.handler.postDelayed(worker.startPlayerTask, 100);
        } else {
            // Show notification
            String notificationTitle = worker.streamDescription.split(",", 2)[0] + " is now live";
            // Each mount gets its own channel, so the user can mute streams one by one in system
            // settings.
            String notificationChannelID = worker.mountName + "Channel";
            String notificationChannelName = worker.streamDescription.split(",", 2)[0] + " Live Notifications";
            Intent targetIntent = new Intent(worker.p, MainActivity.class);
            targetIntent.putExtra("STREAMURL", worker.streamUrl);
            targetIntent.putExtra("STREAMDDESC", worker.streamDescription);
            targetIntent.putExtra("MOUNTNAME", worker.mountName);
            targetIntent.putExtra("LOCATION", worker.location);
            targetIntent.putExtra("WEBURL", worker.websiteUrl);
            targetIntent.putExtra("RECURL", worker.recordingsUrl);
            targetIntent.putExtra("RECPLATFORM", worker.recordingsPlatform);
            targetIntent.putExtra("DONATEURL", worker.donateUrl);
            targetIntent.putExtra("DONATEMESSAGE", worker.donateMessage);
            targetIntent.putExtra("SALAAHTIMEURL", worker.salaahTimesUrl);
            targetIntent.putExtra("LOGOURL", worker.logoUrl);
            targetIntent.putExtra("MAPURL", worker.mapUrl);
            targetIntent.putExtra("DISABLESUBSCRIPTION", worker.disableSubscription);
            targetIntent.putExtra("ETHOS", worker.ethos);
            targetIntent.putExtra("FRAGMENT", "PlayerFromFCMNotification");
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent;
            // FLAG_IMMUTABLE exists from API 23, so older versions use FLAG_ONE_SHOT alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                pendingIntent = PendingIntent.getActivity(
                        worker.p, worker.notificationId, targetIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            else
                pendingIntent = PendingIntent.getActivity(
                        worker.p, worker.notificationId, targetIntent, PendingIntent.FLAG_ONE_SHOT);

            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(worker.p, notificationChannelID);
            notificationBuilder.setSmallIcon(R.drawable.ic_icon_app_specific);
            notificationBuilder.setColor(ContextCompat.getColor(worker.p, R.color.IconColor));
            notificationBuilder.setContentTitle(notificationTitle);
            notificationBuilder.setContentText("Tap here to listen");
            // Auto cancel
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(notificationSound);
            notificationBuilder.setContentIntent(pendingIntent);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists is allowed, so this runs on every
                // notification without checking first.
                NotificationChannel channel = new NotificationChannel(notificationChannelID, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
                Objects.requireNonNull(worker.notificationManager).createNotificationChannel(channel);
            }

            // Tagged with the channel ID and id 0, so a later notification for the same mount
            // replaces the earlier one instead of stacking.
            Objects.requireNonNull(worker.notificationManager).notify(notificationChannelID, 0, notificationBuilder.build());
        }
    }

    @Override
    public final ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        // Create a notification channel to show the foreground notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "MessagingWorker",
                    "Scanning Notification",
                    NotificationManager.IMPORTANCE_LOW);
            // Uses a local manager because the notificationManager field is only set inside doWork
            // and may still be null here.
            NotificationManager notificationManager = p.getSystemService(NotificationManager.class);
            Objects.requireNonNull(notificationManager).createNotificationChannel(channel);
        }

        // Sets the behaviour of the notification that is shown
        Intent targetIntent = new Intent(p, MainActivity.class);
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntent = PendingIntent.getActivity(
                    p, FOREGROUND_NOTIFICATION_ID, targetIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent = PendingIntent.getActivity(
                    p, FOREGROUND_NOTIFICATION_ID, targetIntent, PendingIntent.FLAG_ONE_SHOT);

        // Create the notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(p, "MessagingWorker");
        notificationBuilder.setContentTitle("Scanning...");
        notificationBuilder.setContentText("Checking for live channels.");
        notificationBuilder.setSmallIcon(R.drawable.ic_icon_app_specific);
        notificationBuilder.setContentIntent(pendingIntent);
        // Low priority
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);

        // Return the notification to show to user while the worker is running
        Notification notification = notificationBuilder.build();
        // Everything is built synchronously, so an already-completed future is returned.
        return Futures.immediateFuture(new ForegroundInfo(FOREGROUND_NOTIFICATION_ID, notification));
    }

}
