/*
 * Opens the RecordingsBrowser activity for the current channel. The short stream name, mount name
 * and recordings platform are taken from the fragment and passed as intent extras.
 */
package app.player.listeners;

import android.content.Intent;
import android.view.View;

import com.melsaro.imasjidlive.RecordingsBrowser;
import com.melsaro.imasjidlive.ui.player.PlayerFragment;

public final class OpenRecordingsListener implements View.OnClickListener {
    public final PlayerFragment fragment;

    public OpenRecordingsListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), RecordingsBrowser.class);
        // Here STREAMDDESC carries shortStreamName, while the subscribe listeners put the full
        // streamName under the same key.
        intent.putExtra("STREAMDDESC", fragment.shortStreamName);
        intent.putExtra("MOUNTNAME", fragment.mountName);
        intent.putExtra("RECPLATFORM", fragment.recordingsPlatform);
        fragment.startActivity(intent);
    }
}
