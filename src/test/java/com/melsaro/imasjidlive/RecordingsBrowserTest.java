/*
 * Follows the path from the live player into RecordingsBrowser and checks the listed rows, the
 * category spinner, the date and duration filters, the no-recordings and load-error dialogs, and
 * an answer that arrives while the screen is stopped. playerOn and browserOf rebuild the whole
 * chain each time (StartActivity, MainActivity, the channel row tap, the Recordings button) and
 * assert the extras the browser receives. eastgateOn skips that chain when a test needs a
 * particular platform address. Lists and dialogs appear after setup has returned, so Await.until
 * polls for them before any assertion.
 */
package com.melsaro.imasjidlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import backend.ChannelBackend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The player's recordings button opens the browser, which lists and filters a channel's recordings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class RecordingsBrowserTest {

    @Before
    public void setUp() {
        ChannelBackend.start();
    }

    /** Launches the app, taps the channel's row and returns the player's screen (MainActivity). */
    static MainActivity playerOn(String mount) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        ListView list = main.findViewById(R.id.user_list);
        // The channel list fills in after setup, so wait until the adapter exists and has at least
        // one row.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is a map, matched here on its "mountname" entry.
            if (mount.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("mountname"))) {
                // getChildAt can only return a row that has been laid out. The tall screen set in
                // @Config leaves room for every row of these short lists.
                list.performItemClick(list.getChildAt(i), i, i);
                // Runs whatever the click posted to the main thread before the player screen is
                // returned.
                shadowOf(Looper.getMainLooper()).idle();
                return main;
            }
        }
        // No row matched, so the mount is absent from the channel list.
        throw new AssertionError("no row for " + mount);
    }

    /** From the player on this channel, taps Recordings and opens the browser it asks for. */
    static RecordingsBrowser browserOf(String mount) {
        MainActivity main = playerOn(mount);
        main.findViewById(R.id.RecordingsButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordingsBrowser.class.getName(), intent.getComponent().getClassName());
        assertEquals(mount, intent.getStringExtra("MOUNTNAME"));
        // The platform arrives as host, port and path with no scheme, which is the form eastgateOn
        // also passes.
        assertEquals("127.0.0.1:8443/rec", intent.getStringExtra("RECPLATFORM"));
        return Robolectric.buildActivity(RecordingsBrowser.class, intent).setup().get();
    }

    /** The browser opened straight on eastgate's recordings from this platform. */
    static Intent eastgateOn(String platform) {
        return new Intent(RuntimeEnvironment.getApplication(), RecordingsBrowser.class)
                .putExtra("STREAMDDESC", "Eastgate Masjid").putExtra("MOUNTNAME", "eastgate")
                .putExtra("RECPLATFORM", platform);
    }

    /**
     * Collects every adapter item so the whole spinner can be compared with one list.
     */
    static List<Object> items(Spinner s) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < s.getAdapter().getCount(); i++) out.add(s.getAdapter().getItem(i));
        return out;
    }

    static String row(ListAdapter adapter, int i) {
        Map<?, ?> m = (Map<?, ?>) adapter.getItem(i);
        // Joins title, date line and length with " | ", so one string checks a whole row.
        return m.get("Row1") + " | " + m.get("Row2") + " | " + m.get("Length");
    }

    @Test
    public void listsRecordingsOfTwoChannels() {
        RecordingsBrowser b = browserOf("eastgate");
        ListView lv = b.findViewById(R.id.user_list);
        Await.until(() -> lv.getAdapter() != null);
        assertEquals("Eastgate Masjid", b.getSupportActionBar().getTitle());
        // Eastgate has three recordings, newest first: 7 May at index 0, the 6 May Tafseer Session
        // at index 1 (see the filter test) and 3 May at index 2.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("Short Reminder | Tue, 7 May 2024 - 20:30 | 1:35", row(lv.getAdapter(), 0));
        assertEquals("Friday Khutbah | Fri, 3 May 2024 - 13:15 | 21:00", row(lv.getAdapter(), 2));
        Spinner s = b.findViewById(R.id.categorySpinner);
        assertEquals(View.VISIBLE, s.getVisibility());
        assertEquals(Arrays.asList("All Categories", "Khutbah", "Lectures"), items(s));
        // The progress bar is hidden once the list is shown.
        assertEquals(View.GONE, b.findViewById(R.id.progressBar).getVisibility());

        // The untitled recording shows its date and time instead; one without a category is listed too.
        RecordingsBrowser r = browserOf("riverside");
        ListView rl = r.findViewById(R.id.user_list);
        Await.until(() -> rl.getAdapter() != null);
        assertEquals(3, rl.getAdapter().getCount());
        // For the untitled recording, Row1 holds the date and Row2 the time alone, instead of a
        // title and a combined date line.
        assertEquals("Mon, 6 May 2024 | 06:05 | 5:00", row(rl.getAdapter(), 0));
        assertEquals("Daily Dars | Sun, 5 May 2024 - 06:10 | 10:00", row(rl.getAdapter(), 1));
        assertEquals("Jumuah Notice | Sat, 4 May 2024 - 12:00 | 2:00", row(rl.getAdapter(), 2));
        assertEquals(Arrays.asList("All Categories", "Adhkar", "Lectures"), items(r.findViewById(R.id.categorySpinner)));
    }

    @Test
    public void filtersNarrowTheList() {
        RecordingsBrowser b = browserOf("eastgate");
        ListView lv = b.findViewById(R.id.user_list);
        Await.until(() -> lv.getAdapter() != null);
        Spinner s = b.findViewById(R.id.categorySpinner);
        // Index 2 is "Lectures" in the spinner checked above. It leaves the 7 May reminder and the
        // 6 May Tafseer Session.
        s.setSelection(2);
        Await.until(() -> lv.getAdapter().getCount() == 2);
        assertEquals("Short Reminder | Tue, 7 May 2024 - 20:30 | 1:35", row(lv.getAdapter(), 0));
        assertEquals("Tafseer Session | Mon, 6 May 2024 - 19:45 | 45:00", row(lv.getAdapter(), 1));

        // Date picker: 6 May leaves the one Lectures recording of that day.
        shadowOf(b).clickMenuItem(R.id.calendar_icon);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 4 is May.
        date.updateDate(2024, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The filter is applied from the main looper, so idle it before counting rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Tafseer Session | Mon, 6 May 2024 - 19:45 | 45:00", row(lv.getAdapter(), 0));
        // Clear drops the date, the category stays.
        shadowOf(b).clickMenuItem(R.id.calendar_icon);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, lv.getAdapter().getCount());

        // Minimum duration of 5 minutes hides the 95 s reminder.
        shadowOf(b).clickMenuItem(R.id.filter_icon);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).setValue(5);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lv.getAdapter().getCount());
        // Back to all categories with the five-minute minimum still set: Tafseer (45:00) and
        // Friday Khutbah (21:00) remain, and the reminder stays hidden.
        s.setSelection(0);
        Await.until(() -> lv.getAdapter().getCount() == 2);
        assertEquals("Friday Khutbah | Fri, 3 May 2024 - 13:15 | 21:00", row(lv.getAdapter(), 1));
    }

    @Test
    public void channelsWithoutRecordings() {
        // northfield has a platform but no recordings: the no-recordings dialog, RETURN closes.
        RecordingsBrowser b = browserOf("northfield");
        // The dialog appears only after the empty answer arrives.
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(b.getString(R.string.no_recordings_error), shadowOf(d).getMessage());
        // The category spinner is hidden when there is nothing to filter.
        assertEquals(View.GONE, b.findViewById(R.id.categorySpinner).getVisibility());
        // The negative button is RETURN, and it finishes the browser.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(b.isFinishing());
        // hillview's rec_url is "none": no recordings button.
        MainActivity main = playerOn("hillview");
        // A channel whose rec_url is "none" gets no recordings button on the player.
        assertEquals(View.GONE, main.findViewById(R.id.RecordingsButton).getVisibility());
    }

    @Test
    public void failedLoadShowsError() {
        // A platform whose host does not answer (nothing listens on that loopback port).
        RecordingsBrowser b = Robolectric.buildActivity(RecordingsBrowser.class, eastgateOn("127.0.0.1:1/rec")).setup().get();
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(b.getString(R.string.recordings_error), shadowOf(d).getMessage());
        // On this dialog the negative button reads Cancel.
        assertEquals("Cancel", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(View.GONE, b.findViewById(R.id.progressBar).getVisibility());
        // Wi-Fi settings opens the system screen and loads again: here it fails again, a new dialog.
        d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(b).getNextStartedActivity().getAction());
        // The retry builds a new dialog, so wait for one that is not d.
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
        assertEquals(b.getString(R.string.recordings_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // After the second failure the progress bar is hidden again.
        assertEquals(View.GONE, b.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void answerWhilePausedIsListedOnReturn() {
        ActivityController<RecordingsBrowser> c = Robolectric.buildActivity(RecordingsBrowser.class,
                eastgateOn("127.0.0.1:8443/rec")).setup().pause().stop();
        // recordingsLoaded is set even while the screen is stopped.
        Await.until(() -> c.get().recordingsLoaded);
        // The list built from that answer is shown once the screen restarts and resumes, with no
        // new load.
        c.restart().resume();
        ListView lv = c.get().findViewById(R.id.user_list);
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals(View.GONE, c.get().findViewById(R.id.progressBar).getVisibility());
    }
}
