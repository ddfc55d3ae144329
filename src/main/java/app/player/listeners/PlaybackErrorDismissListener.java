/*
 * Cancel button of the active channels error dialog. When PlayerService has no player, it puts the
 * playback error text on the fragment's status line before closing the dialog. When a player
 * exists, it only closes the dialog.
 */
package app.player.listeners;

import android.content.DialogInterface;

import com.melsaro.imasjidlive.PlayerService;
import com.melsaro.imasjidlive.R;
import com.melsaro.imasjidlive.ui.player.PlayerFragment;

public final class PlaybackErrorDismissListener implements android.content.DialogInterface.OnClickListener {
    public final PlayerFragment fragment;

    public PlaybackErrorDismissListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // PlayerService.player is a static field, so this checks shared service state rather than
        // anything the fragment owns.
        if (PlayerService.player == null) {
            fragment.showStatusMessage(fragment.getString(R.string.playback_error));
        }
        dialog.dismiss();
    }
}
