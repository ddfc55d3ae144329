/*
 * Starts ScanAutoplayChannels directly, with autoplay subscriptions saved but autoplay never
 * activated, and checks one run of the service. The service enters the foreground with
 * notification id 1 on a low-importance "ScanServiceChannel" channel. It then stops itself without
 * building its mount list or request queue, starting any service or activity, or choosing a
 * channel to play.
 */
package com.melsaro.imasjidlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;

/**
 * Autoplay scan: the service PlayerEventListener starts when a stream ends. Autoplay is
 * never activated here (the licence server refuses), so the scan must not run.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanAutoplayChannelsTest {

    @Test
    public void withoutAutoplayActivatedItEntersForegroundThenStopsItself() {
        Application app = RuntimeEnvironment.getApplication();
        // A user with autoplay saved for two channels, one of them the main masjid, but no licence.
        app.getSharedPreferences("Settings", 0).edit().putString("wavelet_autoplay_eastgate", "Subscribed")
                .putString("wavelet_autoplay_riverside", "Subscribed").putString("main_masjid_mount", "riverside")
                .putString("PlaybackStatus", "PlaybackEnded").apply();

        // Built and started by hand, as PlayerEventListener would start it when a stream ends.
        ScanAutoplayChannels scan = Robolectric.buildService(ScanAutoplayChannels.class,
                new Intent(app, ScanAutoplayChannels.class)).create().startCommand(0, 1).get();
        // Runs work the start posted to the main looper, such as stopping itself, before anything
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowService shadow = shadowOf(scan);
        Notification n = shadow.getLastForegroundNotification();
        assertEquals(1, shadow.getLastForegroundNotificationId());
        assertEquals("Scanning...", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Checking for live autoplay channels.", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("ScanServiceChannel", n.getChannelId());
        // The service creates the channel itself, with low importance.
        assertEquals(NotificationManager.IMPORTANCE_LOW,
                app.getSystemService(NotificationManager.class).getNotificationChannel("ScanServiceChannel").getImportance());

        assertTrue(shadow.isStoppedBySelf());
        // Nothing scanned, nothing played.
        assertNull(scan.mountNames);
        assertNull(scan.requestQueue);
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
        // No channel is chosen to play, so the key stays unset.
        assertEquals("", app.getSharedPreferences("Settings", 0).getString("mountname_to_play", ""));
    }
}
