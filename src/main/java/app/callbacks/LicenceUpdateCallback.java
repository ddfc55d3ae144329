/*
 * Listener for a licence update task: success and failure both call LicenceCheck.registerDevice,
 * failure only after logging a warning, so the check goes on whatever the update's outcome.
 */
package app.callbacks;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import com.melsaro.imasjidlive.LicenceCheck;

public final class LicenceUpdateCallback implements OnFailureListener, OnSuccessListener {
	public LicenceUpdateCallback (LicenceCheck check) { this.check = check; }
	public final LicenceCheck check;
	@Override
	public void onSuccess(Object ExpectedTypeForUpdate) { LicenceCheck.registerDevice(this.check) ; }
	@Override public void onFailure(Exception e) {
		Log.w("FirebaseLicenceCheck", "Error updating document", e);
		LicenceCheck.registerDevice(this.check);
	}
}
