package app.callbacks;

import android.app.Notification;

import com.melsaro.imasjidlive.RecordingsPlaybackService;

public final class RecordingsPlaybackServiceListener implements y5.e.d_2 {
    public final RecordingsPlaybackService service;

    public RecordingsPlaybackServiceListener(RecordingsPlaybackService service) {
        this.service = service;
    }

    @Override
    public final void b() {
        // Playback is stopped before the idle event goes out, and the service stops afterward.
        service.stopPlayback();
        uc.b_2.b().f(new PlaybackEvent("RecordingPlaybackIdle"));
        service.stopSelf();
    }

    @Override
    public final void a(int notificationId, Notification notification) {
        // Promotes the service to the foreground with the notification it is given, keeping it
        // running while that notification shows.
        service.startForeground(notificationId, notification);
    }
}
