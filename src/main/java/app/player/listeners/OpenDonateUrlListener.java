/*
 * Click handler that passes the fragment's donateUrl to its openUrl method. The field is read at
 * click time, so later changes to it take effect.
 */
package app.player.listeners;

import android.view.View;

import com.melsaro.imasjidlive.ui.player.PlayerFragment;

public final class OpenDonateUrlListener implements View.OnClickListener {
    public final PlayerFragment fragment;

    public OpenDonateUrlListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.openUrl(fragment.donateUrl);
    }
}
