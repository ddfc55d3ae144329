/*
 * Runnable that calls the worker's checkStreamStatus on whichever thread executes it, so the check
 * can be posted or scheduled.
 */
package app.callbacks;

import com.melsaro.imasjidlive.FirebaseMessagingWorker;

public final class WorkerRunnable implements Runnable {
    public final FirebaseMessagingWorker worker;

    public WorkerRunnable(FirebaseMessagingWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        this.worker.checkStreamStatus();
    }
}
