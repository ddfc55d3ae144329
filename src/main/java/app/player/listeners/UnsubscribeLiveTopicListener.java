/*
 * Dialog button handler that starts FirebaseActions with an Unsubscribe request for the fragment's
 * notificationsKey topic, labelled with streamName.
 */
package app.player.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.melsaro.imasjidlive.FirebaseActions;
import com.melsaro.imasjidlive.ui.player.PlayerFragment;

public final class UnsubscribeLiveTopicListener implements DialogInterface.OnClickListener {
    public final PlayerFragment fragment;

    public UnsubscribeLiveTopicListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(fragment.getActivity(), FirebaseActions.class);
        intent.putExtra("STREAMDDESC", fragment.streamName);
        // Differs from SubscribeLiveTopicListener only in the SUBSCRIBE extra, "Unsubscribe"
        // instead of "Subscribe", and in being a dialog listener rather than a view listener.
        intent.putExtra("SUBSCRIBE", "Unsubscribe");
        intent.putExtra("TOPIC", fragment.notificationsKey);
        fragment.startActivity(intent);
    }
}
