package app.callbacks;

import android.util.Log;

import com.melsaro.imasjidlive.LicenceCheck;

/**
 * Signals write completion on success and on failure alike, so the flow never stalls.
 */
public final class LicenceWriteCallback implements r7.d_2, r7.e {
	public LicenceWriteCallback (LicenceCheck check) { this.check = check; }
	public final LicenceCheck check;
	@Override
	public void d(Object ExpectedTypeForWrite) { LicenceCheck.onDeviceWriteComplete(this.check); }
	@Override public void f(Exception e) {
		Log.w("FirebaseLicenceCheck", "Error writing document", e);
		LicenceCheck.onDeviceWriteComplete(this.check);
	}
}
