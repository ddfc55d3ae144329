package app.callbacks;

import android.util.Log;

import com.melsaro.imasjidlive.LicenceCheck;

/**
 * Registers the device whether the update succeeded or failed.
 */
public final class LicenceUpdateCallback implements r7.d_2, r7.e {
	public LicenceUpdateCallback (LicenceCheck check) { this.check = check; }
	public final LicenceCheck check;
	@Override
	public void d(Object ExpectedTypeForUpdate) { LicenceCheck.registerDevice(this.check) ; }
	@Override public void f(Exception e) {
		Log.w("FirebaseLicenceCheck", "Error updating document", e);
		LicenceCheck.registerDevice(this.check);
	}
}
