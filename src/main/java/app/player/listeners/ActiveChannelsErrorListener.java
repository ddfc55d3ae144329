package app.player.listeners;

import android.app.AlertDialog;

import com.melsaro.imasjidlive.R;
import com.melsaro.imasjidlive.ui.player.PlayerFragment;

/**
 * Error callback for the active channels request; offers retry, Wi-Fi settings or cancel.
 */
public final class ActiveChannelsErrorListener implements e2.p_2.a_2 {
    public final PlayerFragment fragment;

    public ActiveChannelsErrorListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a() {
        // Without this check the dialog would be built on a fragment that fails it.
        if (fragment.J()) {
            fragment.unusedString = fragment.E(R.string.active_channels_error);
            // The dialog needs the context from l(), so that value must be non-null here.
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.l());
            builder.setMessage(fragment.unusedString);
            builder.setPositiveButton("RETRY", new RetryPlaybackListener(fragment));
            builder.setNeutralButton("Wifi Settings", new OpenWifiSettingsListener(fragment));
            builder.setNegativeButton("Cancel", new PlaybackErrorDismissListener(fragment));
            builder.show();
        }
    }
}
