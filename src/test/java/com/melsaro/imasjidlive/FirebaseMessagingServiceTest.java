/*
 * Robolectric tests of the app's push handling. push() builds the intent a topic message arrives
 * as and starts FirebaseMessagingService with it. The service queues a worker on a WorkManager
 * wired with synchronous executors, and the worker asks ChannelBackend whether the mount is on air
 * before posting a notification tagged with the mount plus Channel. Await.until and drive advance
 * the main looper while other threads answer, and workers records every worker made so that its
 * foreground notification can be checked.
 */
package com.melsaro.imasjidlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import backend.ChannelBackend;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Push messages: each push is delivered as FCM would, an intent of action
 * MESSAGING_EVENT whose extras are the message, started on the app's FirebaseMessagingService.
 * WorkManager runs the worker it queues (synchronous executors); the worker's checks then run on
 * the main looper against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {
    private Application app;
    private NotificationManager notifications;
    /**
     * Filled by the worker factory in setUp in creation order; each test instance gets its own
     * list.
     */
    private final List<ListenableWorker> workers = new ArrayList<>();

    @Before
    public void setUp() {
        ChannelBackend.start();
        // reset follows start so each test begins from ChannelBackend's initial state; tearDown
        // resets it again afterwards.
        ChannelBackend.reset();
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        // Robolectric does not run the manifest's InitializationProvider; this is WorkManager as it
        // initialises itself, with synchronous executors and an in-memory database. The factory
        // only records the workers the default factory makes.
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run)
                .setWorkerFactory(new WorkerFactory() {
                    @Override
                    public ListenableWorker createWorker(Context context, String name, WorkerParameters params) {
                        // Delegates to the default factory, which builds the worker class named in
                        // the request, and keeps a reference to the result.
                        ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory()
                                .createWorkerWithDefaultFallback(context, name, params);
                        workers.add(worker);
                        return worker;
                    }
                }).build();
        // setDelegate makes this instance what WorkManager.getInstance returns for the rest of the
        // test.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    @After
    public void tearDown() {
        // Resets again so that on-air changes made by a test, such as northfield's, do not outlive
        // it.
        ChannelBackend.reset();
    }

    /** Delivers a push from the topic with the given data (key, value, ...). */
    private static void push(String topic, String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        intent.putExtra("from", "/topics/" + topic);
        // data is read in pairs, so status, Mount has started, mount, eastgate becomes two extras;
        // the last key needs a value after it.
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        // create and then startCommand with flags 0 and start id 1, delivering a single start as
        // the system would.
        Robolectric.buildService(FirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static void started(String kind, String mount, String name) {
        // The topic is wavelet_ plus kind plus _ plus mount, e.g. wavelet_autoplay_riverside.
        push("wavelet_" + kind + "_" + mount, "status", "Mount has started", "mount", mount, "stream_name", name);
    }

    private Notification live(String mount) {
        // Live notifications are looked up by tag (mount plus Channel) and id 0, so each mount has
        // its own slot.
        return shadowOf(notifications).getNotification(mount + "Channel", 0);
    }

    /**
     * Runs the main looper as its tasks come due, moving its clock to each (the worker's retries
     * are posted there 1 s apart), and waits for the backend's answers in between; ends when
     * nothing is left to run for 2.5 s, or once `ms` of looper time has passed.
     */
    private static void drive(long ms) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // end is in looper uptime, while quiet is in wall-clock time; the loop stops on whichever
        // limit is reached first.
        long end = SystemClock.uptimeMillis() + ms;
        long quiet = System.currentTimeMillis();
        while (System.currentTimeMillis() - quiet < 2500) {
            long next = looper.getNextScheduledTaskTime().toMillis();
            if (!looper.isIdle()) {
                looper.idle();
            } else if (next > 0 && next <= end) {
                // Moves the clock exactly to the next task, e.g. a retry posted 1 s ahead advances
                // uptime by 1000 ms and runs.
                looper.idleFor(java.time.Duration.ofMillis(next - SystemClock.uptimeMillis()));
            } else if (next > end || SystemClock.uptimeMillis() >= end) {
                return;
            } else {
                // Nothing is due yet and next is not positive, so wait in real time without
                // resetting quiet; 2.5 s of this ends the loop.
                Thread.sleep(10);
                continue;
            }
            // Any work that ran restarts the 2.5 s quiet window.
            quiet = System.currentTimeMillis();
        }
    }

    /** For two channels: each push gives that channel's notification, which opens its player. */
    @Test
    public void mountStartedPostsLiveNotificationThatOpensThePlayer() throws Exception {
        String[][] channels = {{"eastgate", "Eastgate Masjid", "Eastgate Road, Leicester\nOrganisation Ethos: Hanafi"},
                {"riverside", "Riverside Masjid", "Canal Street, Bradford\nOrganisation Ethos: Hanafi"}};
        for (String[] ch : channels) {
            // The stream_name sent here differs from the expected title, so the title must come
            // from the channel's data rather than from the message.
            started("notification", ch[0], "whatever the sender called it");
            Await.until(() -> live(ch[0]) != null);
            Notification n = live(ch[0]);
            assertEquals(ch[1] + " is now live", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Tap here to listen", n.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(ch[0] + "Channel", n.getChannelId());

            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals("PlayerFromFCMNotification", tap.getStringExtra("FRAGMENT"));
            // The tap intent is replayed as a fresh MainActivity, which must open the player for
            // that mount.
            ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class, tap).setup();
            MainActivity main = opened.get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ch[1], ((TextView) main.findViewById(R.id.stream_name_textview)).getText().toString());
            assertEquals(ch[2], ((TextView) main.findViewById(R.id.stream_location_textview)).getText().toString());
            assertEquals("http://127.0.0.1:8077/wavelet.uk/live/" + ch[0],
                    main.getSharedPreferences("Settings", 0).getString("streamurl_to_play", ""));
            // Each opened activity is torn down before the next channel's round.
            opened.pause().stop().destroy();
        }
        // Both stay up side by side, each under its own mount.
        assertNotNull(live("eastgate"));

        // While it runs, the worker's foreground notification is the scanning one.
        ForegroundInfo info = workers.get(0).getForegroundInfoAsync().get();
        assertEquals(5003, info.getNotificationId());
        assertEquals("Scanning...", info.getNotification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("MessagingWorker", info.getNotification().getChannelId());
    }

    /** A mount not yet on air is retried each second until it is; one never on air is given up. */
    @Test
    public void workerRetriesUntilOnAirAndGivesUpAfterItsLimit() throws Exception {
        started("notification", "northfield", "Northfield");
        // 3.5 s of looper time covers several retries while northfield is off air, and none of
        // them may post a notification.
        drive(3500);
        assertNull(live("northfield"));
        // With northfield on air, the next retry succeeds within 2 s of looper time; the title
        // then comes from the channel's data, not from the pushed Northfield.
        ChannelBackend.setOnAir("northfield", true);
        drive(2000);
        assertEquals("Northfield Islamic Centre is now live",
                live("northfield").extras.getString(Notification.EXTRA_TITLE));

        long t0 = SystemClock.uptimeMillis();
        started("notification", "hillview", "Hillview");
        // 60 s is only an upper bound: drive returns once 2.5 s of real time pass with nothing
        // left to run, which happens after the worker stops retrying.
        drive(60000);
        assertNull(live("hillview"));
        // 19 retries, one second apart, then no more.
        long spent = SystemClock.uptimeMillis() - t0;
        // spent counts looper time only, so the real-time waits for the backend do not enter it.
        assertTrue("gave up after " + spent + " ms", spent >= 19000 && spent < 20000);
    }

    /** "Mount has stopped" removes that mount's notification only. */
    @Test
    public void mountStoppedRemovesItsNotification() {
        started("notification", "eastgate", "Eastgate");
        started("notification", "riverside", "Riverside");
        Await.until(() -> live("eastgate") != null && live("riverside") != null);
        // The check comes straight after the push with no looper run, so the removal happens while
        // the service handles the message.
        push("wavelet_notification_eastgate", "status", "Mount has stopped", "mount", "eastgate");
        assertNull(live("eastgate"));
        assertNotNull(live("riverside"));
    }

    /** Without autoplay activated (the licence refuses), an autoplay push becomes a notification. */
    @Test
    public void autoplayTopicWithoutActivationBecomesNotification() {
        started("autoplay", "riverside", "Riverside");
        Await.until(() -> live("riverside") != null);
        assertEquals("Riverside Masjid is now live", live("riverside").extras.getString(Notification.EXTRA_TITLE));
        // Neither the player service nor an activity is started for this autoplay push.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A message with a notification payload posts it, opening the app when tapped. */
    @Test
    public void notificationPayloadIsPosted() {
        // The gcm.notification extras are how a notification payload arrives in the intent; no
        // status or mount is sent.
        push("wavelet_news", "gcm.notification.title", "Ramadan timetable", "gcm.notification.body", "Now on the site");
        Notification n = shadowOf(notifications).getNotification(app.getString(R.string.default_notification_channel_id), 0);
        assertEquals("Ramadan timetable", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Now on the site", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Exactly one notification exists, so the payload did not also produce a live
        // notification.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }
}
