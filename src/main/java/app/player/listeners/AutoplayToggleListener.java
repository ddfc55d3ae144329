/*
 * Reacts to the autoplay button. When the AutoplayActivated preference is already true, it starts
 * FirebaseActions at once with a Subscribe request for the fragment's autoplay topic. Otherwise it
 * first shows an info dialog whose Continue button sends that same request through
 * SubscribeTopicListener.
 */
package app.player.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.melsaro.imasjidlive.FirebaseActions;
import com.melsaro.imasjidlive.R;
import com.melsaro.imasjidlive.ui.player.PlayerFragment;

public final class AutoplayToggleListener implements View.OnClickListener {
    public final PlayerFragment fragment;

    public AutoplayToggleListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // The preference defaults to false, so a user who never set it sees the info dialog first.
        if (fragment.settingsPrefs.getBoolean("AutoplayActivated", false)) {
            Intent intent = new Intent(fragment.getActivity(), FirebaseActions.class);
            // The same three extra keys are used by every subscribe and unsubscribe listener in
            // this package.
            intent.putExtra("STREAMDDESC", fragment.streamName);
            intent.putExtra("SUBSCRIBE", "Subscribe");
            intent.putExtra("TOPIC", fragment.autoplayKey);
            fragment.startActivity(intent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setMessage(fragment.getString(R.string.autoplay_activate_info));
            builder.setPositiveButton("Continue", new SubscribeTopicListener(fragment));
            builder.setNegativeButton("Cancel", new CancelAutoplayListener());
            builder.show();
        }
    }
}
