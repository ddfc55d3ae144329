package app.player.listeners;

import android.content.DialogInterface;

/**
 * Dialog button handler that only closes its dialog and changes no other state.
 */
public final class DismissOnlyListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
