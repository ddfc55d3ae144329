package app.callbacks;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.melsaro.imasjidlive.MainActivity;
import com.melsaro.imasjidlive.PlayerService;
import com.melsaro.imasjidlive.R;

import k4.b1_2;

/**
 * Supplies notification content; the tap opens MainActivity on the Player fragment.
 */
public final class PlayerNotificationProvider implements y5.e.b_2 {
	public PlayerNotificationProvider(PlayerService service) {
		this.service = service;
	}

	public final PlayerService service;
	@Override
	public final PendingIntent c() {
		Intent launchIntent = new Intent(this.service, MainActivity.class);
		launchIntent.putExtra("FRAGMENT", "Player");
		// With CLEAR_TOP, an existing MainActivity is reused instead of another being stacked on
		// top.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// From API 23 the intent is immutable; request code 5000 identifies this PendingIntent.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
			   ? PendingIntent.getActivity(this.service, 5000, launchIntent, PendingIntent.FLAG_IMMUTABLE)
			   : PendingIntent.getActivity(this.service, 5000, launchIntent, 0);
	}

	@Override public final CharSequence d(b1_2 player) { return this.service.streamDescription; }
	@Override public final CharSequence a(b1_2 player) { return "Live Broadcast"; }
	@Override public final Bitmap e(b1_2 player) {
		return BitmapFactory.decodeResource(this.service.getResources(), R.drawable.ic_nowplaying);
	}
	/**
	 * Large-icon loading is synchronous, so nothing is needed here.
	 */
	@Override public final void b() { }
}
