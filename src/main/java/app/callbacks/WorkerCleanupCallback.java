package app.callbacks;

import com.melsaro.imasjidlive.FirebaseMessagingWorker;

/**
 * Callback with no arguments that shows the worker notification without loading settings.
 */
public final class WorkerCleanupCallback implements e2.p_2.a_2 {
    public WorkerCleanupCallback (FirebaseMessagingWorker worker) { this.worker = worker; }
    public final FirebaseMessagingWorker worker;
    @Override
    public final void a() {
        FirebaseMessagingWorker.showNotification(this.worker);
    }
}
