/*
 * Closes the dialog whose button was clicked and does nothing else.
 */
package com.melsaro.imasjidlive.ui.player;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
