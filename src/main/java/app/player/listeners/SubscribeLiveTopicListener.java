/*
 * Click handler that starts FirebaseActions with a Subscribe request for the fragment's
 * notificationsKey topic, labelled with the full streamName.
 */
package app.player.listeners;

import android.content.Intent;
import android.view.View;

import com.melsaro.imasjidlive.FirebaseActions;
import com.melsaro.imasjidlive.ui.player.PlayerFragment;

public final class SubscribeLiveTopicListener implements View.OnClickListener {
    public final PlayerFragment fragment;

    public SubscribeLiveTopicListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), FirebaseActions.class);
        intent.putExtra("STREAMDDESC", fragment.streamName);
        intent.putExtra("SUBSCRIBE", "Subscribe");
        // Sending notificationsKey rather than autoplayKey is what separates this listener from
        // SubscribeTopicListener, which sends the autoplay topic.
        intent.putExtra("TOPIC", fragment.notificationsKey);
        fragment.startActivity(intent);
    }
}
