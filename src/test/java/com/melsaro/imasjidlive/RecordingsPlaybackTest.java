/*
 * Plays recordings through RecordingsPlayback and RecordingsPlaybackService, reaching the screen
 * either from RecordingsBrowser or from a link on a WebSiteActivity page. Robolectric records
 * service starts without running them, so play builds the screen, finds the
 * RecordingsPlaybackService start that the screen queued, and builds and starts the service with
 * that Intent. The current screen and service are held in fields, so the next play call and
 * tearDown can destroy the previous pair. The running player is read from the static
 * RecordingsPlaybackService.player, and FakeMp3Decoder is registered before any playback begins.
 */
package com.melsaro.imasjidlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import backend.ChannelBackend;

import com.google.android.exoplayer2.Player;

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
import org.robolectric.shadows.ShadowToast;

/** A recording tapped in the browser (or linked from a web page) plays in RecordingsPlayback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class RecordingsPlaybackTest {
    /**
     * Both fields are null until the first play call, which always sets both of them.
     */
    private ServiceController<RecordingsPlaybackService> service;
    private ActivityController<RecordingsPlayback> screen;

    @Before
    public void setUp() {
        ChannelBackend.start();
        FakeMp3Decoder.register();
    }

    @After
    public void tearDown() {
        if (screen != null) {
            // The screen is torn down before its service.
            screen.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
    }

    /** Opens the playback screen from this intent and starts the service it asks for, as the system would. */
    private RecordingsPlayback play(Intent intent) {
        // play sets screen and service together, so a non-null screen means there is a service to
        // destroy.
        if (screen != null) {
            screen.pause().stop().destroy();
            service.destroy();
        }
        screen = Robolectric.buildActivity(RecordingsPlayback.class, intent).setup();
        RecordingsPlayback p = screen.get();
        // Flags 0 and start id 1, as a first start of the service.
        service = Robolectric.buildService(RecordingsPlaybackService.class, requested(p)).create().startCommand(0, 1);
        return p;
    }

    /** The start of RecordingsPlaybackService the screen asked for. */
    private static Intent requested(RecordingsPlayback p) {
        // Skip services started earlier on the way here (the live player's).
        Intent started;
        do {
            // getNextStartedService removes each intent it returns, so the loop consumes earlier
            // starts until it reaches the playback service.
            started = shadowOf(p).getNextStartedService();
        } while (!RecordingsPlaybackService.class.getName().equals(started.getComponent().getClassName()));
        return started;
    }

    private static String text(RecordingsPlayback p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTappedRecording() {
        RecordingsBrowser b = RecordingsBrowserTest.browserOf("eastgate");
        ListView lv = b.findViewById(R.id.user_list);
        Await.until(() -> lv.getAdapter() != null);
        // Index 1 of eastgate's list is the Tafseer Session of 6 May at 19:45, 45:00 long.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        RecordingsPlayback p = play(shadowOf(b).getNextStartedActivity());
        // The player is created and starts playing after the service's start command, so wait for
        // both.
        Await.until(() -> RecordingsPlaybackService.player != null && RecordingsPlaybackService.player.isPlaying());
        assertEquals("Eastgate Masjid", p.getSupportActionBar().getTitle());
        assertEquals("Tafseer Session", text(p, R.id.recordingTitleTextView));
        assertEquals("Recording Date: Mon, 6 May 2024\nRecording Time: 19:45", text(p, R.id.InfoBox));
        assertTrue(text(p, R.id.copyrightBox).contains("Please check with Eastgate Masjid"));
        Player player = RecordingsPlaybackService.player;
        // 2 700 000 ms is 45 minutes, within one second, which matches the 45:00 row.
        assertEquals(2700000, player.getDuration(), 1000);
        // Controls: the screen's control view drives the service's player.
        assertEquals(player, p.playerControlView.getPlayer());
        p.findViewById(R.id.exo_pause).performClick();
        assertFalse(player.getPlayWhenReady());
        p.findViewById(R.id.exo_play).performClick();
        assertTrue(player.getPlayWhenReady());
        // Share sends the recording's web link.
        shadowOf(p).clickMenuItem(R.id.share_icon);
        Intent chooser = shadowOf(p).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared link is the channel's recordings web page, with the file name as its
        // fragment.
        assertEquals("http://127.0.0.1:8077/sites/eastgate/recordings#tafseer_session.mp3", send.getStringExtra(Intent.EXTRA_TEXT));
        // The foreground notification shows the channel as its title and the recording title as
        // its text.
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Eastgate Masjid", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Tafseer Session", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Another channel's untitled recording: no title line, its date names it in the notification.
        RecordingsBrowser r = RecordingsBrowserTest.browserOf("riverside");
        ListView rl = r.findViewById(R.id.user_list);
        Await.until(() -> rl.getAdapter() != null);
        // Index 0 of riverside's list is the untitled 6 May recording at 06:05, five minutes long
        // (300 000 ms).
        rl.performItemClick(rl.getChildAt(0), 0, 0);
        p = play(shadowOf(r).getNextStartedActivity());
        Await.until(() -> RecordingsPlaybackService.player != null && RecordingsPlaybackService.player.isPlaying());
        assertEquals(View.GONE, p.findViewById(R.id.recordingTitleTextView).getVisibility());
        assertEquals("Recording Date: Mon, 6 May 2024\nRecording Time: 06:05", text(p, R.id.InfoBox));
        assertEquals(300000, RecordingsPlaybackService.player.getDuration(), 1000);
        Notification rn = shadowOf(service.get()).getLastForegroundNotification();
        // With no title, the notification text is "Recording from" followed by the date.
        assertEquals("Recording from Mon, 6 May 2024", rn.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Another recording opened while this one plays reaches the running service: its player is released.
        Player first = RecordingsPlaybackService.player;
        // The second recording's start is sent with start id 2 into the running service rather
        // than through play, so it reaches the same service.
        rl.performItemClick(rl.getChildAt(1), 1, 1);
        ActivityController<RecordingsPlayback> second = Robolectric.buildActivity(RecordingsPlayback.class,
                shadowOf(r).getNextStartedActivity()).setup();
        service.withIntent(requested(second.get())).startCommand(0, 2);
        // The first player is idle, that is released, as soon as the new start is handled.
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
        Await.until(() -> RecordingsPlaybackService.player.isPlaying());
        // 600 000 ms is the 10:00 Daily Dars.
        assertEquals(600000, RecordingsPlaybackService.player.getDuration(), 1000);
        // tearDown only knows screen, so this second screen is destroyed here.
        second.pause().stop().destroy();
    }

    @Test
    public void webPageAudioLinkAndPlaybackErrors() {
        // A web page's link to a recording file the backend no longer has: 404.
        Intent site = new Intent(RuntimeEnvironment.getApplication(), WebSiteActivity.class)
                .putExtra("STREAMDDESC", "Riverside Masjid")
                .putExtra("URL", "http://127.0.0.1:8077/sites/riverside/recordings");
        WebSiteActivity w = Robolectric.buildActivity(WebSiteActivity.class, site).setup().get();
        WebView web = w.findViewById(R.id.webview);
        String missing = "https://127.0.0.1:8443/rec.co.uk/recordings/riverside/old_dars.mp3";
        // True means the WebView does not load the .mp3 link itself; the activity opens the
        // recording instead, passing the link as STREAMURL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, missing));
        Intent opened = shadowOf(w).getNextStartedActivity();
        assertEquals(missing, opened.getStringExtra("STREAMURL"));
        RecordingsPlayback p = play(opened);
        assertEquals("Riverside Masjid", p.getSupportActionBar().getTitle());
        // With no recording title, the screen shows the file name without ".mp3", capitalised:
        // old_dars.mp3 becomes "Old_dars".
        assertEquals("Now Playing: Old_dars", text(p, R.id.InfoBox));
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(p.getString(R.string.play_back_error_404), ShadowToast.getTextOfLatestToast());

        // A recording host that does not answer: the generic message with the cause.
        ShadowToast.reset();
        // putExtra changes the same Intent and replaces STREAMURL. play destroys the previous
        // screen and service first.
        play(opened.putExtra("STREAMURL", "https://127.0.0.1:1/rec.co.uk/recordings/riverside/daily_dars.mp3"));
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // The message is the generic text, a space, and then the cause, which here begins with the
        // ConnectException class name.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast()
                .startsWith(p.getString(R.string.play_back_error) + " java.net.ConnectException"));
    }
}
