/*
 * Click handler that passes the fragment's mapUrl to its openUrl method. The field is read on each
 * click rather than captured when the listener is built.
 */
package app.player.listeners;

import android.view.View;

import com.melsaro.imasjidlive.ui.player.PlayerFragment;

public final class OpenMapUrlListener implements View.OnClickListener {
    public final PlayerFragment fragment;

    public OpenMapUrlListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.openUrl(fragment.mapUrl);
    }
}
