/*
 * Click handler that delegates to PlayerFragment.showDisableNotificationsDialog for the held
 * fragment. Its body is identical to ShowDisableNotificationsDialogListener, so either class can
 * be attached.
 */
package app.player.listeners;

import android.view.View;

import com.melsaro.imasjidlive.ui.player.PlayerFragment;

public final class ShowDisableNotificationsDialogAltListener implements View.OnClickListener {
    public final PlayerFragment fragment;

    public ShowDisableNotificationsDialogAltListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        PlayerFragment.showDisableNotificationsDialog(fragment);
    }
}
