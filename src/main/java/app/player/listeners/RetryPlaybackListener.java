package app.player.listeners;

import android.content.DialogInterface;

import com.melsaro.imasjidlive.ui.player.PlayerFragment;

/**
 * Retry button for the active channels error dialog; hands the retry to the fragment's onResume().
 */
public final class RetryPlaybackListener implements android.content.DialogInterface.OnClickListener {
    public final PlayerFragment fragment;

    public RetryPlaybackListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is not dismissed here explicitly.
        fragment.onResume();
    }
}
