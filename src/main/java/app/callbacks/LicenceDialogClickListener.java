/*
 * Dialog button listener that sets MainActivity's manualLicenceCheck flag and starts LicenceCheck
 * for a result under request code 5656. The flag is set before the launch, so it already holds
 * when that result returns.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;

import com.melsaro.imasjidlive.LicenceCheck;
import com.melsaro.imasjidlive.MainActivity;

public final class LicenceDialogClickListener implements DialogInterface.OnClickListener {
    public LicenceDialogClickListener (MainActivity activity) { this.activity = activity; }
	public final MainActivity activity;
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        this.activity.manualLicenceCheck = true;
        this.activity.startActivityForResult(new Intent(this.activity, LicenceCheck.class), 5656);
    }
}
