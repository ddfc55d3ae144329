/*
 * Dialog button handler that calls closeAndReturn on the activity whatever button was pressed,
 * saving nothing beforehand.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.melsaro.imasjidlive.FirebaseActions;

public final class RefreshAfterClickListener implements DialogInterface.OnClickListener {
    public final FirebaseActions activity;

    public RefreshAfterClickListener(FirebaseActions activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.closeAndReturn();
    }
}
