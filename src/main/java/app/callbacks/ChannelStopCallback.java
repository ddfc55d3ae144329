/*
 * Volley error listener that ends the work on a failed request by calling stopSelf on the held
 * ScanAutoplayChannels, where ChannelCleanupCallback would go on to playFromScan.
 */
package app.callbacks;

import com.melsaro.imasjidlive.ScanAutoplayChannels;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ChannelStopCallback implements Response.ErrorListener {
    public ChannelStopCallback (ScanAutoplayChannels channels) { this.channels = channels; }
    public final ScanAutoplayChannels channels;
    @Override
    public final void onErrorResponse(VolleyError error) {
        this.channels.stopSelf();
    }
}
