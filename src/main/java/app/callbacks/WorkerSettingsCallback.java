/*
 * Volley listener for a JSON array of masjid settings. It finds the first object whose mname
 * equals worker.mountName, copies that object's id and text values into fields of that
 * FirebaseMessagingWorker, then always calls showNotification. Text fields share one rule: a
 * missing key, an empty string or the literal text "null" stores "", and anything else stores the
 * value. When no object matches, no field is written.
 */
package app.callbacks;

import android.util.Log;

import com.android.volley.Response;

import com.melsaro.imasjidlive.FirebaseMessagingWorker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Volley's Response.Listener, so onResponse runs with the array once the request
 * succeeds.
 */
public final class WorkerSettingsCallback implements Response.Listener<JSONArray> {
    public WorkerSettingsCallback (FirebaseMessagingWorker worker) { this.worker = worker; }
    /**
     * Read for mountName and written with every parsed field, so showNotification sees the new
     * values.
     */
    public final FirebaseMessagingWorker worker;
    @Override
    public final void onResponse(JSONArray response) {
        JSONArray array = (JSONArray) response;
        try {
            // An empty array runs no iterations, and showNotification goes ahead with the fields
            // unchanged.
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws JSONException for an element that is not an object, ending
                // the loop at the catch.
                JSONObject jsonObject = array.getJSONObject(i);
                // Take the settings of the matching masjid; missing, empty or "null" values become ""
                if (jsonObject.has("mname") && jsonObject.getString("mname").equals(worker.mountName)) {
                    // Read first and without a guard: getInt throws JSONException when id is
                    // missing or not a number, which skips every field below and goes straight to
                    // the catch.
                    worker.notificationId = jsonObject.getInt("id");
                    if (jsonObject.has("sname") && !jsonObject.getString("sname").isEmpty()
                            && !jsonObject.getString("sname").equals("null")) {
                        // Only the stream description is trimmed: " Masjid A " becomes "Masjid A",
                        // while the other fields keep their spacing.
                        worker.streamDescription = jsonObject.getString("sname").trim();
                    } else {
                        worker.streamDescription = "";
                    }
                    if (jsonObject.has("location") && !jsonObject.getString("location").isEmpty()
                            && !jsonObject.getString("location").equals("null")) {
                        worker.location = jsonObject.getString("location");
                    } else {
                        worker.location = "";
                    }
                    if (jsonObject.has("web_url") && !jsonObject.getString("web_url").isEmpty()
                            && !jsonObject.getString("web_url").equals("null")) {
                        worker.websiteUrl = jsonObject.getString("web_url");
                    } else {
                        worker.websiteUrl = "";
                    }
                    if (jsonObject.has("rec_url") && !jsonObject.getString("rec_url").isEmpty()
                            && !jsonObject.getString("rec_url").equals("null")) {
                        worker.recordingsUrl = jsonObject.getString("rec_url");
                    } else {
                        worker.recordingsUrl = "";
                    }
                    if (jsonObject.has("recordings_platform") && !jsonObject.getString("recordings_platform").isEmpty()
                            && !jsonObject.getString("recordings_platform").equals("null")) {
                        worker.recordingsPlatform = jsonObject.getString("recordings_platform");
                    } else {
                        worker.recordingsPlatform = "";
                    }
                    if (jsonObject.has("donate_url") && !jsonObject.getString("donate_url").isEmpty()
                            && !jsonObject.getString("donate_url").equals("null")) {
                        worker.donateUrl = jsonObject.getString("donate_url");
                    } else {
                        worker.donateUrl = "";
                    }
                    if (jsonObject.has("donate_message") && !jsonObject.getString("donate_message").isEmpty()
                            && !jsonObject.getString("donate_message").equals("null")) {
                        worker.donateMessage = jsonObject.getString("donate_message");
                    } else {
                        worker.donateMessage = "";
                    }
                    if (jsonObject.has("salaah_times_url") && !jsonObject.getString("salaah_times_url").isEmpty()
                            && !jsonObject.getString("salaah_times_url").equals("null")) {
                        worker.salaahTimesUrl = jsonObject.getString("salaah_times_url");
                    } else {
                        worker.salaahTimesUrl = "";
                    }
                    if (jsonObject.has("logo_url") && !jsonObject.getString("logo_url").isEmpty()
                            && !jsonObject.getString("logo_url").equals("null")) {
                        worker.logoUrl = jsonObject.getString("logo_url");
                    } else {
                        worker.logoUrl = "";
                    }
                    if (jsonObject.has("map_url") && !jsonObject.getString("map_url").isEmpty()
                            && !jsonObject.getString("map_url").equals("null")) {
                        worker.mapUrl = jsonObject.getString("map_url");
                    } else {
                        worker.mapUrl = "";
                    }
                    // && binds tighter than ?:, so "yes" or "YES" gives "Yes", while a missing key
                    // or any other text gives "No".
                    worker.disableSubscription = jsonObject.has("disable_subscription")
                            && jsonObject.getString("disable_subscription").equalsIgnoreCase("yes") ? "Yes" : "No";
                    if (jsonObject.has("ethos") && !jsonObject.getString("ethos").isEmpty()
                            && !jsonObject.getString("ethos").equals("null")) {
                        worker.ethos = jsonObject.getString("ethos");
                    } else {
                        worker.ethos = "";
                    }
                    // Stops at the first matching mname, so a later duplicate entry never
                    // overrides it.
                    break;
                }
            }
        } catch (JSONException e) {
            // Failures are only logged; values set before the throw stay, and the rest keep their
            // old values.
            Log.e("MyFirebaseMsgWorker", "unexpected JSON exception", e);
            e.printStackTrace();
        }
        // Placed outside the try, so the notification is shown after a match, no match or a parse
        // failure alike.
        FirebaseMessagingWorker.showNotification(this.worker);
    }
}
