/*
 * Dialog button handler that starts FirebaseActions with an Unsubscribe request for the fragment's
 * autoplayKey topic, labelled with streamName.
 */
package app.player.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.melsaro.imasjidlive.FirebaseActions;
import com.melsaro.imasjidlive.ui.player.PlayerFragment;

public final class UnsubscribeTopicListener implements DialogInterface.OnClickListener {
    public final PlayerFragment fragment;

    public UnsubscribeTopicListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(fragment.getActivity(), FirebaseActions.class);
        intent.putExtra("STREAMDDESC", fragment.streamName);
        // The SUBSCRIBE extra is the only difference from the intent built by
        // SubscribeTopicListener; the stream name and autoplay topic are the same.
        intent.putExtra("SUBSCRIBE", "Unsubscribe");
        intent.putExtra("TOPIC", fragment.autoplayKey);
        fragment.startActivity(intent);
    }
}
