/*
 * Runs as a foreground service that scans for live autoplay channels when no stream is playing and
 * autoplay is activated, by sending one status request. The main masjid mount and each saved
 * autoplay key other than the channel already chosen to play go into mountNames, and both the
 * success and error callbacks of the request receive this service. playFromScan is the hand-off
 * once a channel has been picked: it stores that channel's details as the ones to play, starts
 * PlayerService, shows or signals the player and stops this service. Every path through
 * onStartCommand that does not send the request calls stopSelf.
 */
package com.melsaro.imasjidlive;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import androidx.preference.PreferenceManager;

import app.callbacks.ChannelStopCallback;
import app.callbacks.PlaybackEvent;
import app.callbacks.StreamScanCallback;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class ScanAutoplayChannels extends Service {

    /**
     * Mount names to check, rebuilt on each start that passes the playing and activation checks.
     */
    public ArrayList<String> mountNames;

    public SharedPreferences settings, defaultPreferences;

    /**
     * Details of the chosen channel; playFromScan copies them into preferences, so they must be
     * set before it runs.
     */
    public String streamName, streamUrl, mountName, location, website,
            recordingsUrl, recordingsPlatform,
            donateUrl, donateMessage, salaahTimesUrl, logoUrl, mapUrl, disableSubscription,
            ethos;

    public RequestQueue requestQueue;

    public ScanAutoplayChannels() {

        // Starts as an empty string so that the notification tag and the stored mount name in
        // playFromScan are not null when no channel was set.
        mountName = "";

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        settings = getSharedPreferences("Settings", MODE_PRIVATE);
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // NotificationChannel exists only from Android O, where the foreground notification below
        // needs its channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "ScanServiceChannel", "Scanning Notification",
// Low importance: the notification makes no sound
                      2);

            NotificationManager manager = Objects.requireNonNull(getSystemService(NotificationManager.class));
            manager.createNotificationChannel(serviceChannel);
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int FLAG;

        // FLAG_IMMUTABLE exists only from Android M; one-shot means the pending intent can be used
        // once.
        if (android.os.Build.VERSION.SDK_INT
                >= android.os.Build.VERSION_CODES.M) {
            FLAG = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            FLAG = PendingIntent.FLAG_ONE_SHOT;
        }

        final int MAINREQUEST_CODE = 5005;

        PendingIntent pendingIntent = PendingIntent.getActivity(this, MAINREQUEST_CODE,
                notificationIntent, FLAG);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "ScanServiceChannel");
        notificationBuilder.setContentTitle("Scanning...");
        notificationBuilder.setContentText("Checking for live autoplay channels.");
        notificationBuilder.setSmallIcon(R.drawable.ic_icon_app_specific);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);

        Notification notification = notificationBuilder.build();

        // Promotes the service on every start, before the checks, so even starts that end at once
        // below run in the foreground first.
        startForeground(1, notification);

        String mountNameToPlay = settings.getString("mountname_to_play","");

        boolean autoplayActivated = settings.getBoolean("AutoplayActivated", false);

        // PlayerService.player is null when nothing is playing; a scan runs only then, and only if
        // autoplay has been activated.
        if ( (PlayerService.player == null) && autoplayActivated ) {

            // Build the list of mounts to scan
            mountNames = new ArrayList<>();

            String mainMasjidMount = settings.getString("main_masjid_mount", "");

            // The main mount goes first unless it is the channel already chosen to play.
            if ( (mainMasjidMount != null) && !mainMasjidMount.equals(mountNameToPlay))
                mountNames.add(mainMasjidMount);

            Map<String, ?> channelList = settings.getAll();

            for (Map.Entry<String, ?> entry : channelList.entrySet()) {

                // Add saved autoplay channels to the list
                if (entry.getKey().startsWith(getString(R.string.short_product_name) + "_autoplay_")) {

                    String channelName = entry.getKey().replace(getString(R.string.short_product_name) + "_autoplay_", "");

                    // Skips the chosen channel and the main mount so neither is checked twice.
                    if ( !channelName.equals(mountNameToPlay)
                            && !channelName.equals(mainMasjidMount)) {
                        mountNames.add(channelName);
                    }

                }

            }

            if (!mountNames.isEmpty()) {

                String streamStatusUrl = getString(R.string.StatusJSONURL);

                requestQueue = Volley.newRequestQueue(getApplicationContext());

                // A single request fetches the whole status document; StreamScanCallback handles
                // the response and ChannelStopCallback the error, both with this service.
                Request<String> statusRequest =
                        new StringRequest(streamStatusUrl, new StreamScanCallback(this), new ChannelStopCallback(this));

                // Caching is off so that each scan sees the current live status instead of a
                // stored reply.
                statusRequest.setShouldCache(false);

                requestQueue.add(statusRequest);

            } else {

                // There is nothing to scan, so the service ends straight away.
                stopSelf();

            }
        } else {

            // Don't scan if a stream is already playing or autoplay is not activated

            stopSelf();

        }

        return START_NOT_STICKY;
    }

    public static void playFromScan(ScanAutoplayChannels scanAutoplayChannels) {

        // Checked again because a stream may have started while the status request was pending.
        if (PlayerService.player == null) {

            SharedPreferences.Editor editor = scanAutoplayChannels.settings.edit();
            editor.putString("streamname_to_play", scanAutoplayChannels.streamName);
            editor.putString("streamurl_to_play", scanAutoplayChannels.streamUrl);
            editor.putString("mountname_to_play", scanAutoplayChannels.mountName);
            editor.putString("location_to_play", scanAutoplayChannels.location);
            editor.putString("website_to_play", scanAutoplayChannels.website);
            editor.putString("recordingsurl_to_play", scanAutoplayChannels.recordingsUrl);
            editor.putString("recordings_platform_to_play", scanAutoplayChannels.recordingsPlatform);
            editor.putString("donateurl_to_play", scanAutoplayChannels.donateUrl);
            editor.putString("donate_message_to_play", scanAutoplayChannels.donateMessage);
            editor.putString("salaah_times_url_to_play", scanAutoplayChannels.salaahTimesUrl);
            editor.putString("logo_url_to_play", scanAutoplayChannels.logoUrl);
            editor.putString("map_url_to_play", scanAutoplayChannels.mapUrl);
            editor.putString("disable_subscription_to_play", scanAutoplayChannels.disableSubscription);
            editor.putString("ethos_to_play", scanAutoplayChannels.ethos);
            // apply writes to disk asynchronously, but the new values are visible at once to
            // readers of the same preferences.
            editor.apply();

            // Start the new service and finish the current one
            Intent playIntent = new Intent(scanAutoplayChannels, PlayerService.class);
            playIntent.putExtra("STREAMURL", scanAutoplayChannels.streamUrl);
            playIntent.putExtra("STREAMDDESC", scanAutoplayChannels.streamName);

            // PLAYWHENREADY is passed as the string "True", not as a boolean.
            playIntent.putExtra("PLAYWHENREADY", "True");

            // A foreground-service start obliges PlayerService to call startForeground soon after
            // it starts.
            ContextCompat.startForegroundService( scanAutoplayChannels, playIntent);

            // autoplay_popup defaults to true, so the player screen opens unless the user turned
            // it off; otherwise only a StreamChanged event is posted.
            if (scanAutoplayChannels.defaultPreferences.getBoolean("autoplay_popup", true)) {
                // Launch MainActivity and navigate to the PlayerFragment

                Intent mainIntent = new Intent(scanAutoplayChannels, MainActivity.class);
                mainIntent.putExtra("FRAGMENT","PlayerFromFCMAutoplay");
                // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP reuses
                // an existing MainActivity by closing the activities above it.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                scanAutoplayChannels.startActivity(mainIntent);

            } else {

                PlaybackEvent PlaybackEventWithData =
                        new PlaybackEvent("StreamChanged");
                EventBus.getDefault().post(PlaybackEventWithData);
            }

            // Cancel and clear the notification
            NotificationManager notificationManager = (NotificationManager) scanAutoplayChannels.getSystemService(NOTIFICATION_SERVICE);
            Objects.requireNonNull(notificationManager);
            // Cancels the notification tagged mountName + "Channel" with ID 0, which is a
            // different notification from the scanning one this service posted with ID 1.
            notificationManager.cancel(scanAutoplayChannels.mountName + "Channel", 0);

            // Ends the service, which also removes its foreground scanning notification.
            scanAutoplayChannels.stopSelf();

        }

    }

}
