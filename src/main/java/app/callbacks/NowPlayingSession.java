/*
 * Queue navigator for the recordings service's media session. It gives every queue entry the same
 * description: the now-playing icon plus the extras bundle passed in at construction.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator;

import com.melsaro.imasjidlive.R;
import com.melsaro.imasjidlive.RecordingsPlaybackService;

public final class NowPlayingSession extends TimelineQueueNavigator {
    /**
     * This bundle is shared by every description built, so changes to it appear in all later
     * descriptions.
     */
    public final Bundle extras;
    public final RecordingsPlaybackService service;

    public NowPlayingSession(RecordingsPlaybackService service, MediaSessionCompat mediaSession, Bundle extras) {
        super(mediaSession);
        this.service = service;
        this.extras = extras;
    }

    @Override
    public final MediaDescriptionCompat getMediaDescription(Player player, int windowIndex) {
        // The player and window index are ignored, and the icon is decoded from resources again on
        // every call.
        Bitmap bitmap = BitmapFactory.decodeResource(this.service.getResources(), R.drawable.ic_nowplaying);
        return new MediaDescriptionCompat.Builder().setIconBitmap(bitmap).setExtras(extras).build();
    }
}
