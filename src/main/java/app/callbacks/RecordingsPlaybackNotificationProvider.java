/*
 * Supplies the notification content for RecordingsPlaybackService's player notification. The title
 * is the service's streamDescription and the text is its title, both read on every call, so later
 * changes to those fields appear when the notification is rebuilt. The large icon is decoded from
 * resources and returned directly, so the BitmapCallback is never used. Tapping the notification
 * opens the RecordingsPlayback activity.
 */
package app.callbacks;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.melsaro.imasjidlive.R;
import com.melsaro.imasjidlive.RecordingsPlayback;
import com.melsaro.imasjidlive.RecordingsPlaybackService;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;

public final class RecordingsPlaybackNotificationProvider implements PlayerNotificationManager.MediaDescriptionAdapter {
    public final RecordingsPlaybackService service;

    public RecordingsPlaybackNotificationProvider(RecordingsPlaybackService service) {
        this.service = service;
    }

    @Override
    public final CharSequence getCurrentContentTitle(Player player) {
        return service.streamDescription;
    }

    @Override
    public final CharSequence getCurrentContentText(Player player) {
        return service.title;
    }

    @Override
    public final Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
        return BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_nowplaying);
    }

    @Override
    public final PendingIntent createCurrentContentIntent(Player player) {
        final Intent launchIntent = new Intent(service, RecordingsPlayback.class);

        // Request code 5001 identifies this PendingIntent. FLAG_UPDATE_CURRENT replaces the extras
        // of an existing matching one, and FLAG_IMMUTABLE is added only from API 23, the first
        // level that defines it.
        return PendingIntent.getActivity(service, 5001, launchIntent, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
