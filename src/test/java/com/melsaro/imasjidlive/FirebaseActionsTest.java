/*
 * Robolectric tests of the player's notification and autoplay buttons. Each test opens the player
 * on a channel through LicenceCheckTest.playerOn, taps a button and confirms any dialog. It then
 * runs the FirebaseActions screen the tap started and checks its toast, the Settings preferences
 * and the button label afterwards. A subscription is stored under wavelet_notification_ or
 * wavelet_autoplay_ plus the mount with the value Subscribed, next to a desc_ entry holding the
 * channel name.
 */
package com.melsaro.imasjidlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import backend.ChannelBackend;

import com.firebase.ui.auth.data.client.AuthUiInitProvider;
import com.google.firebase.messaging.FirebaseMessaging;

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

/** The player's notification and autoplay buttons go through FirebaseActions. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseActionsTest {
    SharedPreferences prefs;

    /**
     * Each test starts ChannelBackend, which the channel list and player load from, and creates
     * the sign-in library's init provider by hand so it exists before any sign-in screen is used.
     */
    @Before
    public void setUp() {
        ChannelBackend.start();
        Robolectric.setupContentProvider(AuthUiInitProvider.class);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0);
    }

    /**
     * Clears the unreachable flag so a failing push service does not carry into later tests in the
     * same JVM.
     */
    @After
    public void tearDown() {
        FirebaseMessaging.setUnreachable(false);
    }

    /** Opens the FirebaseActions screen the caller just asked for and lets its request complete. */
    static FirebaseActions run(Activity caller) {
        // getNextStartedActivity pops the intent, so each call consumes one start; the assertion
        // fails if that start was anything but FirebaseActions.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(FirebaseActions.class.getName(), intent.getComponent().getClassName());
        // setup takes the screen through create, start and resume with the caller's own intent, so
        // it sees the extras the player put there.
        FirebaseActions actions = Robolectric.buildActivity(FirebaseActions.class, intent).setup().get();
        // Draining the main looper lets the work FirebaseActions posted there finish before the
        // caller checks toasts and preferences.
        shadowOf(Looper.getMainLooper()).idle();
        return actions;
    }

    static TextView button(ActivityController<MainActivity> c, int id) {
        // Pausing and resuming sends the player screen through resume again before the view is
        // looked up, so the label is read after that pass.
        c.pause().resume();
        return c.get().findViewById(id);
    }

    static void confirm() {
        // Presses the positive button of the most recent dialog, which is the confirmation the
        // disable and autoplay taps show, then drains the looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationsOnAndOffFromThePlayerOnTwoChannels() {
        // Each row is {mount, channel name}; both channels go through the same enable-then-disable
        // cycle to show that the preference keys are kept per mount.
        for (String[] ch : new String[][] {{"eastgate", "Eastgate Masjid"}, {"riverside", "Riverside Masjid"}}) {
            // Key for the mount, e.g. wavelet_notification_eastgate; the channel name is stored
            // under desc_ plus that key.
            String topic = "wavelet_notification_" + ch[0];
            ActivityController<MainActivity> c = LicenceCheckTest.playerOn(ch[0]);
            TextView notifications = button(c, R.id.notifications_button);
            assertEquals(c.get().getString(R.string.enable_notifications), notifications.getText().toString());
            notifications.performClick();
            assertTrue(run(c.get()).isFinishing());
            assertEquals("Live notifications enabled for " + ch[1], ShadowToast.getTextOfLatestToast());
            assertEquals("Subscribed", prefs.getString(topic, null));
            assertEquals(ch[1], prefs.getString("desc_" + topic, null));

            // The label is read again after the pause/resume pass and now says notifications are
            // on.
            notifications = button(c, R.id.notifications_button);
            assertEquals(c.get().getString(R.string.notifications_enabled), notifications.getText().toString());
            // Disabling shows a confirmation dialog, and FirebaseActions is only started after its
            // positive button, which is why confirm() comes before run().
            notifications.performClick();
            confirm();
            assertTrue(run(c.get()).isFinishing());
            assertEquals("Live notifications disabled for " + ch[1], ShadowToast.getTextOfLatestToast());
            // Both the subscription and its desc_ entry are removed rather than being set to
            // another value.
            assertFalse(prefs.contains(topic));
            assertFalse(prefs.contains("desc_" + topic));
            assertEquals(c.get().getString(R.string.enable_notifications), button(c, R.id.notifications_button).getText().toString());
        }
    }

    @Test
    public void offlineSaysAConnectionIsNeededAndSubscribesNothing() {
        ActivityController<MainActivity> c = LicenceCheckTest.playerOn("eastgate");
        // A null active network makes the device look offline to anything that asks
        // ConnectivityManager.
        shadowOf(c.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        button(c, R.id.notifications_button).performClick();
        assertTrue(run(c.get()).isFinishing());
        assertEquals("An internet connection is required to enable autoplay or notifications.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("wavelet_notification_eastgate"));
    }

    @Test
    public void unreachablePushServiceLeavesSubscriptionsAsTheyWere() {
        // Riverside starts out subscribed so the disable path can be checked against an existing
        // entry; commit writes synchronously before the player opens.
        prefs.edit().putString("wavelet_notification_riverside", "Subscribed").putString("desc_wavelet_notification_riverside", "Riverside Masjid").commit();
        // With the push service unreachable, both enabling and disabling fail, and the stored
        // state must be left unchanged.
        FirebaseMessaging.setUnreachable(true);
        ActivityController<MainActivity> c = LicenceCheckTest.playerOn("eastgate");
        button(c, R.id.notifications_button).performClick();
        assertTrue(run(c.get()).isFinishing());
        assertEquals("Failed to enable live notifications for Eastgate Masjid", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("wavelet_notification_eastgate"));

        c = LicenceCheckTest.playerOn("riverside");
        button(c, R.id.notifications_button).performClick();
        confirm();
        assertTrue(run(c.get()).isFinishing());
        assertEquals("Failed to disable live notifications for Riverside Masjid", ShadowToast.getTextOfLatestToast());
        // The riverside entry survives the failed disable exactly as it was written.
        assertEquals("Subscribed", prefs.getString("wavelet_notification_riverside", null));
    }

    @Test
    public void disablingAutoplayClearsTheMainMasjidOnlyForItsOwnChannel() {
        // Both channels start out subscribed for autoplay, with eastgate as the main masjid.
        prefs.edit().putString("wavelet_autoplay_eastgate", "Subscribed").putString("desc_wavelet_autoplay_eastgate", "Eastgate Masjid")
                .putString("wavelet_autoplay_riverside", "Subscribed").putString("desc_wavelet_autoplay_riverside", "Riverside Masjid")
                .putString("main_masjid_mount", "eastgate").putString("main_masjid_desc", "Eastgate Masjid").commit();
        // Rows are {mount, name, expected main_masjid_mount afterwards}: disabling riverside
        // leaves eastgate as the main masjid, and disabling eastgate clears it to null.
        for (String[] ch : new String[][] {{"riverside", "Riverside Masjid", "eastgate"}, {"eastgate", "Eastgate Masjid", null}}) {
            ActivityController<MainActivity> c = LicenceCheckTest.playerOn(ch[0]);
            TextView autoplay = button(c, R.id.autoplay_button);
            assertEquals(c.get().getString(R.string.autoplay_enabled_btn), autoplay.getText().toString());
            autoplay.performClick();
            confirm();
            FirebaseActions actions = run(c.get());
            assertEquals("Autoplay (scanning) disabled for " + ch[1], ShadowToast.getTextOfLatestToast());
            assertFalse(prefs.contains("wavelet_autoplay_" + ch[0]));
            assertEquals(ch[2], prefs.getString("main_masjid_mount", null));
            // autoplay changes go back to the subscriptions screen
            assertTrue(actions.isFinishing());
            assertEquals(SettingsSubscribe.class.getName(), shadowOf(actions).getNextStartedActivity().getComponent().getClassName());
        }
        // main_masjid_desc goes together with the mount once the main channel's autoplay is
        // disabled.
        assertNull(prefs.getString("main_masjid_desc", null));
    }

    @Test
    public void enablingAutoplayAsksForTheLicenceAndStopsAtTheRefusal() throws Exception {
        ActivityController<MainActivity> c = LicenceCheckTest.playerOn("eastgate");
        button(c, R.id.autoplay_button).performClick();
        // the explanation dialog's Continue
        confirm();
        // FirebaseActions asks LicenceCheck for a result; peek leaves that start in place for
        // runForResult to pop.
        FirebaseActions actions = run(c.get());
        assertEquals(LicenceCheck.class.getName(), shadowOf(actions).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        // Runs LicenceCheck and, through it, the sign-in screen, which comes back cancelled; the
        // refusal then reaches FirebaseActions as its result.
        LicenceCheckTest.runForResult(actions);
        assertEquals("Autoplay activation failed: Log in was cancelled.", ShadowToast.getTextOfLatestToast());
        assertTrue(actions.isFinishing());
        // Nothing about autoplay is saved when the licence is refused: there is no subscription
        // and AutoplayActivated stays false.
        assertFalse(prefs.contains("wavelet_autoplay_eastgate"));
        assertFalse(prefs.getBoolean("AutoplayActivated", false));
        assertEquals(c.get().getString(R.string.enable_autoplay), button(c, R.id.autoplay_button).getText().toString());
    }
}
