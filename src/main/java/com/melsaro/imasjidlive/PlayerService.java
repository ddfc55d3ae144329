package com.melsaro.imasjidlive;

import com.google.android.exoplayer2.util.NotificationUtil;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import app.callbacks.NamedEvent;
import app.callbacks.NowPlayingDescriptionProvider;
import app.callbacks.PlaybackIdleCallback;
import app.callbacks.PlayerEventListener;
import app.callbacks.PlayerNotificationProvider;

import java.util.Objects;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import com.google.android.exoplayer2.audio.AudioAttributes;

import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;

import org.greenrobot.eventbus.EventBus;

import com.google.android.exoplayer2.ui.PlayerNotificationManager;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

/**
 * Foreground audio service for one live stream. Each start command builds a new player,
 * notification and media session. The player is static so other classes can reach the current
 * instance.
 */
public class PlayerService extends Service {

    public static ExoPlayer player;
    public String streamUrl;
    public String streamDescription;
    public String metadata = "";
    public SharedPreferences preferences;
    public PlayerNotificationManager notificationManager;
    public MediaSessionCompat mediaSession;
    public MediaSessionConnector mediaSessionConnector;
    public PlaybackIdleCallback notificationListener;
    public PlayerNotificationProvider descriptionAdapter;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        // The intent is read without a null check; the service relies on every start supplying it,
        // since a redelivered null intent would throw.
        this.streamUrl = intent.getStringExtra("STREAMURL");
        this.streamDescription = intent.getStringExtra("STREAMDDESC");
        String playWhenReadyString = intent.getStringExtra("PLAYWHENREADY");

        preferences = getSharedPreferences("Settings", 0);

        SharedPreferences.Editor editor = preferences.edit();
        // Marked as starting here. onDestroy only resets the playing and paused states to idle, so
        // a still-starting status is left as it is.
        editor.putString("PlaybackStatus", "PlaybackStarting");
        editor.apply();

        notificationListener = new PlaybackIdleCallback(this);
        descriptionAdapter = new PlayerNotificationProvider(this);

        // create the notification channel (low importance)
        String NOTIFICATION_CHANNEL_ID = "PlayerServiceChannel";
        // Importance 2 is low: the channel gives a silent, persistent playback notification.
        NotificationUtil.createNotificationChannel(this, NOTIFICATION_CHANNEL_ID, R.string.playback_channel_name,
                R.string.playback_channel_name, 2);

        int NOTIFICATION_ID = 1;
        notificationManager = new PlayerNotificationManager.Builder
                (this,
                NOTIFICATION_ID,
                NOTIFICATION_CHANNEL_ID)
                .setMediaDescriptionAdapter(descriptionAdapter)
                .setNotificationListener(notificationListener)
                .build();
        boolean playWhenReady = playWhenReadyString != null && playWhenReadyString.equals("True");

        String userAgent = getString(R.string.app_name) + "/3.0.1";
        String packageUserAgent = System.getProperty("http.agent");
        if (packageUserAgent != null) {
            // append the system agent from the space before its '('
            userAgent += packageUserAgent.substring(packageUserAgent.indexOf('(') - 1);
            userAgent = userAgent.replace("Linux; U; ", "");

        } else {
            // Fallback agent built from the OS release, model and incremental build when
            // http.agent is unset.
            userAgent += " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " " +
                    "Build/" + Build.VERSION.INCREMENTAL + ")";
        }

        // Produces DataSource instances through which media data is loaded.
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();
        httpDataSourceFactory.setUserAgent(userAgent);

        ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource
                .Factory(httpDataSourceFactory);

        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        // A null URL is passed through as a null URI rather than being parsed.
        mediaItemBuilder.setUri(streamUrl == null ? null : Uri.parse(streamUrl));
        ProgressiveMediaSource audioSource = mediaSourceFactory.createMediaSource(mediaItemBuilder.build());

        // A start on a running service releases the player and media session of the last one. The
        // new notification manager is not attached yet, so this cancels no notification (which
        // would stop the service); the old notification is replaced under the same id.
        releasePlayer();
        ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(this);
        // the builder may only be used once
        player = playerBuilder.build();

        // Prepare the player with the source.
        player.setMediaSource(audioSource);
        player.prepare();
        player.setHandleAudioBecomingNoisy(true);
        // Audio attributes are set before playback begins so that focus and routing apply from the
        // first buffer.
        AudioAttributes attributes = new AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).setUsage(C.USAGE_MEDIA).build();
        player.setAudioAttributes(attributes, true);
        
        // set the metadata to empty before we begin
        metadata = "";
        // initial publication of metadata
        publishMetadata();

        player.addListener(new PlayerEventListener(this));

        // Play-when-ready is applied only after the listener is attached, so the listener sees the
        // first state change.
        player.setPlayWhenReady(playWhenReady);

        // change notification icon
        notificationManager.setSmallIcon(R.drawable.ic_play_arrow_black_24dp);
        // adjust which notification controls are shown
        notificationManager.setUseNextAction(false);
        notificationManager.setUsePreviousAction(false);
        notificationManager.setUseStopAction(true);
        // attach the player to the notification
        notificationManager.setPlayer(player);

        mediaSession = new MediaSessionCompat(this, getPackageName());
        mediaSession.setActive(true);

        // default static metadata for the now playing description
        Bundle bundle = new Bundle();
        bundle.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Live Broadcast");
        bundle.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, streamDescription);
        bundle.putString(MediaMetadataCompat.METADATA_KEY_TITLE, streamDescription);

        // Provide the media session token to the notification
        MediaSessionCompat.Token token = mediaSession.getSessionToken();
        notificationManager.setMediaSessionToken(token);

        mediaSessionConnector = new MediaSessionConnector(mediaSession);

        // set the default metadata before the player connects
        mediaSessionConnector.setQueueNavigator(new NowPlayingDescriptionProvider(this, mediaSession, bundle));
        mediaSessionConnector.setPlayer(player);

        // remember what is currently playing
        SharedPreferences.Editor editor2 = preferences.edit();
        editor2.putString("currentlyplaying_url", streamUrl);
        // Stored metadata is cleared to null until the stream provides some.
        editor2.putString("currentMetadata", null);
        editor2.apply();

        // Do not restart the service automatically if its process is killed.
        return START_NOT_STICKY;
    }

    /**
     * Detaches the session and notification before releasing the player so neither keeps using a
     * released instance. Clearing the static field means a later start always builds a new player.
     */
    public final void releasePlayer() {
        if (mediaSession != null) {
            mediaSession.release();
            mediaSessionConnector.setPlayer(null);
        }
        if (notificationManager != null) {
            notificationManager.setPlayer(null);
        }
        if (player != null) {
            player.release();
        }
        player = null;
    }

    public final void publishMetadata(){
        // publish metadata on the event bus and store it

        EventBus.getDefault().post(new NamedEvent(metadata));

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("currentMetadata", metadata);
        editor.apply();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        releasePlayer();

        //reset the playback status to idle if it was playing or paused
        String currentPlaybackStatus = preferences.getString("PlaybackStatus", "");
        if (Objects.equals(currentPlaybackStatus, "PlaybackPlaying") || Objects.equals(currentPlaybackStatus, "PlaybackPaused")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("PlaybackStatus", "PlaybackIdle");
            editor.apply();
        }
    }
}
