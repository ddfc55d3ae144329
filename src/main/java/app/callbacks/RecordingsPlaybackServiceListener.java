/*
 * Ties the service's lifetime to its player notification. A posted notification promotes the
 * service to the foreground with that notification. A cancelled one, whether the user dismissed it
 * or not, stops playback, posts "RecordingPlaybackIdle" on the default EventBus and stops the
 * service, in that order.
 */
package app.callbacks;

import android.app.Notification;

import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.melsaro.imasjidlive.RecordingsPlaybackService;

import org.greenrobot.eventbus.EventBus;

public final class RecordingsPlaybackServiceListener implements PlayerNotificationManager.NotificationListener {
    public final RecordingsPlaybackService service;

    public RecordingsPlaybackServiceListener(RecordingsPlaybackService service) {
        this.service = service;
    }

    @Override
    public final void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
        service.stopPlayback();
        EventBus.getDefault().post(new PlaybackEvent("RecordingPlaybackIdle"));
        service.stopSelf();
    }

    @Override
    public final void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
        service.startForeground(notificationId, notification);
    }
}
