/*
 * Exercises the channel list in MainActivity against ChannelBackend, whose feed and on-air flags
 * each test sets before or during loading. launch() goes through StartActivity as the launcher
 * does and keeps the MainActivity controller so tearDown can run it down. ChannelBackend.reset()
 * runs before and after each test so feed changes do not reach other tests. Rows are read through
 * the adapter's getView, so they follow the current filter, and icons are compared by the resource
 * each drawable was created from. Loads finish asynchronously, so each check after a load waits
 * with Await.until.
 */
package com.melsaro.imasjidlive.ui.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.Navigation;

import backend.ChannelBackend;

import com.melsaro.imasjidlive.Await;
import com.melsaro.imasjidlive.MainActivity;
import com.melsaro.imasjidlive.R;
import com.melsaro.imasjidlive.StartActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelsFragmentTest {
    /**
     * Stays null when a test fails before launch(), which tearDown checks.
     */
    private ActivityController<MainActivity> main;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ChannelBackend.start();
        ChannelBackend.reset();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        if (main != null) {
            // Takes the activity through pause, stop and destroy before the backend is reset.
            main.pause().stop().destroy();
        }
        ChannelBackend.reset();
    }

    /** Starts the app as the launcher does; returns the channel list. */
    private ListView launch() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        return main.get().findViewById(R.id.user_list);
    }

    private static int count(ListView list) {
        // Before the first load there is no adapter, which counts as 0 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static View row(ListView list, int i) {
        // Builds a fresh row view for filtered position i instead of reading an on-screen child,
        // so rows not yet laid out can still be checked.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row, int id) {
        Drawable d = ((ImageView) row.findViewById(id)).getDrawable();
        // 0 when the ImageView has no drawable, else the resource id it was created from.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            names.add(text(row(list, i), R.id.streamname));
        }
        return names;
    }

    private Toolbar toolbar() {
        return main.get().findViewById(R.id.my_toolbar);
    }

    /** The reload button in the toolbar, as the user taps it (the fragment leaves it unconsumed). */
    private void reload() {
        toolbar().getMenu().performIdentifierAction(R.id.reload_btn, 0);
    }

    /** Waits for an error dialog other than the one given. */
    private static AlertDialog nextDialog(AlertDialog previous) {
        // Waits for a dialog that is showing and is not the previous one; passing null accepts any
        // dialog.
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Drains the main looper so the click's handler has run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsChannelRowsAndRefreshes() {
        // Seeds a favourite and an autoplay subscription on eastgate and a notification
        // subscription on riverside, which decide the star, repeat and bell icons checked below.
        prefs.edit().putBoolean("favourite_eastgate", true).putString("wavelet_notification_riverside", "Subscribed")
                .putString("wavelet_autoplay_eastgate", "Subscribed").apply();
        ListView list = launch();
        // Four channels show, in feed order.
        Await.until(() -> count(list) == 4);
        // the debug_only channel stays hidden
        assertEquals(Arrays.asList("Eastgate Masjid", "Northfield Islamic Centre", "Riverside Masjid", "Hill Street Mosque"), names(list));

        View east = row(list, 0);
        assertEquals("Talks", text(east, R.id.genre));
        assertEquals("Sponsored", text(east, R.id.sponsored));
        assertEquals(R.drawable.ic_icon_livenow, icon(east, R.id.streamstatus));
        assertEquals(R.drawable.ic_star_black_24dp, icon(east, R.id.favIcon));
        // Eastgate has no notification subscription, so its bell shows nothing.
        assertEquals(0, icon(east, R.id.notificationsIcon));
        assertEquals(R.drawable.ic_repeat_black_24dp, icon(east, R.id.autoplayIcon));

        View river = row(list, 2);
        assertEquals(R.drawable.ic_icon_live24x7, icon(river, R.id.streamstatus));
        assertEquals(0, icon(river, R.id.favIcon));
        assertEquals(R.drawable.ic_notifications_black_24dp, icon(river, R.id.notificationsIcon));
        assertEquals(0, icon(river, R.id.autoplayIcon));

        // an entry without genre, sponsored and most links: "Other", no label, offline
        View hill = row(list, 3);
        assertEquals("Other", text(hill, R.id.genre));
        assertEquals("", text(hill, R.id.sponsored));
        assertEquals(R.drawable.ic_icon_offline, icon(hill, R.id.streamstatus));

        // the list reloads by itself after 30 s
        ChannelBackend.setOnAir("northfield", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Await.until(() -> icon(row(list, 1), R.id.streamstatus) == R.drawable.ic_icon_livenow);

        // and at once from the reload button
        ChannelBackend.setOnAir("hillview", true);
        reload();
        Await.until(() -> icon(row(list, 3), R.id.streamstatus) == R.drawable.ic_icon_livenow);
    }

    @Test
    public void searchAndRegionFilterTheList() {
        ListView list = launch();
        Await.until(() -> count(list) == 4);

        MenuItem searchItem = toolbar().getMenu().findItem(R.id.action_search);
        searchItem.expandActionView();
        SearchView search = (SearchView) searchItem.getActionView();
        // Matching ignores case: "masjid" matches "Eastgate Masjid" and "Riverside Masjid".
        search.setQuery("masjid", false);
        assertEquals(Arrays.asList("Eastgate Masjid", "Riverside Masjid"), names(list));
        // "hillview" is only this channel's mount name, not in its channel name
        search.setQuery("HILLVIEW", false);
        assertEquals(Arrays.asList("Hill Street Mosque"), names(list));
        search.setQuery("", false);
        assertEquals(4, count(list));

        Spinner regions = main.get().findViewById(R.id.regionSpinner);
        assertEquals(View.VISIBLE, regions.getVisibility());
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < regions.getCount(); i++) {
            items.add(regions.getItemAtPosition(i));
        }
        // The first spinner entry, "All Regions", leaves the list unfiltered; the regions follow.
        assertEquals(Arrays.asList("All Regions", "Leicester", "Bradford", "Birmingham"), items);

        // Position 1 is Leicester; choosing it filters the list and stores it as selectedRegion.
        regions.setSelection(1);
        Await.until(() -> count(list) == 2);
        assertEquals(Arrays.asList("Eastgate Masjid", "Northfield Islamic Centre"), names(list));
        assertEquals("Leicester", prefs.getString("selectedRegion", ""));
        // The search query applies within the chosen region.
        search.setQuery("north", false);
        assertEquals(Arrays.asList("Northfield Islamic Centre"), names(list));
        search.setQuery("", false);

        // the chosen region survives a reload
        View progress = main.get().findViewById(R.id.progressBar);
        reload();
        // The progress bar shows during the reload and hides when it ends, and the Leicester
        // filter still holds afterwards.
        assertEquals(View.VISIBLE, progress.getVisibility());
        Await.until(() -> progress.getVisibility() == View.GONE);
        assertEquals(Arrays.asList("Eastgate Masjid", "Northfield Islamic Centre"), names(list));

        regions.setSelection(2);
        Await.until(() -> count(list) == 1);
        assertEquals(Arrays.asList("Riverside Masjid"), names(list));

        // a tap opens the player on the row shown, not on the unfiltered list's row
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View shown = list.getChildAt(0);
        assertEquals("Riverside Masjid", text(shown, R.id.streamname));
        list.performItemClick(shown, 0, 0);
        assertEquals("riverside", prefs.getString("mountname_to_play", ""));
        // The stream URL is BASE followed by "live/" and the mount name.
        assertEquals(ChannelBackend.BASE + "live/riverside", prefs.getString("streamurl_to_play", ""));
        assertEquals(R.id.navigation_player, Navigation.findNavController(main.get(), R.id.nav_host_fragment).getCurrentDestination().getId());
    }

    @Test
    public void failedLoadShowsDialogAndRetryLoadsAgain() {
        // With the "fail" feed the load fails: the dialog appears, the progress bar hides and the
        // list stays empty.
        ChannelBackend.setChannelsFeed("fail");
        ListView list = launch();
        AlertDialog dialog = nextDialog(null);
        assertEquals(main.get().getString(R.string.no_channels_error), shadowOf(dialog).getMessage().toString());
        // The positive button is labelled "RETRY" and loads the list again.
        assertEquals("RETRY", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, main.get().findViewById(R.id.progressBar).getVisibility());
        assertEquals(0, count(list));

        // The neutral button opens the system wireless settings.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main.get()).getNextStartedActivity().getAction());

        reload();
        dialog = nextDialog(dialog);
        // The negative button only closes the dialog; the list stays empty.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertEquals(0, count(list));

        reload();
        dialog = nextDialog(dialog);
        // The feed is switched before RETRY is pressed, so the retry loads all four channels.
        ChannelBackend.setChannelsFeed("ok");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Await.until(() -> count(list) == 4);
    }

    @Test
    public void emptyListOrFeedWithoutMountsShowsDialog() {
        // An empty feed gives the same dialog and hides the region spinner.
        ChannelBackend.setChannelsFeed("empty");
        ListView list = launch();
        AlertDialog dialog = nextDialog(null);
        assertEquals(main.get().getString(R.string.no_channels_error), shadowOf(dialog).getMessage().toString());
        assertEquals(0, count(list));
        assertEquals(View.GONE, main.get().findViewById(R.id.regionSpinner).getVisibility());

        // a feed without its "mounts" field: a parse error toast, then the same dialog
        ChannelBackend.setChannelsFeed("bare");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The "bare" feed first shows a toast starting "Error: org.json.JSONException", then a new
        // no-channels dialog.
        AlertDialog again = nextDialog(dialog);
        assertNotSame(dialog, again);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error: org.json.JSONException"));
        assertEquals(0, count(list));
    }
}
