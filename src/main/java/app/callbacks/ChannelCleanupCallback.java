/*
 * Volley error listener that carries on after a failed request: it passes the held
 * ScanAutoplayChannels to playFromScan, the same call ChannelSettingsCallback makes after parsing.
 */
package app.callbacks;

import com.melsaro.imasjidlive.ScanAutoplayChannels;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ChannelCleanupCallback implements Response.ErrorListener {
    public ChannelCleanupCallback (ScanAutoplayChannels channels) { this.channels = channels; }
    public final ScanAutoplayChannels channels;
    @Override
    public final void onErrorResponse(VolleyError error) {
        ScanAutoplayChannels.playFromScan(this.channels);
    }
}
