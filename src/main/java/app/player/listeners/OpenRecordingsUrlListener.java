/*
 * Click handler that passes the fragment's recordingsUrl to its openUrl method. The field is read
 * on each click, so whatever value the fragment holds at that moment is used.
 */
package app.player.listeners;

import android.view.View;

import com.melsaro.imasjidlive.ui.player.PlayerFragment;

public final class OpenRecordingsUrlListener implements View.OnClickListener {
    public final PlayerFragment fragment;

    public OpenRecordingsUrlListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.openUrl(fragment.recordingsUrl);
    }
}
