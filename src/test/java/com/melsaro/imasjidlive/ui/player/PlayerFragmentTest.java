/*
 * Robolectric tests of the live player screen, its channel details and its toolbar menu.
 * playerOn() launches the app through StartActivity and switches to the Channels tab. It then taps
 * the row whose "mountname" matches, which leaves MainActivity on the player page. Each test
 * changes ChannelBackend's per-mount state (on air, now playing, stream failures), which is reset
 * before and after each test. The tests also act as the system for PlayerService:
 * startRequestedService() builds the service from the start intent MainActivity queued, and
 * stopRequestedService() consumes the stop requests and destroys it. The static
 * PlayerService.player outlives any one service, so close() releases it along with the `service`
 * and `main` controllers.
 */
package com.melsaro.imasjidlive.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.callbacks.LogEvent;

import backend.ChannelBackend;

import com.melsaro.imasjidlive.AppInfo;
import com.melsaro.imasjidlive.Await;
import com.melsaro.imasjidlive.FakeMp3Decoder;
import com.melsaro.imasjidlive.LicenceCheck;
import com.melsaro.imasjidlive.MainActivity;
import com.melsaro.imasjidlive.PlayerService;
import com.melsaro.imasjidlive.R;
import com.melsaro.imasjidlive.RecordingsBrowser;
import com.melsaro.imasjidlive.SettingsMain;
import com.melsaro.imasjidlive.StartActivity;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The live player, its channel details and its menu, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class PlayerFragmentTest {
    /**
     * The one Application of the sandbox; its shadow records the service start and stop requests
     * the helpers consume.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    /**
     * Null whenever no service has been started or after it was destroyed; stopRequestedService()
     * and close() reset it.
     */
    private ServiceController<PlayerService> service;

    @Before
    public void setUp() {
        ChannelBackend.start();
        // Clears per-mount changes such as setOnAir or setStreamFailure that an earlier test may
        // have left behind.
        ChannelBackend.reset();
        FakeMp3Decoder.register();
    }

    @After
    public void tearDown() {
        // close() runs before the reset, so nothing is still playing against ChannelBackend when
        // its state changes.
        close();
        ChannelBackend.reset();
    }

    /** Ends the screen and the service (the static player lives on in the sandbox otherwise). */
    private void close() {
        if (service != null) {
            // The service is destroyed first, then any player it left in the static field, then
            // the activity. Each field is nulled so a second close() does nothing.
            service.destroy();
            service = null;
        }
        if (PlayerService.player != null) {
            PlayerService.player.release();
            PlayerService.player = null;
        }
        if (main != null) {
            main.pause().stop().destroy();
            main = null;
        }
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, the same "Settings" file the app uses.
        return app.getSharedPreferences("Settings", 0);
    }

    /** Launches the app as a user would and taps the channel's row in the list. */
    private void playerOn(String mount) {
        // close() comes first, so calling playerOn several times in one test always gives a fresh
        // activity with no service left running.
        close();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        // With favourites enabled the app opens on Favourites: the user taps the Channels tab.
        ((BottomNavigationView) view(R.id.nav_view)).setSelectedItemId(R.id.navigation_channels);
        // Runs the navigation that the tab selection posted.
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(mount);
    }

    private void tapRow(String mount) {
        ListView list = main.get().findViewById(R.id.user_list);
        // The channel list arrives after startup, so the helper waits until the adapter has at
        // least one row.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a map; rows are matched on its "mountname" entry, not on the
            // shown name.
            if (mount.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("mountname"))) {
                // ListView children cover only the visible rows, so the child index is the
                // position minus the first visible position. A row scrolled off screen would give
                // a null view.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                // The player's control view exists only once the tap has navigated to the player
                // page.
                assertNotNull(main.get().findViewById(R.id.player_control_view));
                return;
            }
        }
        // Reached only when no row carries the mount.
        throw new AssertionError("no row for " + mount);
    }

    /** Waits for MainActivity to ask for PlayerService and starts it with that intent, as the system would. */
    private Intent startRequestedService() {
        // peekNextStartedService() leaves the request queued; getNextStartedService() on the next
        // line consumes it, so a later call sees only newer requests.
        Await.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        // Flags 0 and startId 1 for the first start command of this service instance.
        service = Robolectric.buildService(PlayerService.class, intent).create().startCommand(0, 1);
        return intent;
    }

    /** The system's side of stopService: the stop was asked for, and the service is destroyed. */
    private void stopRequestedService() {
        // This first call consumes one stop request and checks that it names PlayerService.
        assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Each call removes one request; draining them keeps stale stops from matching a later
        // stopRequestedService().
        while (shadowOf(app).getNextStoppedService() != null) {
            // Earlier stop requests (reload asks for one too) are all answered by this one.
        }
        // The system's part: the service is destroyed and the field is cleared so close() does not
        // destroy it again.
        service.destroy();
        service = null;
    }

    private View view(int id) {
        return main.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private String str(int id) {
        return app.getString(id);
    }

    private Menu menu() {
        // Runs pending menu invalidation first, so the visibility flags read afterwards match what
        // the user would see.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) view(R.id.my_toolbar)).getMenu();
    }

    private void clickMenu(int id) {
        // Fails if the item is hidden, so the test only taps items a user could reach.
        assertTrue(menu().findItem(id).isVisible());
        menu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The URL of the page (custom tab) the last action opened. */
    private String openedUrl() {
        // Consumes the started activity, so each call checks only the page opened by the last
        // action.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private void awaitPlaying(String nowPlaying) {
        // Waits for both the controls and the title to appear, then checks the exact "Now Playing:
        // <title>" text and that the progress bar is gone.
        Await.until(() -> shown(R.id.player_control_view) && text(R.id.stream_metadata_textview).contains(nowPlaying));
        assertEquals("Now Playing: " + nowPlaying, text(R.id.stream_metadata_textview));
        assertFalse(shown(R.id.progressBar));
    }

    @Test
    public void playsChannelWithNowPlayingAndControls() {
        playerOn("eastgate");
        // The status page lists the mount, so MainActivity starts the service on the chosen stream.
        Intent intent = startRequestedService();
        // For "eastgate" the URL is the StreamURL resource followed by "eastgate". PLAYWHENREADY
        // is the string "True", not a boolean extra.
        assertEquals(str(R.string.StreamURL) + "eastgate", intent.getStringExtra("STREAMURL"));
        assertEquals("True", intent.getStringExtra("PLAYWHENREADY"));
        awaitPlaying("Evening Tafseer");
        Await.until(() -> shadowOf(service.get()).getLastForegroundNotification() != null);
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        // The foreground notification is titled with the channel name. Its content intent carries
        // FRAGMENT "Player", so tapping it reopens the player page.
        assertEquals("Eastgate Masjid", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Player", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("FRAGMENT"));
        Await.until(() -> service.get().mediaSession.getController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
        // Changing the title on ChannelBackend, with no user action, must reach the screen.
        ChannelBackend.setNowPlaying("eastgate", "Night Reminder");
        awaitPlaying("Night Reminder");

        // Stop: the idle message with its play button, and the service is stopped.
        view(R.id.stop_playback).performClick();
        // Checked right after the click without idling: the stop updates the views at once.
        assertEquals(str(R.string.playback_idle), text(R.id.stream_status_textview));
        assertTrue(shown(R.id.reloadbutton));
        assertFalse(shown(R.id.player_control_view));
        stopRequestedService();
        // Once the service is destroyed no static player remains. Reload depends on this, as the
        // next step shows.
        assertNull(PlayerService.player);
        // Reload plays the channel again once no player is left.
        view(R.id.reloadbutton).performClick();
        startRequestedService();
        awaitPlaying("Night Reminder");
        // Skip stops the running service and, once its player is gone, starts the stream afresh.
        view(R.id.skip_playback).performClick();
        stopRequestedService();
        startRequestedService();
        awaitPlaying("Night Reminder");

        // Back to the list and another channel: the playing one is stopped first, then it plays.
        main.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        tapRow("riverside");
        // The player of the previous channel is stopped before the new channel's service is
        // started.
        stopRequestedService();
        startRequestedService();
        awaitPlaying("Daily Dars");
        assertEquals("Riverside Masjid", text(R.id.stream_name_textview));

        // Asked to play while it plays, the running service releases its player before the new one.
        ExoPlayer first = PlayerService.player;
        EventBus.getDefault().post(new LogEvent("StartServicePlay"));
        // A second start command (startId 2) on the same service instance: the earlier player must
        // be idle before the new one plays.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
        awaitPlaying("Daily Dars");
        assertTrue(PlayerService.player.isPlaying());
    }

    @Test
    public void offAirChannelShowsOfflineAndRetriesAfter20Seconds() {
        playerOn("hillview");
        Await.until(() -> shown(R.id.stream_status_textview));
        assertEquals(str(R.string.currently_offline), text(R.id.stream_status_textview));
        assertTrue(shown(R.id.reloadbutton));
        assertFalse(shown(R.id.player_control_view));
        // No start request while the channel is off air.
        assertNull(shadowOf(app).peekNextStartedService());
        // The 20 s retry starts playback only while autoplay is activated (a licence the stand-in
        // never grants, so it is set here as an earlier activation would have left it).
        ChannelBackend.setOnAir("hillview", true);
        // Twenty-one seconds on the main looper clock pass without a service start, because
        // AutoplayActivated is not yet set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(str(R.string.currently_offline), text(R.id.stream_status_textview));
        assertNull(shadowOf(app).peekNextStartedService());
        // commit() writes synchronously, so the relaunched screen reads the flag.
        prefs().edit().putBoolean("AutoplayActivated", true).commit();
        ChannelBackend.setOnAir("hillview", false);
        // The channel is set off air again and the screen relaunched, so the retry timer starts
        // from this new screen.
        playerOn("hillview");
        Await.until(() -> shown(R.id.stream_status_textview));
        ChannelBackend.setOnAir("hillview", true);
        // After 19 s there is no start yet. One more second brings the total to 20 s, and the
        // start request appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertNull(shadowOf(app).peekNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        startRequestedService();
        Await.until(() -> shown(R.id.player_control_view));
        // The broadcast stopping while it plays shows that it ended.
        ChannelBackend.setOnAir("hillview", false);
        // Going off air during playback shows streaming_ended, and the service releases its
        // player.
        Await.until(() -> text(R.id.stream_status_textview).equals(str(R.string.streaming_ended)) && shown(R.id.stream_status_textview));
        assertNull(PlayerService.player);
    }

    @Test
    public void streamErrorsShowTheirMessages() {
        playerOn("eastgate");
        // The mount goes off air between the status check and the stream request: HTTP 404.
        Await.until(() -> shadowOf(app).peekNextStartedService() != null);
        ChannelBackend.setOnAir("eastgate", false);
        startRequestedService();
        Await.until(() -> shown(R.id.stream_status_textview));
        assertEquals(str(R.string.playback_error404), text(R.id.stream_status_textview));
        assertNull(PlayerService.player);
        // After the 404 the service stops itself; the test does not destroy it.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Any other HTTP status (a full server answers 403) shows the general error and its code.
        ChannelBackend.setOnAir("eastgate", true);
        // The channel is back on air but its stream fails with status 403.
        ChannelBackend.setStreamFailure("eastgate", 403);
        view(R.id.reloadbutton).performClick();
        startRequestedService();
        Await.until(() -> shown(R.id.stream_status_textview));
        assertEquals(str(R.string.playback_error), text(R.id.stream_status_textview));
        // The toast appends the status code after a space, for example play_back_error_with_code
        // followed by " 403".
        assertEquals(str(R.string.play_back_error_with_code) + " 403", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(R.id.reloadbutton));
        assertNull(PlayerService.player);
    }

    @Test
    public void showsChannelDetailsAndOpensTheirPages() {
        String site = "http://127.0.0.1:8077/sites/";
        playerOn("eastgate");
        ImageView logo = (ImageView) view(R.id.channelLogo);
        // The logo is loaded asynchronously, so the test waits for a drawable before checking the
        // other details.
        Await.until(() -> logo.getDrawable() != null);
        assertTrue(shown(R.id.channelLogo));
        assertEquals("Eastgate Masjid", text(R.id.stream_name_textview));
        // The location is followed by a new line and "Organisation Ethos: Hanafi".
        assertEquals("Eastgate Road, Leicester\nOrganisation Ethos: Hanafi", text(R.id.stream_location_textview));
        assertEquals("Support the Eastgate Masjid extension appeal", text(R.id.donate_message));
        // Recordings, donate and salaah times make three buttons, so the website button is left out.
        assertFalse(shown(R.id.WebsiteButton));
        view(R.id.DonateButton).performClick();
        // Each click opens its page at site + mount + "/" + page; openedUrl() consumes the intent
        // each time.
        assertEquals(site + "eastgate/donate", openedUrl());
        view(R.id.SalaahTimesButton).performClick();
        assertEquals(site + "eastgate/salaah-times", openedUrl());
        view(R.id.stream_location_textview).performClick();
        assertEquals(site + "eastgate/map", openedUrl());
        view(R.id.RecordingsButton).performClick();
        Intent rec = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(RecordingsBrowser.class.getName(), rec.getComponent().getClassName());
        // Recordings open RecordingsBrowser for the mount rather than a web page.
        assertEquals("eastgate", rec.getStringExtra("MOUNTNAME"));

        playerOn("riverside");
        Await.until(() -> ((ImageView) view(R.id.channelLogo)).getDrawable() != null);
        // riverside has no salaah-times page and no donate message, yet still has a donate button,
        // and its website button is shown.
        assertFalse(shown(R.id.SalaahTimesButton));
        assertFalse(shown(R.id.donate_message));
        view(R.id.WebsiteButton).performClick();
        assertEquals(site + "riverside/website", openedUrl());
        view(R.id.DonateButton).performClick();
        assertEquals(site + "riverside/donate", openedUrl());

        // Off air, no logo, recordings "none", no pages and no map: only name and location.
        playerOn("hillview");
        assertEquals("Hill Street Mosque", text(R.id.stream_name_textview));
        assertEquals("Hill Street, Birmingham", text(R.id.stream_location_textview));
        for (int id : new int[]{R.id.channelLogo, R.id.RecordingsButton, R.id.DonateButton, R.id.SalaahTimesButton, R.id.WebsiteButton}) {
            assertFalse(shown(id));
        }
        view(R.id.stream_location_textview).performClick();
        // hillview has no map, so tapping the location starts nothing.
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // A notification's channel whose logo cannot be loaded: the logo is hidden; the name is
        // the text before the first comma.
        close();
        // This intent goes straight to MainActivity, skipping StartActivity, with the extras a
        // notification's intent carries.
        Intent open = new Intent(app, MainActivity.class).putExtra("FRAGMENT", "PlayerFromFCMNotification")
                .putExtra("STREAMURL", str(R.string.StreamURL) + "northfield").putExtra("MOUNTNAME", "northfield")
                .putExtra("STREAMDDESC", "Northfield Islamic Centre, Leicester").putExtra("LOCATION", "Leicester")
                .putExtra("LOGOURL", str(R.string.WebURL) + "logos/missing.png").putExtra("RECURL", "none");
        main = Robolectric.buildActivity(MainActivity.class, open).setup();
        Await.until(() -> !shown(R.id.channelLogo));
        // "Northfield Islamic Centre, Leicester" is cut at its first comma to "Northfield Islamic
        // Centre".
        assertEquals("Northfield Islamic Centre", text(R.id.stream_name_textview));
    }

    @Test
    public void menuFavouritesVolumeShareAndPages() {
        AudioManager audio = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        // The volume is set to 7 before launch, so each menu tap can be checked as one step: up
        // gives 8, then down twice gives 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        playerOn("eastgate");
        // On a fresh channel only favourite_add shows; remove, the warning and main masjid stay
        // hidden.
        assertFalse(menu().findItem(R.id.favourite_remove).isVisible());
        assertFalse(menu().findItem(R.id.warning_icon).isVisible());
        assertFalse(menu().findItem(R.id.add_priority).isVisible());
        clickMenu(R.id.favourite_add);
        assertTrue(prefs().getBoolean("favourite_eastgate", false));
        // Adding a first favourite also sets favourites_enabled, which makes the app open on
        // Favourites next time.
        assertTrue(prefs().getBoolean("favourites_enabled", false));
        clickMenu(R.id.volume_up);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        clickMenu(R.id.volume_down);
        clickMenu(R.id.volume_down);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        clickMenu(R.id.share_channel);
        // Sharing goes through a chooser; the ACTION_SEND intent is the chooser's EXTRA_INTENT,
        // and it carries the WebURL resource plus the mount.
        Intent send = shadowOf(main.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(str(R.string.WebURL) + "eastgate", send.getStringExtra(Intent.EXTRA_TEXT));
        clickMenu(R.id.web_page);
        assertEquals("http://127.0.0.1:8077/sites/eastgate/website", openedUrl());
        clickMenu(R.id.settings);
        assertEquals(SettingsMain.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        clickMenu(R.id.app_info);
        assertEquals(AppInfo.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

        // A second favourite; removing it keeps the favourites list while eastgate remains.
        playerOn("riverside");
        clickMenu(R.id.favourite_add);
        clickMenu(R.id.favourite_remove);
        assertFalse(prefs().getBoolean("favourite_riverside", true));
        assertTrue(prefs().getBoolean("favourites_enabled", false));
        // After removal the add item is visible again, so the two items swap.
        assertTrue(menu().findItem(R.id.favourite_add).isVisible());

        // Off air and without a website: no web page item; removing the last favourite ends the list.
        playerOn("hillview");
        // hillview has no website, so its menu has no web page item.
        assertFalse(menu().findItem(R.id.web_page).isVisible());
        playerOn("eastgate");
        clickMenu(R.id.favourite_remove);
        // The default is true, so this proves favourites_enabled was written false once the last
        // favourite, eastgate, was removed.
        assertFalse(prefs().getBoolean("favourites_enabled", true));
    }

    @Test
    public void menuMainMasjidAndLicenceWarning() {
        // Autoplay subscribed and activated earlier (the licence stand-in never grants it now).
        prefs().edit().putString("wavelet_autoplay_eastgate", "Subscribed").putBoolean("AutoplayActivated", true).commit();
        playerOn("eastgate");
        assertFalse(menu().findItem(R.id.remove_priority).isVisible());
        clickMenu(R.id.add_priority);
        assertEquals("eastgate", prefs().getString("main_masjid_mount", null));
        // The toast starts with the channel's display name, not its mount.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Added Eastgate Masjid as My Main Masjid"));
        assertFalse(menu().findItem(R.id.add_priority).isVisible());
        clickMenu(R.id.remove_priority);
        // Removing the main masjid deletes the key, so the default of null comes back.
        assertNull(prefs().getString("main_masjid_mount", null));

        // Once the licence lapses, the warning icon leads to the licence dialog and its check.
        prefs().edit().putBoolean("AutoplayActivated", false).commit();
        // The menu is rebuilt only when invalidated; menu() then idles so the change is applied
        // before it is read.
        main.get().invalidateOptionsMenu();
        // add_priority is hidden once AutoplayActivated is false, even for a subscribed channel.
        assertFalse(menu().findItem(R.id.add_priority).isVisible());
        clickMenu(R.id.warning_icon);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.player_autoplay_logged_out_error), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button opens LicenceCheck.
        assertEquals(LicenceCheck.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

        // Other channels do not show the warning: riverside and off-air hillview are not subscribed.
        playerOn("riverside");
        assertFalse(menu().findItem(R.id.warning_icon).isVisible());
        playerOn("hillview");
        assertFalse(menu().findItem(R.id.warning_icon).isVisible());
    }
}
