package app.callbacks;

import android.app.Notification;
import android.content.SharedPreferences;

import com.melsaro.imasjidlive.PlayerService;

/**
 * When playback goes idle, releases the player, posts the event, saves the status and stops the
 * service.
 */
public final class PlaybackIdleCallback implements y5.e.d_2 {
    public PlaybackIdleCallback (PlayerService service) { this.service = service; }
    public final PlayerService service;
    @Override
    public final void b() {
        // The player is released before stopSelf so it does not outlive the service.
        this.service.releasePlayer();
        uc.b_2.b().f(new PlaybackEvent("PlaybackIdle"));
        SharedPreferences.Editor editor = this.service.preferences.edit();
        editor.putString("PlaybackStatus", "PlaybackIdle");
        // apply writes asynchronously, so a read right after this may still see the old status.
        editor.apply();
        this.service.stopSelf();
    }

    @Override public final void a (int notificationId, Notification notification) { this.service.startForeground(notificationId, notification); }
}
