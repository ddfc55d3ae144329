/*
 * Posts a LogEvent named "StopService" on the default EventBus. It then schedules the fragment's
 * serviceWaitRunnable on mainHandler to run 100 milliseconds later, so the event is always posted
 * before that runnable runs.
 */
package app.player.listeners;

import android.view.View;

import com.melsaro.imasjidlive.ui.player.PlayerFragment;

import app.callbacks.LogEvent;

import org.greenrobot.eventbus.EventBus;

public final class StopServiceAltListener implements View.OnClickListener {
    public final PlayerFragment fragment;

    public StopServiceAltListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        EventBus.getDefault().post(new LogEvent("StopService"));
        fragment.mainHandler.postDelayed(fragment.serviceWaitRunnable, 100L);
    }
}
