/*
 * Listener for a licence write task: success and failure both call
 * LicenceCheck.onDeviceWriteComplete, failure only after logging a warning, so the check continues
 * whatever the write's outcome.
 */
package app.callbacks;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import com.melsaro.imasjidlive.LicenceCheck;

public final class LicenceWriteCallback implements OnFailureListener, OnSuccessListener {
	public LicenceWriteCallback (LicenceCheck check) { this.check = check; }
	public final LicenceCheck check;
	@Override
	public void onSuccess(Object ExpectedTypeForWrite) { LicenceCheck.onDeviceWriteComplete(this.check); }
	@Override public void onFailure(Exception e) {
		Log.w("FirebaseLicenceCheck", "Error writing document", e);
		LicenceCheck.onDeviceWriteComplete(this.check);
	}
}
