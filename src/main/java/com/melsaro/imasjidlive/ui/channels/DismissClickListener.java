/*
 * Dialog button listener that only dismisses the dialog it belongs to.
 */
package com.melsaro.imasjidlive.ui.channels;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
