/*
 * Volley listener for a JSON array of masjid settings. It finds the first object whose mname
 * equals channels.mountName, copies that object's values into string fields of that
 * ScanAutoplayChannels, then always calls playFromScan. Each text field follows one rule: a
 * missing key, an empty string or the literal text "null" stores "", and anything else stores the
 * value. When no object matches, no field is written.
 */
package app.callbacks;

import android.util.Log;

import com.android.volley.Response;

import com.melsaro.imasjidlive.ScanAutoplayChannels;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Volley's Response.Listener, so onResponse runs with the array once the request
 * succeeds.
 */
public final class ChannelSettingsCallback implements Response.Listener<JSONArray> {
    public ChannelSettingsCallback (ScanAutoplayChannels channels) { this.channels = channels; }
    /**
     * Read for mountName and written with every parsed field, so playFromScan sees the new values.
     */
    public final ScanAutoplayChannels channels;
    @Override
    public final void onResponse(JSONArray response) {
        JSONArray array = (JSONArray) response;
        try {
            // An empty array runs no iterations, so playFromScan goes ahead with the fields
            // unchanged.
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws JSONException if an element is not an object, which ends
                // the whole loop at the catch below.
                JSONObject jsonObject = array.getJSONObject(i);
                // Take the settings of the matching masjid; missing, empty or "null" values become ""
                if (jsonObject.has("mname") && jsonObject.getString("mname").equals(channels.mountName)) {
                    if (jsonObject.has("sname") && !jsonObject.getString("sname").isEmpty()
                            && !jsonObject.getString("sname").equals("null")) {
                        // Only the stream name is trimmed: " Masjid A " is stored as "Masjid A",
                        // while the other fields keep their spacing.
                        channels.streamName = jsonObject.getString("sname").trim();
                    } else {
                        channels.streamName = "";
                    }
                    if (jsonObject.has("location") && !jsonObject.getString("location").isEmpty()
                            && !jsonObject.getString("location").equals("null")) {
                        channels.location = jsonObject.getString("location");
                    } else {
                        channels.location = "";
                    }
                    if (jsonObject.has("web_url") && !jsonObject.getString("web_url").isEmpty()
                            && !jsonObject.getString("web_url").equals("null")) {
                        channels.website = jsonObject.getString("web_url");
                    } else {
                        channels.website = "";
                    }
                    if (jsonObject.has("rec_url") && !jsonObject.getString("rec_url").isEmpty()
                            && !jsonObject.getString("rec_url").equals("null")) {
                        channels.recordingsUrl = jsonObject.getString("rec_url");
                    } else {
                        channels.recordingsUrl = "";
                    }
                    if (jsonObject.has("recordings_platform") && !jsonObject.getString("recordings_platform").isEmpty()
                            && !jsonObject.getString("recordings_platform").equals("null")) {
                        channels.recordingsPlatform = jsonObject.getString("recordings_platform");
                    } else {
                        channels.recordingsPlatform = "";
                    }
                    if (jsonObject.has("donate_url") && !jsonObject.getString("donate_url").isEmpty()
                            && !jsonObject.getString("donate_url").equals("null")) {
                        channels.donateUrl = jsonObject.getString("donate_url");
                    } else {
                        channels.donateUrl = "";
                    }
                    if (jsonObject.has("donate_message") && !jsonObject.getString("donate_message").isEmpty()
                            && !jsonObject.getString("donate_message").equals("null")) {
                        channels.donateMessage = jsonObject.getString("donate_message");
                    } else {
                        channels.donateMessage = "";
                    }
                    if (jsonObject.has("salaah_times_url") && !jsonObject.getString("salaah_times_url").isEmpty()
                            && !jsonObject.getString("salaah_times_url").equals("null")) {
                        channels.salaahTimesUrl = jsonObject.getString("salaah_times_url");
                    } else {
                        channels.salaahTimesUrl = "";
                    }
                    if (jsonObject.has("logo_url") && !jsonObject.getString("logo_url").isEmpty()
                            && !jsonObject.getString("logo_url").equals("null")) {
                        channels.logoUrl = jsonObject.getString("logo_url");
                    } else {
                        channels.logoUrl = "";
                    }
                    if (jsonObject.has("map_url") && !jsonObject.getString("map_url").isEmpty()
                            && !jsonObject.getString("map_url").equals("null")) {
                        channels.mapUrl = jsonObject.getString("map_url");
                    } else {
                        channels.mapUrl = "";
                    }
                    // && binds tighter than ?:, so the test is has-and-equals: "yes" or "YES"
                    // gives "Yes", while a missing key or any other text, such as "true", gives
                    // "No".
                    channels.disableSubscription = jsonObject.has("disable_subscription")
                            && jsonObject.getString("disable_subscription").equalsIgnoreCase("yes") ? "Yes" : "No";
                    if (jsonObject.has("ethos") && !jsonObject.getString("ethos").isEmpty()
                            && !jsonObject.getString("ethos").equals("null")) {
                        channels.ethos = jsonObject.getString("ethos");
                    } else {
                        channels.ethos = "";
                    }
                    // Stops at the first matching mname, so a later duplicate entry never
                    // overrides it.
                    break;
                }
            }
        } catch (JSONException e) {
            // A parse failure is only logged; fields set before the throw keep their new values
            // and the rest stay as they were.
            Log.e("ScanAutoPlayChannels", "unexpected JSON exception", e);
            e.printStackTrace();
        }
        // Placed outside the try, so playback starts after a match, no match or a parse failure
        // alike.
        ScanAutoplayChannels.playFromScan(this.channels);
    }
}
