/*
 * On a dialog click, sends this device id, wrapped in a one-element list, through the activity's
 * firestore chain, which is keyed by the activated-devices resource string and the user uid.
 * Success hands control to LicenceCheckListener, and failure is only logged.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.util.Log;

import com.melsaro.imasjidlive.R;
import com.melsaro.imasjidlive.ReviewLicenceUsage;

import java.util.Arrays;

public final class DeleteDeviceListener implements DialogInterface.OnClickListener {
    public final ReviewLicenceUsage activity;
    public final String deviceId;

    public DeleteDeviceListener(ReviewLicenceUsage activity, String deviceId) {
        this.activity = activity;
        this.deviceId = deviceId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ReviewLicenceUsage reviewLicenceUsage = this.activity;
        String str = this.deviceId;
        Object[] arrayOf = {str};
        // The button index is ignored. No local list changes here, so the device list refreshes
        // only through LicenceCheckListener after success.
        reviewLicenceUsage.firestore.a(reviewLicenceUsage.getString(R.string.activated_devices_firestore_doc)).a(reviewLicenceUsage.userUid).d(new ha.j_2.a_2(Arrays.asList(arrayOf))).addOnSuccessListener(new LicenceCheckListener(reviewLicenceUsage)).addOnFailureListener(e -> Log.w("FirebaseLicenceCheck", "Error updating document", e));
    }
}
