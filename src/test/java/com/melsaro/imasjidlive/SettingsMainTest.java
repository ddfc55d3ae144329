/*
 * Builds SettingsMain, lays out its preference list by hand, and taps rows by their title. It
 * checks that the autoplay popup and do-not-disturb switches flip their keys in the default
 * SharedPreferences, and that the subscriptions row opens SettingsSubscribe.
 */
package com.melsaro.imasjidlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SettingsMain shows its preferences; the switches write the keys the push and autoplay code read. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMainTest {

    /** Taps the row of the preferences list whose title is this text. */
    static void tap(RecyclerView list, String title) {
        // Only rows that exist as laid-out children can be found, so the list must be measured and
        // laid out before the first tap.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(android.R.id.title);
            if (t != null && title.contentEquals(t.getText())) {
                row.performClick();
                // The click is handled through the main looper, so idle it before the preference
                // is read back.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No laid-out row carries this title.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void switchesWriteTheKeysOtherJobsReadAndSubscriptionsOpen() {
        SettingsMain s = Robolectric.buildActivity(SettingsMain.class).setup().get();
        // Lets the settings fragment finish attaching, so findFragmentById can return it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Settings", s.getSupportActionBar().getTitle());
        RecyclerView list = ((PreferenceFragmentCompat) s.getSupportFragmentManager().findFragmentById(R.id.settings)).getListView();
        // Robolectric does not lay the list out, so measure with 0 (UNSPECIFIED) and lay it out at
        // 1080 × 1920 so row views are created.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(s);

        // autoplay popup on and do-not-disturb ignored until the user changes them
        assertTrue(defaults.getBoolean("autoplay_popup", true));
        tap(list, s.getString(R.string.pref_autoplay_popup_title));
        assertFalse(defaults.getBoolean("autoplay_popup", true));
        tap(list, s.getString(R.string.pref_respect_dnd_title));
        // The default is false, so after the tap the key reads true.
        assertTrue(defaults.getBoolean("autoplay_respect_dnd", false));

        tap(list, s.getString(R.string.pref_subscriptions_title));
        // The subscriptions row opens the SettingsSubscribe screen and changes no key.
        assertEquals(SettingsSubscribe.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }
}
