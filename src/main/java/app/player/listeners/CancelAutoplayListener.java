/*
 * Cancel button of the autoplay info dialog: it closes the dialog and subscribes to nothing.
 */
package app.player.listeners;

import android.content.DialogInterface;

public final class CancelAutoplayListener implements DialogInterface.OnClickListener {
    public CancelAutoplayListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
