/*
 * Supplies the media session's queue item descriptions for PlayerService. Every window gets the
 * same description: the player and window index are ignored, the now-playing icon is decoded from
 * resources anew on each call, and the extras are the Bundle handed to the constructor. The Bundle
 * is held by reference, so whatever it holds when a description is built is what gets attached.
 */
package app.callbacks;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator;

import com.melsaro.imasjidlive.PlayerService;
import com.melsaro.imasjidlive.R;

public final class NowPlayingDescriptionProvider extends TimelineQueueNavigator {
    public final PlayerService service;
    public final Bundle extras;

    public NowPlayingDescriptionProvider(PlayerService service, MediaSessionCompat mediaSessionCompat, Bundle extras) {
        super(mediaSessionCompat);
        this.service = service;
        this.extras = extras;
    }

    @Override
    public final MediaDescriptionCompat getMediaDescription(Player player, int windowIndex) {
        // No title or subtitle is set, so the description carries only the icon bitmap and the
        // extras.
        return new MediaDescriptionCompat.Builder()
                .setIconBitmap(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_nowplaying)).setExtras(extras).build();
    }
}
