/*
 * Robolectric tests of LicenceCheck when no user is signed in, plus two helpers that other tests
 * share. playerOn walks from StartActivity through the channel list to a given mount's player.
 * runForResult plays out a chain of screens started for a result, deepest first, and hands each
 * result back to its caller. The tests check the LICENCESTATUS and LICENCEMESSAGE extras and what
 * LicenceCheck writes to the Settings preferences.
 */
package com.melsaro.imasjidlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import backend.ChannelBackend;

import com.firebase.ui.auth.KickoffActivity;
import com.firebase.ui.auth.data.client.AuthUiInitProvider;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** LicenceCheck signs in through the sign-in screen (which comes back cancelled) and reports the refusal. */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {
    SharedPreferences prefs;

    @Before
    public void setUp() {
        ChannelBackend.start();
        // The sign-in init provider is created by hand before any test reaches the sign-in
        // screens.
        Robolectric.setupContentProvider(AuthUiInitProvider.class);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0);
    }

    /** Launches the app, taps the channel's row and returns the screen that now shows its player. */
    static ActivityController<MainActivity> playerOn(String mount) {
        // setup drives StartActivity to resumed; its next started intent is what opens
        // MainActivity.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        ListView list = c.get().findViewById(R.id.user_list);
        // Waits for the channel list to arrive from ChannelBackend before scanning its rows.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is a map whose mountname entry identifies the channel, e.g. eastgate.
            if (mount.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("mountname"))) {
                // Passes the row's view, its position and the position again as id; the looper
                // then runs so the player is shown before returning.
                list.performItemClick(list.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return c;
            }
        }
        // Reached only when no row's mountname matches.
        throw new AssertionError("no row for " + mount);
    }

    /** Runs the screen the caller last started for a result, as the system would, and hands its result back. */
    static Activity runForResult(Activity caller) throws Exception {
        // Pops the start, so a second call sees the next one.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // The screen class is loaded from the name in the intent, so any activity can be run
        // without the caller naming it.
        Class<? extends Activity> screenClass = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(screenClass, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult next = shadowOf(screen).peekNextStartedActivityForResult();
        // A negative requestCode marks a plain start, so only real result requests recurse; e.g.
        // main to LicenceCheck to sign-in runs sign-in first, which lets LicenceCheck finish.
        if (next != null && next.requestCode >= 0) {
            runForResult(screen);
        }
        // Every screen in the chain must have finished itself before its result is passed back.
        assertTrue(screenClass.getSimpleName() + " should have finished", screen.isFinishing());
        // Delivers the screen's result code and data to the caller, then drains the looper so the
        // caller's reaction to the result runs.
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void playerWarningOpensSignInAndTheCancelledSignInIsReported() throws Exception {
        // A channel subscribed for autoplay on a device whose autoplay is not activated: the warning icon leads here
        prefs.edit().putString("wavelet_autoplay_eastgate", "Subscribed").putString("desc_wavelet_autoplay_eastgate", "Eastgate Masjid").commit();
        MainActivity main = playerOn("eastgate").get();
        // The options menu must show the warning item before it can be clicked.
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.warning_icon).isVisible());
        shadowOf(main).clickMenuItem(R.id.warning_icon);
        // Confirming the dialog the warning opens is what starts LicenceCheck for a result.
        FirebaseActionsTest.confirm();
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(LicenceCheck.class.getName(), started.intent.getComponent().getClassName());

        // LicenceCheck with nobody signed in opens the sign-in screen, which comes back cancelled
        Activity licence = runForResult(main);
        assertEquals(5656, shadowOf(licence).getResultCode());
        Intent result = shadowOf(licence).getResultIntent();
        assertEquals("ErrorChecking", result.getStringExtra("LICENCESTATUS"));
        assertEquals(main.getString(R.string.auth_cancelled), result.getStringExtra("LICENCEMESSAGE"));
        // A failed sign-in is also recorded in the preferences as logged out.
        assertEquals("LoggedOut", prefs.getString("LoggedInStatus", null));
        assertFalse(prefs.getBoolean("AutoplayActivated", false));
        // The toast comes from main handling LicenceCheck's result.
        assertEquals("Autoplay activation failed: Log in was cancelled.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInScreenSayingOkWithNobodySignedInIsAFailedLogIn() {
        // Built with no extras, LicenceCheck starts the sign-in flow straight away.
        LicenceCheck licence = Robolectric.buildActivity(LicenceCheck.class).setup().get();
        Intent signIn = shadowOf(licence).getNextStartedActivityForResult().intent;
        assertEquals(KickoffActivity.class.getName(), signIn.getComponent().getClassName());
        // RESULT_OK with null data while no user is signed in must still count as a failure,
        // reported with auth_failed rather than auth_cancelled.
        shadowOf(licence).receiveResult(signIn, Activity.RESULT_OK, null);
        assertTrue(licence.isFinishing());
        Intent result = shadowOf(licence).getResultIntent();
        assertEquals("ErrorChecking", result.getStringExtra("LICENCESTATUS"));
        assertEquals(licence.getString(R.string.auth_failed), result.getStringExtra("LICENCEMESSAGE"));
        assertEquals("LoggedOut", prefs.getString("LoggedInStatus", null));
    }
}
