package com.melsaro.imasjidlive;

import a6.a0_2;
import a6.s_2;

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

import k4.b0_2;
import k4.n0_2;

import l5.v_2;

import m4.d_2;

import p4.a_2;

import uc.b_2;

import y5.e;

import z5.n_2;

/**
 * Foreground audio service for one live stream. Each start command builds a new player,
 * notification and media session. The player is static so other classes can reach the current
 * instance.
 */
public class PlayerService extends Service {

    public static b0_2 player;
    public String streamUrl;
    public String streamDescription;
    public String metadata = "";
    public SharedPreferences preferences;
    public e notificationManager;
    public MediaSessionCompat mediaSession;
    public a_2 mediaSessionConnector;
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
        s_2.a(this, NOTIFICATION_CHANNEL_ID, R.string.playback_channel_name,
                R.string.playback_channel_name, 2);

        int NOTIFICATION_ID = 1;
        notificationManager = new e
                (this,
                NOTIFICATION_CHANNEL_ID,
                NOTIFICATION_ID,
                descriptionAdapter,
                notificationListener,
                R.drawable.exo_notification_small_icon,
                R.drawable.exo_notification_play,
                R.drawable.exo_notification_pause,
                R.drawable.exo_notification_stop,
                R.drawable.exo_notification_rewind,
                R.drawable.exo_notification_fastforward,
                R.drawable.exo_notification_previous,
                R.drawable.exo_notification_next
                );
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
        n_2.a_2 httpDataSourceFactory = new n_2.a_2();
        httpDataSourceFactory.b = userAgent;

        v_2.b_2 mediaSourceFactory = new v_2
                .b_2(httpDataSourceFactory);

        n0_2.b_2 mediaItemBuilder = new n0_2.b_2();
        // A null URL is passed through as a null URI rather than being parsed.
        mediaItemBuilder.b = streamUrl == null ? null : Uri.parse(streamUrl);
        v_2 audioSource = mediaSourceFactory.a(mediaItemBuilder.a());

        k4.s_2 playerBuilder = new k4.s_2(this);
        // the builder may only be used once
        a6.b0_2.h(!playerBuilder.q);
        playerBuilder.q = true;
        player = new b0_2(playerBuilder);

        // Prepare the player with the source.
        player.k0(audioSource);
        player.i();
        player.t0();
        if (!player.c0){
            player.z.a(true);
        }
        // Audio attributes are set before playback begins so that focus and routing apply from the
        // first buffer.
        d_2 attributes = new d_2(3, 0, 1, 1, 0);
        player.j0(attributes);
        player.n0();
        
        // set the metadata to empty before we begin
        metadata = "";
        // initial publication of metadata
        publishMetadata();

        player.H(new PlayerEventListener(this));

        // Play-when-ready is applied only after the listener is attached, so the listener sees the
        // first state change.
        player.l0(playWhenReady);

        // change notification icon
        if (notificationManager.D != R.drawable.ic_play_arrow_black_24dp) {
            notificationManager.D = R.drawable.ic_play_arrow_black_24dp;
            notificationManager.b();
        }
        // adjust which notification controls are shown
        if (notificationManager.w) {
            notificationManager.w = false;
            notificationManager.b();
        }
        if (notificationManager.v) {
            notificationManager.v = false;
            notificationManager.b();
        }
        if (!notificationManager.A) {
            notificationManager.A = true;
            notificationManager.b();
        }
        // attach the player to the notification
        notificationManager.d(player);

        mediaSession = new MediaSessionCompat(this, getPackageName());
        mediaSession.d();

        // default static metadata for the now playing description
        Bundle bundle = new Bundle();
        bundle.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Live Broadcast");
        bundle.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, streamDescription);
        bundle.putString(MediaMetadataCompat.METADATA_KEY_TITLE, streamDescription);

        // Provide the media session token to the notification
        MediaSessionCompat.Token token = mediaSession.a.b;
        if (!a0_2.a(notificationManager.u, token)) {
            notificationManager.u = token;
            notificationManager.b();
        }

        mediaSessionConnector = new a_2(mediaSession);

        // set the default metadata before the player connects
        mediaSessionConnector.f(new NowPlayingDescriptionProvider(this, mediaSession, bundle));
        mediaSessionConnector.e(player);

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
            mediaSession.c();
            mediaSessionConnector.e(null);
        }
        if (notificationManager != null) {
            notificationManager.d(null);
        }
        if (player != null) {
            player.f0();
        }
        player = null;
    }

    public final void publishMetadata(){
        // publish metadata on the event bus and store it

        b_2.b().f(new NamedEvent(metadata));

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
