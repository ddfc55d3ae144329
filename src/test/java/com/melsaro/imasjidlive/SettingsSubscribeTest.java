/*
 * Drives the SettingsSubscribe screen under Robolectric against the "Settings" shared preferences.
 * Each test seeds subscription entries, opens the activity with the main looper drained, then
 * reads list adapters, view visibility and text through small helpers. Cancelling notifications is
 * checked twice: first with FirebaseMessaging marked unreachable, where a toast appears and the
 * list stays unchanged, then reachable, where the entries and their descriptions are removed.
 * tearDown clears the unreachable flag so a failed assertion cannot carry it into later tests.
 */
package com.melsaro.imasjidlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.firebase.ui.auth.data.client.AuthUiInitProvider;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** SettingsSubscribe lists the subscriptions, cancels them, and shows the licence and device state. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSubscribeTest {
    /**
     * The app's "Settings" store, which the activity also reads, so what the helpers write here
     * before open() decides what the screen lists.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // Sets up AuthUiInitProvider before any activity is built in the test.
        Robolectric.setupContentProvider(AuthUiInitProvider.class);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0);
        // Seeds a device ID and its type; the first test expects the screen to show this ID
        // followed by an asterisk, as "Device ID: 5f3c2a1b*".
        prefs.edit().putString("DeviceID", "5f3c2a1b").putString("DeviceID_Type", "SecureAndroidID").commit();
    }

    @After
    public void tearDown() {
        // Always restores the reachable state, even when a test fails while the push service is
        // marked unreachable.
        FirebaseMessaging.setUnreachable(false);
    }

    /** Stores a subscription as FirebaseActions does. */
    void subscribed(String kind, String mount, String desc) {
        // Writes both keys a subscription needs, for example ("notification", "eastgate",
        // "Eastgate Masjid") gives wavelet_notification_eastgate = "Subscribed" and
        // desc_wavelet_notification_eastgate = the label the list shows; commit() writes
        // synchronously, so the values are there before open() builds the activity.
        prefs.edit().putString("wavelet_" + kind + "_" + mount, "Subscribed").putString("desc_wavelet_" + kind + "_" + mount, desc).commit();
    }

    static SettingsSubscribe open() {
        // setup() takes the activity through create, start and resume.
        SettingsSubscribe s = Robolectric.buildActivity(SettingsSubscribe.class).setup().get();
        // Drains posted work so the lists are filled before the caller reads any view.
        shadowOf(Looper.getMainLooper()).idle();
        return s;
    }

    /**
     * Reads every adapter item as a string, so an empty list comes back as its single placeholder
     * row, such as "No autoplay channels".
     */
    static List<String> rows(SettingsSubscribe s, int list) {
        ListView lv = s.findViewById(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(lv.getAdapter().getItem(i)));
        }
        return rows;
    }

    /**
     * Returns the View visibility constant, compared against View.VISIBLE or View.GONE.
     */
    static int shown(SettingsSubscribe s, int id) {
        return s.findViewById(id).getVisibility();
    }

    static String text(SettingsSubscribe s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    @Test
    public void listsNotificationsAndCancelsThemAll() {
        subscribed("notification", "eastgate", "Eastgate Masjid");
        subscribed("notification", "riverside", "Riverside Masjid");
        SettingsSubscribe s = open();
        List<String> notifications = rows(s, R.id.notifications_list);
        assertEquals(2, notifications.size());
        assertTrue(notifications.contains("Eastgate Masjid") && notifications.contains("Riverside Masjid"));
        // With no autoplay entries seeded, the autoplay list holds only its placeholder row.
        assertEquals(List.of("No autoplay channels"), rows(s, R.id.autoplay_list));
        assertEquals(View.VISIBLE, shown(s, R.id.cancel_notifications));
        // The cancel row shows only for a list that has entries, so cancel_autoplay is hidden here
        // while cancel_notifications is shown.
        assertEquals(View.GONE, shown(s, R.id.cancel_autoplay));
        assertEquals(View.GONE, shown(s, R.id.get_overlay_permission));

        // licence and device state with nobody signed in
        assertEquals("Not logged in (Autoplay is disabled)", text(s, R.id.activation_status));
        assertEquals(View.VISIBLE, shown(s, R.id.log_in));
        assertEquals("Log in to activate autoplay", text(s, R.id.log_in));
        assertEquals(View.GONE, shown(s, R.id.log_out));
        assertEquals(View.GONE, shown(s, R.id.review_licence));
        assertEquals("Device ID: 5f3c2a1b*", text(s, R.id.device_id));
        assertEquals(s.getString(R.string.device_id_reset_info_oreo), text(s, R.id.device_id_info));

        // notifications keep the app woken: the battery-optimisation row opens the system screen
        assertEquals(View.VISIBLE, shown(s, R.id.disable_battery_optimisation));
        s.findViewById(R.id.disable_battery_optimisation).performClick();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(s).getNextStartedActivity().getAction());

        // cancelling fails while the push service can't be reached, then succeeds
        FirebaseMessaging.setUnreachable(true);
        // While unreachable, the click must neither clear preferences nor change the list.
        s.findViewById(R.id.cancel_notifications).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The failure toast names the subscription key it was working on, hence the match on the
        // wavelet_notification_ prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to disable live notifications for wavelet_notification_"));
        assertEquals(2, rows(s, R.id.notifications_list).size());
        FirebaseMessaging.setUnreachable(false);
        s.findViewById(R.id.cancel_notifications).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After a successful cancel the list falls back to its placeholder row.
        assertEquals(List.of("No live notification channels"), rows(s, R.id.notifications_list));
        // Both the subscription key and its desc_ key go, checked here on one mount each.
        assertFalse(prefs.contains("wavelet_notification_eastgate") || prefs.contains("desc_wavelet_notification_riverside"));
        assertEquals(View.GONE, shown(s, R.id.cancel_notifications));
        // The battery row is tied to having notification subscriptions, so it hides once they are
        // all cancelled.
        assertEquals(View.GONE, shown(s, R.id.disable_battery_optimisation));
    }

    @Test
    public void listsAutoplayWithTheMainMasjidAndCancelsThemAll() {
        subscribed("autoplay", "eastgate", "Eastgate Masjid");
        subscribed("autoplay", "riverside", "Riverside Masjid");
        // Marks eastgate as the main masjid, which the autoplay list shows as "Eastgate Masjid (My
        // Main Masjid)".
        prefs.edit().putString("main_masjid_mount", "eastgate").putString("main_masjid_desc", "Eastgate Masjid").commit();
        SettingsSubscribe s = open();
        List<String> autoplay = rows(s, R.id.autoplay_list);
        assertTrue(autoplay.contains("Eastgate Masjid (My Main Masjid)") && autoplay.contains("Riverside Masjid"));
        assertEquals(List.of("No live notification channels"), rows(s, R.id.notifications_list));

        // autoplay pops up over other apps: the overlay row asks for that permission while the popup setting is on
        assertEquals(View.VISIBLE, shown(s, R.id.get_overlay_permission));
        s.findViewById(R.id.get_overlay_permission).performClick();
        // The overlay request is started for a result, so it is read from the for-result queue
        // together with its request code.
        ShadowActivity.IntentForResult overlay = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        // The data URI names this app's own package, so the system screen opens on this app.
        assertEquals("package:" + s.getPackageName(), overlay.intent.getDataString());
        assertEquals(2323, overlay.requestCode);
        // Writing false to "autoplay_popup" in the default preferences hides the row without
        // reopening the activity.
        PreferenceManager.getDefaultSharedPreferences(s).edit().putBoolean("autoplay_popup", false).commit();
        assertEquals(View.GONE, shown(s, R.id.get_overlay_permission));

        s.findViewById(R.id.cancel_autoplay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("No autoplay channels"), rows(s, R.id.autoplay_list));
        assertFalse(prefs.contains("wavelet_autoplay_eastgate") || prefs.contains("wavelet_autoplay_riverside"));
        // Cancelling autoplay also clears the stored main masjid mount and description.
        assertFalse(prefs.contains("main_masjid_mount") || prefs.contains("main_masjid_desc"));
    }

    @Test
    public void logInEndsAtTheRefusalAndTheReviewNeedsALoggedInUser() throws Exception {
        SettingsSubscribe s = open();
        s.findViewById(R.id.log_in).performClick();
        // Hands the activity to LicenceCheckTest.runForResult after the log-in click; the toast
        // below shows the outcome was a cancelled log-in.
        LicenceCheckTest.runForResult(s);
        assertEquals("Autoplay activation failed: Log in was cancelled.", ShadowToast.getTextOfLatestToast());
        assertEquals("Not logged in (Autoplay is disabled)", text(s, R.id.activation_status));
        // The refused log-in leaves "LoggedOut" stored under LoggedInStatus.
        assertEquals("LoggedOut", prefs.getString("LoggedInStatus", null));

        // the review row (shown to signed-in users) opens the licence review, which says who may use it
        s.findViewById(R.id.review_licence).performClick();
        // The review row starts ReviewLicenceUsage by a plain start, not one for a result.
        Intent review = shadowOf(s).getNextStartedActivity();
        assertEquals(ReviewLicenceUsage.class.getName(), review.getComponent().getClassName());
        // Building the review activity from the same intent runs its checks, which refuse because
        // nobody is logged in.
        Robolectric.buildActivity(ReviewLicenceUsage.class, review).setup();
        assertEquals("You must be logged in to view or amend licences", ShadowToast.getTextOfLatestToast());
    }
}
