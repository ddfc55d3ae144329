/*
 * Volley error listener that still shows the notification after a failed request: it passes the
 * held FirebaseMessagingWorker to showNotification, the same call WorkerSettingsCallback makes
 * after parsing.
 */
package app.callbacks;

import com.melsaro.imasjidlive.FirebaseMessagingWorker;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class WorkerCleanupCallback implements Response.ErrorListener {
    public WorkerCleanupCallback (FirebaseMessagingWorker worker) { this.worker = worker; }
    public final FirebaseMessagingWorker worker;
    @Override
    public final void onErrorResponse(VolleyError error) {
        FirebaseMessagingWorker.showNotification(this.worker);
    }
}
