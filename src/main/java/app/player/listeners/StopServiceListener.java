/*
 * Same body as StopServiceAltListener: it posts a "StopService" LogEvent on the default EventBus.
 * It then queues the fragment's serviceWaitRunnable on mainHandler with a 100 millisecond delay.
 */
package app.player.listeners;

import android.view.View;

import com.melsaro.imasjidlive.ui.player.PlayerFragment;

import app.callbacks.LogEvent;

import org.greenrobot.eventbus.EventBus;

public final class StopServiceListener implements View.OnClickListener {
    public final PlayerFragment fragment;

    public StopServiceListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        EventBus.getDefault().post(new LogEvent("StopService"));
        fragment.mainHandler.postDelayed(fragment.serviceWaitRunnable, 100L);
    }
}
