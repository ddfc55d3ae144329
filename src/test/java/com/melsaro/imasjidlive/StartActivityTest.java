/*
 * Checks the launcher: StartActivity must finish at once, store an empty selectedRegion and start
 * MainActivity, which launch() then builds from that same intent. The tests vary the secure
 * ANDROID_ID and the favourites preferences to show how the device ID is chosen and kept, and
 * which bottom-navigation screen opens first. ChannelBackend.start() runs before each test, so
 * MainActivity has a backend to load channels from.
 */
package com.melsaro.imasjidlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.navigation.Navigation;

import backend.ChannelBackend;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ChannelBackend.start();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    /** Starts the launcher and opens the MainActivity it asks for; returns that activity. */
    private MainActivity launch() {
        // setup() runs the full start lifecycle; the launcher must have finished itself by the
        // time it returns.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(start.isFinishing());
        // Holds even when a region was stored beforehand: setsDeviceIdAndOpensChannels stores
        // "Bradford" and still finds "" after launch.
        assertEquals("", prefs.getString("selectedRegion", null));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private static int screen(MainActivity main) {
        // Reads the navigation controller's current destination and requires the bottom bar to
        // have the same item selected, so a test fails when only one of the two moved.
        int destination = Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId();
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals(destination, nav.getSelectedItemId());
        return destination;
    }

    @Test
    public void setsDeviceIdAndOpensChannels() {
        // A real ANDROID_ID is stored verbatim as DeviceID, with type SecureAndroidID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9f3a7c21b4e05d86");
        prefs.edit().putString("selectedRegion", "Bradford").apply();
        MainActivity main = launch();
        assertEquals("9f3a7c21b4e05d86", prefs.getString("DeviceID", ""));
        assertEquals("SecureAndroidID", prefs.getString("DeviceID_Type", ""));
        assertEquals(R.id.navigation_channels, screen(main));
    }

    @Test
    public void withoutAndroidIdMakesUuidIdOnceAndKeepsIt() {
        // With no ANDROID_ID the launcher must make its own ID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, null);
        launch();
        String id = prefs.getString("DeviceID", "");
        // The generated ID is 1 to 16 lowercase hex digits with type UUID; the ID is passed as the
        // assertion message so a mismatch shows it.
        assertTrue(id, id.matches("[0-9a-f]{1,16}"));
        assertEquals("UUID", prefs.getString("DeviceID_Type", ""));

        // A second launch, now with an ANDROID_ID available, must keep the stored UUID ID and its
        // type rather than replace them.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        launch();
        assertEquals(id, prefs.getString("DeviceID", ""));
        assertEquals("UUID", prefs.getString("DeviceID_Type", ""));
    }

    @Test
    public void opensFavouritesWhenEnabled() {
        // Favourites enabled with one favourite stored makes the app open on the favourites screen
        // and set auto_open_favourites to true.
        prefs.edit().putBoolean("favourites_enabled", true).putBoolean("favourite_eastgate", true).apply();
        MainActivity main = launch();
        assertEquals(R.id.navigation_favourites, screen(main));
        assertTrue(prefs.getBoolean("auto_open_favourites", false));
    }
}
