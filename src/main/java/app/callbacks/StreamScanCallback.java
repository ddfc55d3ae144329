/*
 * Response handler for the stream status page. It picks the first entry of the activity's
 * mountNames that the page reports, then sets the activity's mount name and stream URL. It then
 * queues an uncached JSON request for that mount. If no mount is set afterwards, the service stops
 * itself.
 */
package app.callbacks;

import com.melsaro.imasjidlive.R;
import com.melsaro.imasjidlive.ScanAutoplayChannels;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

public final class StreamScanCallback implements Response.Listener<String> {
    public final ScanAutoplayChannels activity;

    public StreamScanCallback(ScanAutoplayChannels activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(String response) {
        int i = 0;
        // Pick the first known mount that the status page reports
        while (true) {
            if (i < this.activity.mountNames.size()) {
                String mount = this.activity.mountNames.get(i);
                // Only the page and the mount are lower-cased, so mount "East" matches page text
                // holding the status-check string, then "east", then a quote.
                if (!response.toLowerCase().contains(this.activity.getString(R.string.StreamURLStatusCheck) + mount.toLowerCase() + "\"")) {
                    i++;
                } else {
                    this.activity.mountName = mount;
                    this.activity.streamUrl = this.activity.getString(R.string.StreamURL) + this.activity.mountName;
                    JsonArrayRequest jsonRequest = new JsonArrayRequest(this.activity.getString(R.string.StreamsJSONURLSingle) + this.activity.mountName, new ChannelSettingsCallback(this.activity), new ChannelCleanupCallback(this.activity));
                    // Caching is off, so each scan fetches current data.
                    jsonRequest.setShouldCache(false);
                    this.activity.requestQueue.add(jsonRequest);
                    break;
                }
            } else {
                break;
            }
        }
        // Relies on mountName being empty before the scan; if no mount matched, it stays empty and
        // the service stops.
        if (this.activity.mountName.isEmpty()) {
            this.activity.stopSelf();
        }
    }
}
