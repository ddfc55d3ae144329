package app.callbacks;

import android.content.DialogInterface;
import android.util.Log;

import com.google.firebase.firestore.FieldValue;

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
        // Failures go to a separate listener, so the licence check only runs after success.
        reviewLicenceUsage.firestore.collection(reviewLicenceUsage.getString(R.string.activated_devices_firestore_doc)).document(reviewLicenceUsage.userUid).update("DevicesConsumingLicences", FieldValue.arrayRemove(arrayOf)).addOnSuccessListener(new LicenceCheckListener(reviewLicenceUsage)).addOnFailureListener(e -> Log.w("FirebaseLicenceCheck", "Error updating document", e));
    }
}
