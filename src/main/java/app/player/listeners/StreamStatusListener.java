/*
 * Handles the Volley response of a stream status request. The body is cast to a String, and if the
 * fragment is still visible, the listener either starts the player service or shows the offline
 * message and reschedules the autoplay check.
 */
package app.player.listeners;

import com.android.volley.Response;
import com.melsaro.imasjidlive.R;
import com.melsaro.imasjidlive.ui.player.PlayerFragment;

public final class StreamStatusListener implements Response.Listener {
    public final PlayerFragment fragment;

    public StreamStatusListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(Object response) {
        // The raw Response.Listener type makes this cast unchecked, so a response that is not a
        // String throws ClassCastException here.
        final String status = (String) response;
        if (fragment.isVisible()) {
            // Start playback when the status page lists this mount, otherwise check again in 20 seconds
            if (status.toLowerCase().contains(fragment.getString(R.string.StreamURLStatusCheck) + fragment.mountName.toLowerCase() + "\"")) {
                // The match looks for the StreamURLStatusCheck string, then the lowercased
                // mountName, then a closing quote, inside the lowercased body. The resource string
                // itself is not lowercased, so it can only match if it is already lower case.
                fragment.startService();
            } else {
                fragment.showStatusMessage(fragment.getString(R.string.currently_offline));
                fragment.playbackState = "";
                fragment.autoplayHandler.postDelayed(fragment.autoplayRunnable, 20000L);
            }
        }
    }
}
