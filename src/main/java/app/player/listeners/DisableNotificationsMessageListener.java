/*
 * Click handler that uses the fragment's static showMessageDialog helper to explain that
 * notifications must be turned off for the channel before autoplay can be enabled.
 */
package app.player.listeners;

import android.view.View;

import com.melsaro.imasjidlive.ui.player.PlayerFragment;

public final class DisableNotificationsMessageListener implements View.OnClickListener {
    public final PlayerFragment fragment;

    public DisableNotificationsMessageListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // The text is a fixed English literal rather than a string resource.
        final String s = "Please disable notifications for this channel before enabling autoplay.";
        PlayerFragment.showMessageDialog(fragment, s);
    }
}
