/*
 * Handles a failed Volley request for the active channels list by showing an alert over the player
 * fragment. The alert has retry, Wi-Fi settings and cancel buttons, each wired to a listener that
 * holds the same fragment. The error text is first stored in the fragment's downloadText field and
 * then used as the dialog message.
 */
package app.player.listeners;

import android.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melsaro.imasjidlive.R;
import com.melsaro.imasjidlive.ui.player.PlayerFragment;

public final class ActiveChannelsErrorListener implements Response.ErrorListener {
    public final PlayerFragment fragment;

    public ActiveChannelsErrorListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // An error that arrives after the fragment is no longer visible is dropped silently, and
        // downloadText is left unchanged.
        if (fragment.isVisible()) {
            fragment.downloadText = fragment.getString(R.string.active_channels_error);
            // The dialog needs the context from getActivity(), so that value must be non-null here.
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setMessage(fragment.downloadText);
            builder.setPositiveButton("RETRY", new RetryPlaybackListener(fragment));
            builder.setNeutralButton("Wifi Settings", new OpenWifiSettingsListener(fragment));
            builder.setNegativeButton("Cancel", new PlaybackErrorDismissListener(fragment));
            builder.show();
        }
    }
}
