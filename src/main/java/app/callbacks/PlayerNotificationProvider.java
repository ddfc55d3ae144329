/*
 * Supplies the player notification's content: a tap intent that reopens MainActivity with FRAGMENT
 * set to Player, the service's stream description as the title, a fixed text line and a bundled
 * icon.
 */
package app.callbacks;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.melsaro.imasjidlive.MainActivity;
import com.melsaro.imasjidlive.PlayerService;
import com.melsaro.imasjidlive.R;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;

public final class PlayerNotificationProvider implements PlayerNotificationManager.MediaDescriptionAdapter {
	public PlayerNotificationProvider(PlayerService service) {
		this.service = service;
	}

	public final PlayerService service;
	@Override
	public final PendingIntent createCurrentContentIntent(Player player) {
		Intent launchIntent = new Intent(this.service, MainActivity.class);
		launchIntent.putExtra("FRAGMENT", "Player");
		// CLEAR_TOP closes activities above an existing MainActivity in the task rather than
		// adding another copy on top.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_IMMUTABLE exists from API 23 (M), so older versions pass 0; the request code 5000
		// is the same either way.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
			   ? PendingIntent.getActivity(this.service, 5000, launchIntent, PendingIntent.FLAG_IMMUTABLE)
			   : PendingIntent.getActivity(this.service, 5000, launchIntent, 0);
	}

	/**
	 * Read fresh on each call, so the title follows the current streamDescription.
	 */
	@Override public final CharSequence getCurrentContentTitle(Player player) { return this.service.streamDescription; }
	@Override public final CharSequence getCurrentContentText(Player player) { return "Live Broadcast"; }
	@Override public final Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
		// Decoded synchronously on each call; the callback is not used.
		return BitmapFactory.decodeResource(this.service.getResources(), R.drawable.ic_nowplaying);
	}
}
