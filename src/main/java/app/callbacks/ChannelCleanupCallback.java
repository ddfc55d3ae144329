package app.callbacks;

import com.melsaro.imasjidlive.ScanAutoplayChannels;

/**
 * Callback with no arguments that starts playback without loading settings.
 */
public final class ChannelCleanupCallback implements e2.p_2.a_2 {
    public ChannelCleanupCallback (ScanAutoplayChannels channels) { this.channels = channels; }
    public final ScanAutoplayChannels channels;
    @Override
    public final void a() {
        ScanAutoplayChannels.playFromScan(this.channels);
    }
}
