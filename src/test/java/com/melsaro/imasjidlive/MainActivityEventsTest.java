/*
 * Robolectric test of MainActivity's EventBus handling. After a channel is picked, LogEvent
 * messages on the default bus make MainActivity start PlayerService with a play or pause flag,
 * stop it, or step the music volume, and this happens only while MainActivity is started. The
 * service is run with the paused intent and FakeMp3Decoder so that ExoPlayer can reach the ready
 * state. tearDown releases the static player so the next test starts without one.
 */
package com.melsaro.imasjidlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.ListView;

import app.callbacks.LogEvent;

import backend.ChannelBackend;

import com.google.android.exoplayer2.Player;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** MainActivity's handler for the remote-control events on the bus. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class MainActivityEventsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    private ServiceController<PlayerService> service;

    @Before
    public void setUp() {
        // Activities of earlier tests in this JVM may still be registered on the default bus.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ChannelBackend.start();
        // Must be registered before PlayerService runs below.
        FakeMp3Decoder.register();
    }

    @After
    public void tearDown() {
        if (service != null) {
            // The controller is kept in a field so that tearDown can destroy the service even when
            // an assertion failed.
            service.destroy();
        }
        if (PlayerService.player != null) {
            // player is static, so it is released and cleared here or it would carry into the next
            // test.
            PlayerService.player.release();
            PlayerService.player = null;
        }
        if (main != null) {
            // The test sets main to null once it has destroyed it itself, so it is not destroyed
            // twice.
            main.pause().stop().destroy();
        }
    }

    /** The service MainActivity asked for: its stream, title and play-when-ready extras. */
    private Intent requested() {
        // Pops the next started service, so each call checks a fresh start request.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.class.getName(), intent.getComponent().getClassName());
        // The stream URL is the StreamURL resource with the mount appended.
        assertEquals(app.getString(R.string.StreamURL) + "riverside", intent.getStringExtra("STREAMURL"));
        assertEquals("Riverside Masjid", intent.getStringExtra("STREAMDDESC"));
        return intent;
    }

    @Test
    public void remoteControlEventsStartStopAndChangeVolume() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 7 so the steps below can be counted: up to 8, then down twice to 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // The user picks a channel; the player asks MainActivity to play it.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        ListView list = main.get().findViewById(R.id.user_list);
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        int row = 0;
        // Scans rows until mountname is riverside.
        while (!"riverside".equals(((Map<?, ?>) list.getAdapter().getItem(row)).get("mountname"))) {
            row++;
        }
        list.performItemClick(list.getChildAt(row), row, row);
        // The row tap reaches the service start asynchronously, so the test waits for it.
        Await.until(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals("True", requested().getStringExtra("PLAYWHENREADY"));

        EventBus.getDefault().post(new LogEvent("StartServicePaused"));
        Intent paused = requested();
        assertEquals("False", paused.getStringExtra("PLAYWHENREADY"));
        // Started as the system would, the service prepares the stream without playing it.
        service = Robolectric.buildService(PlayerService.class, paused).create().startCommand(0, 1);
        // Await drives the looper while ExoPlayer loads the stream from ChannelBackend on its own
        // threads.
        Await.until(() -> PlayerService.player.getPlaybackState() == Player.STATE_READY);
        assertFalse(PlayerService.player.isPlaying());
        // The media session must report paused as well, not just the player.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, service.get().mediaSession.getController().getPlaybackState().getState());

        EventBus.getDefault().post(new LogEvent("StartServicePlay"));
        assertEquals("True", requested().getStringExtra("PLAYWHENREADY"));
        EventBus.getDefault().post(new LogEvent("StopService"));
        // StopService shows up as a stop request for PlayerService.
        assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        EventBus.getDefault().post(new LogEvent("VolumeUp"));
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        EventBus.getDefault().post(new LogEvent("VolumeDown"));
        EventBus.getDefault().post(new LogEvent("VolumeDown"));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Only a started MainActivity handles the events.
        main.pause().stop();
        // With MainActivity stopped the event is not handled, so the volume stays at 6.
        EventBus.getDefault().post(new LogEvent("VolumeUp"));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        main.destroy();
        // Cleared so that tearDown does not destroy it a second time.
        main = null;
        // Drains whatever the destroy posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
