/*
 * Success handler that ignores the result. If the activity has allLicencesUsed set, it opens
 * LicenceCheck for a result; otherwise it reloads the device list.
 */
package app.callbacks;

import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;

import com.melsaro.imasjidlive.LicenceCheck;
import com.melsaro.imasjidlive.ReviewLicenceUsage;

public final class LicenceCheckListener implements OnSuccessListener {
    public final ReviewLicenceUsage activity;

    public LicenceCheckListener(ReviewLicenceUsage activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {
        if (this.activity.allLicencesUsed) {
            // Request code 5656 identifies this launch in the activity's onActivityResult.
            this.activity.startActivityForResult(new Intent(this.activity, LicenceCheck.class), 5656);
        } else {
            this.activity.loadDevices();
        }
    }
}
