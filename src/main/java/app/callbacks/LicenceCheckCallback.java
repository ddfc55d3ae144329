/*
 * Drives LicenceCheck from a fetched licence document. The device list in the document decides
 * between removeDevice, registerDevice and finishing with a licence message. A missing document is
 * created with this device as its first entry. New instances of this class listen to that write,
 * and its success and its failure both lead on to registerDevice.
 */
package app.callbacks;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.melsaro.imasjidlive.LicenceCheck;
import com.melsaro.imasjidlive.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LicenceCheckCallback implements OnCompleteListener, OnFailureListener, OnSuccessListener {
	public LicenceCheckCallback (LicenceCheck check) { this.check = check; }
	public final LicenceCheck check;
	@SuppressWarnings("unchecked")
	@Override public void onComplete(Task task) {
		if (task.isSuccessful()) {
			ha.f_2 doc = ((ha.f_2)(task.getResult()));
			if (doc != null && doc.b()) {
				ArrayList<String> devices_doc = (ArrayList<String>) doc.c() ;
				// attemptCount is the list length. With an allowance of 3, a list of 2 ids that
				// lacks this device goes to removeDevice, while a list of 3 such ids ends with
				// licence_count_exceeded.
				if (devices_doc != null) { this.check.attemptCount = devices_doc.size(); }
				if (devices_doc == null || devices_doc.isEmpty()) {
					LicenceCheck.removeDevice(this.check);
					return;
				}
				// Checked before the allowance, so a listed device registers even when the list is
				// at or over the limit.
				if (devices_doc.contains(this.check.deviceId)) {
					this.check.firstActivation = false;
					LicenceCheck.registerDevice(this.check);
					return;
				}
				if (this.check.attemptCount < this.check.licenceAllowance) {
					LicenceCheck.removeDevice(this.check);
					return;
				}
				if (this.check.attemptCount >= this.check.licenceAllowance) {
					this.check.licenceMessage = this.check.getString(R.string.licence_count_exceeded);
					this.check.finishWithResult() ;
					return;
				}
			}
			else {
				// No document yet: create it with this device as the first one
				Map<String, Object> user_entry = new HashMap<>();
				List<String> device_entry = Collections.singletonList(this.check.deviceId);
				user_entry.put("DevicesConsumingLicences", device_entry);
				j9.n_2 user = FirebaseAuth.getInstance().f ;
				// The email is added only when a user is signed in; otherwise the entry holds just
				// the device list.
				if (user != null) { user_entry.put("UserEmailAddress", user.z0()); }
				this.check.firestore.a(this.check.getString(R.string.activated_devices_firestore_doc))
					   .a(this.check.userId)
					   .c(user_entry, ha.q_2.c)
					   .addOnSuccessListener(new LicenceCheckCallback(this.check))
					   .addOnFailureListener(new LicenceCheckCallback(this.check));
				return;
			}
		}
		// Only a failed task gets here, since every branch above returns.
		this.check.licenceMessage = this.check.getString(R.string.autoplay_error_getting_licence);
		this.check.errorFlag = true;
		this.check.finishWithResult() ;
	}
	@Override public void onSuccess(Object ExpectedTypeForWrite) {
		LicenceCheck.registerDevice(this.check);
	}
	@Override public void onFailure(Exception e) {
		Log.w("FirebaseLicenceCheck", "Error writing document", e);
		LicenceCheck.registerDevice(this.check);
	}
}
