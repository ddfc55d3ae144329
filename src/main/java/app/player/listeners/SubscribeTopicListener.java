/*
 * Continue button of the autoplay info dialog built by AutoplayToggleListener. It starts
 * FirebaseActions with a Subscribe request for the fragment's autoplayKey topic. This is the same
 * intent that AutoplayToggleListener sends directly when AutoplayActivated is already true.
 */
package app.player.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.melsaro.imasjidlive.FirebaseActions;
import com.melsaro.imasjidlive.ui.player.PlayerFragment;

public final class SubscribeTopicListener implements android.content.DialogInterface.OnClickListener {
    public final PlayerFragment fragment;

    public SubscribeTopicListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(fragment.getActivity(), FirebaseActions.class);
        intent.putExtra("STREAMDDESC", fragment.streamName);
        intent.putExtra("SUBSCRIBE", "Subscribe");
        intent.putExtra("TOPIC", fragment.autoplayKey);
        fragment.startActivity(intent);
    }
}
