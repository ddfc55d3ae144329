/*
 * Click handler that starts the SettingsSubscribe activity from the fragment's host activity. It
 * adds no extras, so no details of the current channel are passed along.
 */
package app.player.listeners;

import android.content.Intent;
import android.view.View;

import com.melsaro.imasjidlive.SettingsSubscribe;
import com.melsaro.imasjidlive.ui.player.PlayerFragment;

public final class OpenSubscribeSettingsListener implements View.OnClickListener {
    public final PlayerFragment fragment;

    public OpenSubscribeSettingsListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), SettingsSubscribe.class);
        fragment.startActivity(intent);
    }
}
