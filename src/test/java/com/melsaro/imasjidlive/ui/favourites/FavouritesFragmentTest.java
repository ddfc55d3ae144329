/*
 * Robolectric tests of the Favourites screen. Each test writes "favourite_<mount>" or other keys
 * to the "Settings" preferences before launch(). It then starts the app as the launcher would and
 * reaches Favourites through the bottom navigation. The tests check the rows and their order, what
 * a tap on a row stores and where it navigates, the dialog shown when no favourites are set, and
 * the automatic return to Channels. The only state kept between helper calls is the `main`
 * controller, which tearDown destroys unless a test has already done so and set it to null.
 */
package com.melsaro.imasjidlive.ui.favourites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import backend.ChannelBackend;

import com.melsaro.imasjidlive.Await;
import com.melsaro.imasjidlive.MainActivity;
import com.melsaro.imasjidlive.R;
import com.melsaro.imasjidlive.StartActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FavouritesFragmentTest {
    /**
     * Null until launch(); a test that destroys the activity itself sets it back to null so
     * tearDown does not destroy it a second time.
     */
    private ActivityController<MainActivity> main;
    /**
     * The same "Settings" file the app reads. It is written before launch() so the app sees the
     * keys at startup.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ChannelBackend.start();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        if (main != null) {
            // Lifecycle steps in the order the system runs them; destroy() alone would skip
            // onPause and onStop.
            main.pause().stop().destroy();
        }
    }

    private void launch() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // MainActivity is built from the intent StartActivity actually started, so any extras
        // StartActivity puts on it reach MainActivity as in a real launch.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
    }

    private NavController nav() {
        return Navigation.findNavController(main.get(), R.id.nav_host_fragment);
    }

    private Fragment shown() {
        // NavHostFragment makes the destination it shows the primary navigation fragment of its
        // child manager, so this is the page currently on screen.
        NavHostFragment host = (NavHostFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Taps the Favourites tab of the bottom navigation. */
    private void openFavourites() {
        main.get().findViewById(R.id.navigation_favourites).performClick();
        // The click only posts the navigation. idle() runs it, and the assertion fails here if the
        // tab did not switch.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.navigation_favourites, nav().getCurrentDestination().getId());
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.streamname)).getText().toString();
    }

    @Test
    public void listsFavouritesAndTapOpensPlayer() {
        // apply() updates the in-memory map at once, so launch() on the next line already sees
        // both favourites.
        prefs.edit().putBoolean("favourite_riverside", true).putBoolean("favourite_hillview", true).apply();
        launch();
        openFavourites();
        ListView list = shown().requireView().findViewById(R.id.user_list);
        // The list is filled only after the app's answer is handled, so the test polls until the
        // adapter holds exactly the two favourites.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Runs pending main-thread work, including layout, so getChildAt(0) and getChildAt(1)
        // return rows rather than null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Riverside Masjid", name(list.getChildAt(0)));
        assertEquals("Hill Street Mosque", name(list.getChildAt(1)));
        assertEquals("Favourites", ((Toolbar) main.get().findViewById(R.id.my_toolbar)).getTitle().toString());

        // Position 1 and id 1 select the second row, "Hill Street Mosque". The stored stream URL
        // is ChannelBackend.BASE + "live/" + the mount, here "hillview".
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("hillview", prefs.getString("mountname_to_play", ""));
        assertEquals("Hill Street Mosque", prefs.getString("streamname_to_play", ""));
        assertEquals(ChannelBackend.BASE + "live/hillview", prefs.getString("streamurl_to_play", ""));
        assertEquals(R.id.navigation_player, nav().getCurrentDestination().getId());
    }

    @Test
    public void leavingBeforeTheListArrives() throws InterruptedException {
        prefs.edit().putBoolean("favourite_riverside", true).apply();
        launch();
        // Favourites is opened and the app left before its answer is handled: the answer must not
        // reach the page that is gone.
        main.get().findViewById(R.id.navigation_favourites).performClick();
        // runOneTask() steps through the navigation only until the fragment is resumed. idle()
        // would also run the list's answer, which this test must leave pending.
        while (!(shown() instanceof FavouritesFragment && shown().isResumed())) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        main.pause().stop().destroy();
        // Nulled so tearDown does not destroy the activity a second time.
        main = null;
        // Real time for the off-thread answer to arrive. idle() then delivers it after the page is
        // gone. The test has no assertions and passes as long as nothing throws.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noFavouritesShowsItsDialog() {
        launch();
        openFavourites();
        // The dialog appears only after the empty result is handled, hence the wait rather than a
        // single idle().
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("No favourites set."));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Dismissing the dialog keeps the user on Favourites; contrast the automatic open in the
        // next test.
        assertEquals(R.id.navigation_favourites, nav().getCurrentDestination().getId());
    }

    @Test
    public void openedAutomaticallyWithNoFavouritesGoesBackToChannels() {
        // favourites_enabled is set but no favourite_<mount> key, so the automatic open finds
        // nothing.
        prefs.edit().putBoolean("favourites_enabled", true).apply();
        launch();
        Await.until(() -> nav().getCurrentDestination().getId() == R.id.navigation_channels);
        // The default here is true, so the assertion proves the app wrote false rather than
        // leaving the key unset.
        assertFalse(prefs.getBoolean("auto_open_favourites", true));
        // Robolectric clears the latest dialog between tests, so null means no dialog was shown on
        // this path.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        ListView list = shown().requireView().findViewById(R.id.user_list);
        // Landing on Channels is not enough: the test also waits for the full channel list of four
        // rows.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
    }
}
