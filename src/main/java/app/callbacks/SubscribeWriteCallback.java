/*
 * Completion listener for a write task that calls refreshLicenceStatus on the held
 * SettingsSubscribe; onComplete fires after success and failure alike, so the status is reloaded
 * either way.
 */
package app.callbacks;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.melsaro.imasjidlive.SettingsSubscribe;

public final class SubscribeWriteCallback implements OnCompleteListener<Void> {
    public SubscribeWriteCallback (SettingsSubscribe subscribe) {
        this.subscribe = subscribe;
    }
    public final SettingsSubscribe subscribe;
    @Override
    public final void onComplete(Task<Void> task) {
        this.subscribe.refreshLicenceStatus();
    }
}
