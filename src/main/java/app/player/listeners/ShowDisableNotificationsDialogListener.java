/*
 * Click handler that calls the static PlayerFragment.showDisableNotificationsDialog with the held
 * fragment. Its body matches ShowDisableNotificationsDialogAltListener exactly.
 */
package app.player.listeners;

import android.view.View;

import com.melsaro.imasjidlive.ui.player.PlayerFragment;

public final class ShowDisableNotificationsDialogListener implements View.OnClickListener {
    public final PlayerFragment fragment;

    public ShowDisableNotificationsDialogListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        PlayerFragment.showDisableNotificationsDialog(fragment);
    }
}
