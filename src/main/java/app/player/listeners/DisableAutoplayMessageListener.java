/*
 * Click handler that uses the fragment's static showMessageDialog helper to explain that autoplay
 * must be turned off for the channel before notifications can be enabled.
 */
package app.player.listeners;

import android.view.View;

import com.melsaro.imasjidlive.ui.player.PlayerFragment;

public final class DisableAutoplayMessageListener implements View.OnClickListener {
    public final PlayerFragment fragment;

    public DisableAutoplayMessageListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // The text is a fixed English literal rather than a string resource.
        final String s = "Please disable autoplay for this channel before enabling notifications.";
        PlayerFragment.showMessageDialog(fragment, s);
    }
}
