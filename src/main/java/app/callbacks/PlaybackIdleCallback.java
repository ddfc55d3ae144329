/*
 * Player notification listener that ties the service's lifetime to its notification. A posted
 * notification moves PlayerService into the foreground. A cancelled one, whether or not the user
 * dismissed it, releases the player, announces PlaybackIdle on the default EventBus, saves it
 * under PlaybackStatus and stops the service.
 */
package app.callbacks;

import android.app.Notification;
import android.content.SharedPreferences;

import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.melsaro.imasjidlive.PlayerService;

import org.greenrobot.eventbus.EventBus;

public final class PlaybackIdleCallback implements PlayerNotificationManager.NotificationListener {
    public PlaybackIdleCallback (PlayerService service) { this.service = service; }
    public final PlayerService service;
    @Override
    public final void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
        this.service.releasePlayer();
        EventBus.getDefault().post(new PlaybackEvent("PlaybackIdle"));
        SharedPreferences.Editor editor = this.service.preferences.edit();
        editor.putString("PlaybackStatus", "PlaybackIdle");
        // apply writes in the background, so stopSelf below does not wait for the disk.
        editor.apply();
        this.service.stopSelf();
    }

    @Override public final void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) { this.service.startForeground(notificationId, notification); }
}
