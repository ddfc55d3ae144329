/*
 * Plays one recording URL, passed in the start intent, through an ExoPlayer, with a player
 * notification and a media session for system controls. Each onStartCommand reads the extras and
 * builds a progressive HTTP source with a custom user agent. It then tears down any earlier player
 * via stopPlayback, builds and starts a new player, and attaches the notification manager, media
 * session and session connector to it. The player is held in a static field, so it can be reached
 * by class name, and it is nulled whenever playback stops or the service is destroyed.
 */
package com.melsaro.imasjidlive;

import com.google.android.exoplayer2.util.NotificationUtil;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import app.callbacks.NowPlayingSession;
import app.callbacks.PlaybackErrorListener;
import app.callbacks.PlaybackEvent;
import app.callbacks.RecordingsPlaybackNotificationProvider;
import app.callbacks.RecordingsPlaybackServiceListener;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import com.google.android.exoplayer2.audio.AudioAttributes;

import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;

import com.google.android.exoplayer2.ui.PlayerNotificationManager;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import org.greenrobot.eventbus.EventBus;

public class RecordingsPlaybackService extends Service {

    public String streamDescription;
    public String streamUrl;
    public String title;

    public RecordingsPlaybackNotificationProvider sessionCallback;
    public RecordingsPlaybackServiceListener playerListener;
    public MediaSessionCompat mediaSession;
    public MediaSessionConnector sessionConnector;

    /**
     * Static, so every instance shares it; stopPlayback sets it back to null after release, so
     * null means no player is loaded.
     */
    public static ExoPlayer player;
    public PlayerNotificationManager notificationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Extra keys must match what the starting code puts in; a missing STREAMURL leaves
        // streamUrl null, and the media item below then gets a null URI.
        streamUrl = intent.getStringExtra("STREAMURL");
        streamDescription = intent.getStringExtra("STREAMDDESC");
        title = intent.getStringExtra("TITLE");

        playerListener =
                new RecordingsPlaybackServiceListener(this);

        sessionCallback =
                new RecordingsPlaybackNotificationProvider(this);

        String channelID = "RecordingsPlayerChannel";

        // The channel must exist before the notification manager posts to it; both calls use the
        // same channel ID string.
        NotificationUtil.createNotificationChannel(this,
                channelID,
                R.string.playback_channel_name,
                R.string.playback_channel_name,
                2);

        // The 2 passed here is the notification ID; the description adapter supplies the
        // notification's title and text, and the listener receives the manager's notification
        // events.
        notificationManager = new PlayerNotificationManager.Builder(
                this,
                2,
                channelID)
                .setMediaDescriptionAdapter(sessionCallback)
                .setNotificationListener(playerListener)
                .build();


        // Build the user agent from the app name and the system agent
        String app_name = getString(R.string.app_name) + "/3.0.1";

        String urlAgent = System.getProperty("http.agent");
        if (urlAgent != null) {
            // Keep the system agent from the character before its first '('
            urlAgent = urlAgent.substring(urlAgent.indexOf('(') - 1);
            // Example: a system agent "Dalvik/2.1.0 (Linux; U; Android 11; Model Build/ABC)"
            // becomes " (Linux; U; Android 11; Model Build/ABC)" after the substring. Removing
            // "Linux; U; " then gives "<app name>/3.0.1 (Android 11; Model Build/ABC)", the same
            // shape the fallback branch builds.
            app_name += urlAgent;
            app_name = app_name.replace("Linux; U; ", "");
        } else {
            app_name = app_name + " (Android " + Build.VERSION.RELEASE + "; " +Build.MODEL + " Build/" + Build.VERSION.INCREMENTAL + ")";
        }

        DefaultHttpDataSource.Factory httpDataSourceFactory =
                new DefaultHttpDataSource.Factory();
        // Every HTTP request made for the recording carries this agent string.
        httpDataSourceFactory.setUserAgent(app_name);

        ProgressiveMediaSource.Factory mediaSourceFactory =
                new ProgressiveMediaSource.Factory(httpDataSourceFactory);

        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        mediaItemBuilder.setUri(streamUrl == null ? null : Uri.parse(streamUrl));

        ProgressiveMediaSource mediaSource =
                mediaSourceFactory.createMediaSource(mediaItemBuilder.build());

        // A start on a running service releases the player and media session of the last one. The
        // new notification manager is not attached yet, so this cancels no notification (which
        // would stop the service); the old notification is replaced under the same id.
        stopPlayback();
        // The builder may only be used once
        ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(this);
        player = playerBuilder.build();

        // The source must be set before prepare; prepare starts loading, and play-when-ready below
        // makes playback begin once enough is buffered.
        player.setMediaSource(mediaSource);

        player.prepare();

        // Pauses playback when audio output becomes noisy, such as when headphones are unplugged.
        player.setHandleAudioBecomingNoisy(true);

        AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).setUsage(C.USAGE_MEDIA).build();

        // The true argument makes the player request and handle audio focus itself.
        player.setAudioAttributes(audioAttributes, true);

        // Set an error listener to pick up playback errors
        player.addListener(new PlaybackErrorListener(this));

        player.setPlayWhenReady(true);

        PlaybackEvent RecordingPlaybackReady = new PlaybackEvent("RecordingPlaybackReady");
        // Posted before the notification and media session are attached, so subscribers hear of
        // the new player as soon as it is created and set to play.
        EventBus.getDefault().post(RecordingPlaybackReady);

        // Apply the play icon and refresh the notification if it changed
        notificationManager.setSmallIcon(R.drawable.ic_play_arrow_black_24dp);
        // Clear the flag and refresh the notification if it was set
        notificationManager.setUseStopAction(false);
        // Attaching the player lets the manager post and update the playback notification from the
        // player's state.
        notificationManager.setPlayer(player);

        // Create a media session and set some metadata
        mediaSession = new MediaSessionCompat(this, getPackageName());
        // Set active so that system media controls and buttons are routed to this session.
        mediaSession.setActive(true);

        Bundle mediaMetadata = new Bundle();
        // The keys are the standard media metadata key strings; this bundle goes to
        // NowPlayingSession rather than being set on the session directly.
        mediaMetadata.putString("android.media.metadata.ARTIST", streamDescription);
        mediaMetadata.putString("android.media.metadata.DISPLAY_TITLE", title);
        mediaMetadata.putString("android.media.metadata.TITLE", title);

        MediaSessionCompat.Token sessionToken = mediaSession.getSessionToken();
        // Links the notification's media style to this session.
        notificationManager.setMediaSessionToken(sessionToken);
        sessionConnector = new MediaSessionConnector(mediaSession);
        sessionConnector.setQueueNavigator(new NowPlayingSession(this, mediaSession, mediaMetadata));
        // Connects session and player, so session commands reach the player and the player's state
        // shows in the session.
        sessionConnector.setPlayer(player);

        // Not sticky: if the system kills the service, it is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    /**
     * Each part is checked for null, so this also runs on a first start, when no earlier player or
     * session exists, and again after an earlier stop.
     */
    public void stopPlayback () {
        if (mediaSession != null) {
            mediaSession.release();
            sessionConnector.setPlayer(null);
        }
        if (notificationManager != null) {
            notificationManager.setPlayer(null);
        }
        if (player != null) {
            player.release();
        }
        // Cleared so that a second call does not release the same player again, and so that code
        // reading the static field sees that no player is loaded.
        player = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and is driven only by start intents.
        return null;
    }

    // Release the player when the service is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayback();
    }

}
