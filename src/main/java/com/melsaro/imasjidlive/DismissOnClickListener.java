/*
 * Implements a dialog button handler that closes the dialog on any button click, ignoring the
 * button id.
 */
package com.melsaro.imasjidlive;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
