/*
 * Click handler that passes the fragment's salaahTimesUrl to its openUrl method. The field is read
 * on each click, so whatever value the fragment holds at that moment is used.
 */
package app.player.listeners;

import android.view.View;

import com.melsaro.imasjidlive.ui.player.PlayerFragment;

public final class OpenSalaahTimesUrlListener implements View.OnClickListener {
    public final PlayerFragment fragment;

    public OpenSalaahTimesUrlListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.openUrl(fragment.salaahTimesUrl);
    }
}
