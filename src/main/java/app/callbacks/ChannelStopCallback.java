package app.callbacks;

import com.melsaro.imasjidlive.ScanAutoplayChannels;

/**
 * Callback with no arguments that stops the scanning service.
 */
public final class ChannelStopCallback implements e2.p_2.a_2 {
    public ChannelStopCallback (ScanAutoplayChannels channels) { this.channels = channels; }
    public final ScanAutoplayChannels channels;
    @Override
    public final void a() {
        this.channels.stopSelf();
    }
}
