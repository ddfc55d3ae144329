/*
 * Click handler that passes the fragment's websiteUrl to its openUrl method. The field is read at
 * click time rather than when the listener is built.
 */
package app.player.listeners;

import android.view.View;

import com.melsaro.imasjidlive.ui.player.PlayerFragment;

public final class OpenWebsiteUrlListener implements View.OnClickListener {
    public final PlayerFragment fragment;

    public OpenWebsiteUrlListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.openUrl(fragment.websiteUrl);
    }
}
