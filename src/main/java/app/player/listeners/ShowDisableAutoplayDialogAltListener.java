/*
 * Click handler that delegates to PlayerFragment.showDisableAutoplayDialog for the held fragment.
 * Its body is identical to ShowDisableAutoplayDialogListener, so either class can be attached.
 */
package app.player.listeners;

import android.view.View;

import com.melsaro.imasjidlive.ui.player.PlayerFragment;

public final class ShowDisableAutoplayDialogAltListener implements View.OnClickListener {
    public final PlayerFragment fragment;

    public ShowDisableAutoplayDialogAltListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        PlayerFragment.showDisableAutoplayDialog(fragment);
    }
}
