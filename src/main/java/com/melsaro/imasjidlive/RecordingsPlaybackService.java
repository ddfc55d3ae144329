package com.melsaro.imasjidlive;

import a6.a0_2;
import a6.s_2;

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

import k4.b0_2;
import k4.n0_2;

import l5.v_2;

import m4.d_2;

import p4.a_2;

import y5.e;

import z5.n_2;

public class RecordingsPlaybackService extends Service {

    public String streamDescription;
    public String streamUrl;
    public String title;

    public RecordingsPlaybackNotificationProvider sessionCallback;
    public RecordingsPlaybackServiceListener playerListener;
    public MediaSessionCompat mediaSession;
    public a_2 sessionConnector;

    /**
     * Static, so the player is shared with any other code that reads this class. stopPlayback sets
     * it back to null.
     */
    public static b0_2 player;
    public e notificationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extra keys, including the "STREAMDDESC" spelling, must match the ones the starting
        // intent uses. A missing extra leaves the field null.
        streamUrl = intent.getStringExtra("STREAMURL");
        streamDescription = intent.getStringExtra("STREAMDDESC");
        title = intent.getStringExtra("TITLE");

        playerListener =
                new RecordingsPlaybackServiceListener(this);

        sessionCallback =
                new RecordingsPlaybackNotificationProvider(this);

        String channelID = "RecordingsPlayerChannel";

        s_2.a(this,
                channelID,
                R.string.playback_channel_name,
                R.string.playback_channel_name,
                2);

        notificationManager = new e(
                this,
                channelID,
                2,
                sessionCallback,
                playerListener,
                R.drawable.exo_notification_small_icon,
                R.drawable.exo_notification_play,
                R.drawable.exo_notification_pause,
                R.drawable.exo_notification_stop,
                R.drawable.exo_notification_rewind,
                R.drawable.exo_notification_fastforward,
                R.drawable.exo_notification_previous,
                R.drawable.exo_notification_next);


        // Build the user agent from the app name and the system agent
        String app_name = getString(R.string.app_name) + "/3.0.1";

        String urlAgent = System.getProperty("http.agent");
        if (urlAgent != null) {
            // Keep the system agent from the character before its first '('
            urlAgent = urlAgent.substring(urlAgent.indexOf('(') - 1);
            app_name += urlAgent;
            app_name = app_name.replace("Linux; U; ", "");
        } else {
            app_name = app_name + " (Android " + Build.VERSION.RELEASE + "; " +Build.MODEL + " Build/" + Build.VERSION.INCREMENTAL + ")";
        }

        n_2.a_2 okHttpFactory =
                new n_2.a_2();
        okHttpFactory.b = app_name;

        v_2.b_2 mediaSourceFactory =
                new v_2.b_2(okHttpFactory);

        n0_2.b_2 mediaItemBuilder = new n0_2.b_2();
        // A null URL gives the media item a null URI instead of failing in Uri.parse.
        mediaItemBuilder.b = streamUrl == null ? null : Uri.parse(streamUrl);

        v_2 mediaSource =
                mediaSourceFactory.a(mediaItemBuilder.a());

        // The builder may only be used once
        k4.s_2 playerBuilder = new k4.s_2(this);
        a6.b0_2.h(!playerBuilder.q);
        playerBuilder.q = true;
        player = new b0_2(playerBuilder);

        player.k0(mediaSource);

        player.i();

        player.t0();
        if (!player.c0)
            player.z.a(true);

        d_2 audioAttributes = new d_2(3, 0, 1, 1, 0);

        player.j0(audioAttributes);
        player.n0();

        // Set an error listener to pick up playback errors
        player.H(new PlaybackErrorListener(this));

        player.l0(true);

        PlaybackEvent RecordingPlaybackReady = new PlaybackEvent("RecordingPlaybackReady");
        uc.b_2.b().f(RecordingPlaybackReady);

        // Apply the play icon and refresh the notification if it changed
        if (notificationManager.D != R.drawable.ic_play_arrow_black_24dp) {
            notificationManager.D = R.drawable.ic_play_arrow_black_24dp;
            notificationManager.b();
        }
        // Clear the flag and refresh the notification if it was set
        if (notificationManager.A) {
            notificationManager.A = false;
            notificationManager.b();
        }
        notificationManager.d(player);

        // Create a media session and set some metadata
        mediaSession = new MediaSessionCompat(this, getPackageName());
        mediaSession.d();

        Bundle mediaMetadata = new Bundle();
        mediaMetadata.putString("android.media.metadata.ARTIST", streamDescription);
        mediaMetadata.putString("android.media.metadata.DISPLAY_TITLE", title);
        mediaMetadata.putString("android.media.metadata.TITLE", title);

        MediaSessionCompat.Token sessionToken = mediaSession.a.b;
        // The notification is refreshed only when it holds a different session token.
        if (!a0_2.a(notificationManager.u, sessionToken)) {
            notificationManager.u = sessionToken;
            notificationManager.b();
        }
        sessionConnector = new a_2(mediaSession);
        sessionConnector.f(new NowPlayingSession(this, mediaSession, mediaMetadata));
        sessionConnector.e(player);

        // The service is not restarted after the system kills it, so onStartCommand never runs
        // without the extras it reads.
        return START_NOT_STICKY;
    }

    public void stopPlayback () {
        // The session and its connector are created together in onStartCommand, so checking one
        // covers both.
        if (mediaSession != null) {
            mediaSession.c();
            sessionConnector.e(null);
        }
        if (notificationManager != null) {
            notificationManager.d(null);
        }
        if (player != null) {
            player.f0();
        }
        // Cleared even when already null, so other code reading the static field sees that nothing
        // is playing.
        player = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Release the player when the service is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayback();
    }

}
