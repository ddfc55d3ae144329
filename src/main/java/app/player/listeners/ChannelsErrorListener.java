/*
 * Volley error callback for the channels request: it logs the error and, only while the fragment
 * is visible, hides the progress bar, puts the no-channels text in the fragment's errorMessage and
 * then calls showErrorDialog.
 */
package app.player.listeners;

import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.melsaro.imasjidlive.R;
import com.melsaro.imasjidlive.ui.channels.ChannelsFragment;

/**
 * Error callback for the channels request; shows the error dialog (retry, Wi-Fi settings or
 * cancel).
 */
public final class ChannelsErrorListener implements Response.ErrorListener {
    /**
     * Public and final; the callback reads and writes this fragment's fields directly rather than
     * going through methods.
     */
    public final ChannelsFragment fragment;

    public ChannelsErrorListener(ChannelsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Log.e("getmounts", "Error: " + error);
        // Without this check the dialog would be built on a detached fragment.
        if (fragment.isVisible()) {
            fragment.pb.setVisibility(View.GONE);
            fragment.errorMessage = fragment.getString(R.string.no_channels_error);
            fragment.showErrorDialog();
        }
    }
}
