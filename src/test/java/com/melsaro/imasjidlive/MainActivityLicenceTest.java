/*
 * Drives MainActivity under Robolectric through its licence paths. Each test seeds the shared
 * "Settings" preferences, launches the app the way the launcher does through StartActivity, and
 * then inspects what MainActivity started, toasted or showed. startedLicenceCheck only peeks at
 * the queued start, so LicenceCheckTest.runForResult can still consume it afterwards. As the
 * asserted toasts show, the check answers with a cancelled log in here. The exceeded-licence
 * answer is fed to onActivityResult by hand to reach the licence review.
 */
package com.melsaro.imasjidlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import backend.ChannelBackend;

import com.firebase.ui.auth.data.client.AuthUiInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** MainActivity: the daily licence recheck, the first-run question on receivers, and the licence review. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLicenceTest {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000). The recheck tests set TimeLicenceLastChecked
     * on either side of it.
     */
    static final long DAY = 86400000L;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        ChannelBackend.start();
        // setupContentProvider creates and attaches the provider, as the app would at start-up,
        // before any activity is built.
        Robolectric.setupContentProvider(AuthUiInitProvider.class);
        // Mode 0 is MODE_PRIVATE. This is the same "Settings" file the app reads, so values
        // committed here are what MainActivity sees at launch.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0);
    }

    /** Starts the app from its launcher screen; only what MainActivity starts is left to look at. */
    static MainActivity launch() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent main = shadowOf(start).getNextStartedActivity();
        // Drops StartActivity's own start of MainActivity from the application queue, so later
        // peeks see only what MainActivity itself starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    static boolean startedLicenceCheck(MainActivity main) {
        // A start counts only when it has request code 5656 and targets LicenceCheck. Peeking
        // leaves the entry queued for runForResult.
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        return started != null && started.requestCode == 5656
                && LicenceCheck.class.getName().equals(started.intent.getComponent().getClassName());
    }

    @Test
    public void dueRecheckRunsLicenceCheckAndReportsTheRefusal() throws Exception {
        // Logged in, last checked one day and one minute ago, with an autoplay subscription: the
        // conditions under which the recheck is due.
        prefs.edit().putString("LoggedInStatus", "LoggedIn").putLong("TimeLicenceLastChecked", System.currentTimeMillis() - DAY - 60000)
                .putString("wavelet_autoplay_eastgate", "Subscribed").commit();
        MainActivity main = launch();
        assertTrue(startedLicenceCheck(main));
        LicenceCheckTest.runForResult(main);
        assertEquals("Autoplay licence check failed: Log in was cancelled.", ShadowToast.getTextOfLatestToast());
        // A refused recheck also logs the user out.
        assertEquals("LoggedOut", prefs.getString("LoggedInStatus", null));
    }

    @Test
    public void recheckWaitsForADayAndForAnAutoplaySubscription() {
        // Only half a day since the last check, so it is too early even with autoplay subscribed.
        prefs.edit().putString("LoggedInStatus", "LoggedIn").putLong("TimeLicenceLastChecked", System.currentTimeMillis() - DAY / 2)
                .putString("wavelet_autoplay_eastgate", "Subscribed").commit();
        assertFalse(startedLicenceCheck(launch()));
        // Two days late, but only a notification subscription is left, so there is still no
        // recheck.
        prefs.edit().putLong("TimeLicenceLastChecked", System.currentTimeMillis() - 2 * DAY).remove("wavelet_autoplay_eastgate")
                .putString("wavelet_notification_eastgate", "Subscribed").commit();
        assertFalse(startedLicenceCheck(launch()));
        // Neither launch shows a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstRunOnAListedReceiverAsksToLogInAndItsYesOpensLicenceCheck() throws Exception {
        // A model the first-run question applies to. The preferences start empty, so no
        // FirstRunTimeStamp exists yet.
        ShadowBuild.setModel("AFTMM");
        MainActivity main = launch();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.log_in_message_receiver), shadowOf(question).getMessage().toString());
        // The timestamp is written on this first run, which is what keeps the question from coming
        // back (see the last test).
        assertNotEquals(0L, prefs.getLong("FirstRunTimeStamp", 0));
        FirebaseActionsTest.confirm();
        assertTrue(startedLicenceCheck(main));
        LicenceCheckTest.runForResult(main);
        // The same refusal as the recheck, but worded as activation because it came from the
        // first-run question.
        assertEquals("Autoplay activation failed: Log in was cancelled.", ShadowToast.getTextOfLatestToast());

        // The licence server's answer when every licence is in use sends the user to the licence review
        Intent exceeded = new Intent().putExtra("LICENCESTATUS", "Unlicenced")
                .putExtra("LICENCEMESSAGE", main.getString(R.string.licence_count_exceeded)).putExtra("LICENCEALLOWANCE", 2.0);
        // Result code 5656 as well as request code 5656. The allowance of 2.0 should reach the
        // review screen unchanged.
        main.onActivityResult(5656, 5656, exceeded);
        assertEquals("Autoplay activation failed: All autoplay licences for this account are in use.", ShadowToast.getTextOfLatestToast());
        Intent review = shadowOf(main).getNextStartedActivity();
        assertEquals(ReviewLicenceUsage.class.getName(), review.getComponent().getClassName());
        // The allowance travels as the AutoplayLicenceAllowance extra. The delta of 0 requires an
        // exact match.
        assertEquals(2.0, review.getDoubleExtra("AutoplayLicenceAllowance", 0), 0);

        // Without a signed-in user the review says so and lists nothing
        ReviewLicenceUsage usage = Robolectric.buildActivity(ReviewLicenceUsage.class, review).setup().get();
        assertEquals("You must be logged in to view or amend licences", ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.review_licence_usage), usage.getSupportActionBar().getTitle());
        // Nothing loads without a user, so the progress bar stays visible and no device rows are
        // built.
        assertEquals(View.VISIBLE, usage.findViewById(R.id.progressBar).getVisibility());
        assertEquals(0, usage.deviceRows.size());
        // Clearing first means the peek after the click sees only what the click itself starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        usage.findViewById(R.id.InformationBox).performClick();
        assertNull(shadowOf(usage).peekNextStartedActivityForResult());
    }

    @Test
    public void noQuestionOnAnUnlistedModelNorAfterTheFirstRun() {
        // Not a listed receiver, so no question is asked.
        ShadowBuild.setModel("Pixel 7");
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The timestamp is written even on an unlisted model, so the first run is used up whatever
        // the model.
        assertNotEquals(0L, prefs.getLong("FirstRunTimeStamp", 0));
        // The second launch on another model asks nothing, because it is no longer the first run.
        ShadowBuild.setModel("AFTT");
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
