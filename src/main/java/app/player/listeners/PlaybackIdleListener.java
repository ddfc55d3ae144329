/*
 * Click handler that marks the fragment idle by setting playbackState to "PlaybackIdle" and
 * showing the idle status text. It starts or stops nothing itself.
 */
package app.player.listeners;

import android.view.View;

import com.melsaro.imasjidlive.R;
import com.melsaro.imasjidlive.ui.player.PlayerFragment;

public final class PlaybackIdleListener implements View.OnClickListener {
    public final PlayerFragment fragment;

    public PlaybackIdleListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.playbackState = "PlaybackIdle";
        fragment.showStatusMessage(fragment.getString(R.string.playback_idle));
    }
}
