package app.callbacks;

import com.melsaro.imasjidlive.SettingsSubscribe;

/**
 * Refreshes the licence status once the write completes, whether it succeeded or failed.
 */
public final class SubscribeWriteCallback implements r7.c_2<Void> {
    public SubscribeWriteCallback (SettingsSubscribe subscribe) {
        this.subscribe = subscribe;
    }
    public final SettingsSubscribe subscribe;
    @Override
    public final void k(r7.h_2<Void> task) {
        this.subscribe.refreshLicenceStatus();
    }
}
