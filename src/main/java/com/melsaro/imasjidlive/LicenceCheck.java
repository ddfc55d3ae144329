/*
 * Checks whether the signed-in account may use autoplay. It ensures the user is signed in through
 * Firebase Authentication, reads the user's document in the "LicencedUsers" Firestore collection,
 * and, when autoplay is enabled and allowance remains, moves on to the activated-devices document
 * handled by LicenceCheckCallback. The result returns to the caller through setResult with code
 * 5656 and a LICENCESTATUS extra. finishWithResult writes it for unlicensed, error and cancelled
 * outcomes, and onDeviceWriteComplete writes it once the device is registered. The public fields
 * carry state between these asynchronous steps, and the static helpers take the activity so
 * callback classes can drive them.
 */
package com.melsaro.imasjidlive;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import app.callbacks.LicenceCheckCallback;
import app.callbacks.LicenceUpdateCallback;
import app.callbacks.LicenceWriteCallback;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import androidx.appcompat.app.AppCompatActivity;

import g3.d_2;

import ha.f_2;
import ha.j_2;
import ha.q_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Activity that prompts the user to log in to Firebase Authentication, and checks
 * if their account is licenced by querying Firestore
 */

public class LicenceCheck extends AppCompatActivity {
    public int attemptCount;
    public static final int DEFAULT_FLAG = 0;
    /**
     * One Firestore instance is shared by the licence read, the device lookup, the device write
     * and the device removal.
     */
    public final FirebaseFirestore firestore = FirebaseFirestore.b();
    public SharedPreferences settings;
    public String userId, deviceId, licenceMessage;
    /**
     * Starts at 0.0 and is always sent back as LICENCEALLOWANCE, even when the check fails before
     * any document is read.
     */
    public Double licenceAllowance = 0.0;
    /**
     * errorFlag selects "ErrorChecking" over "Unlicenced" in finishWithResult and stops it from
     * recording the check time.
     */
    public Boolean errorFlag = false, autoplayLicenceActive, firstActivation;

    public final void checkLicence() {
        j9.n_2 currentUser = FirebaseAuth.getInstance().f;
        if (currentUser != null) {
            // User has been logged in successfully
            userId = currentUser.F0();

            // Check if UserID exists in Licenced Users list
            com.google.firebase.firestore.a_2 licenceDocRef = firestore.a("LicencedUsers").a(userId);

            licenceDocRef.b().addOnCompleteListener(new OnCompleteListener<f_2>() {
                @Override
                public void onComplete(Task<f_2> task) {
                    if (task.isSuccessful()) {
                        f_2 licenceDoc = task.getResult();
                        // A missing document means one licence with autoplay enabled, so users
                        // without a document still go on to the device check.
                        if (licenceDoc == null || !licenceDoc.b()) {
                            // No licence document, use the default allowance
                            licenceAllowance = 1.0;
                            autoplayLicenceActive = true;
                            // Check if device is already activated
                            recheckDeviceActivation(LicenceCheck.this);
                        } else {
                            licenceAllowance = licenceDoc.d();
                            autoplayLicenceActive = licenceDoc.g("AutoplayLicenceActive", Boolean.class);

                            // Missing fields fall back the same way as a missing document:
                            // allowance 1.0 and autoplay active.
                            if (licenceAllowance == null)
                                licenceAllowance = 1.0;
                            if (autoplayLicenceActive == null)
                                autoplayLicenceActive = true;

                            if (autoplayLicenceActive) {
                                // Account is licenced for autoplay on subscription channels
                                if (licenceAllowance > 0.0) {
                                    // Account licenced for autoplay on subscription channels
                                    recheckDeviceActivation(LicenceCheck.this);
                                    // The return leaves the result to the device-check chain,
                                    // which finishes the activity itself.
                                    return;
                                } else {
                                    // User has zero licences available, save the result
                                    licenceMessage = getString(R.string.autoplay_zero_licences);
                                    finishWithResult();
                                }
                            } else {
                                // Account not licenced for autoplay on subscription channels, save the result
                                licenceMessage = getString(R.string.autoplay_account_unlicenced);
                                finishWithResult();
                            }
                        }
                    } else {
                        // Error checking licence, save the result
                        licenceMessage = getString(R.string.autoplay_error_getting_licence);
                        errorFlag = true;
                        finishWithResult();
                    }
                }
            });
        } else {
            licenceMessage = getString(R.string.auth_failed);
            errorFlag = true;
            finishWithResult();
        }
    }

    public static void recheckDeviceActivation(LicenceCheck licenceCheck) {
        // Check if device is already activated
        licenceCheck.firstActivation = true;
        com.google.firebase.firestore.a_2 activatedDeviceRef = licenceCheck.firestore.a(licenceCheck.getString(R.string.activated_devices_firestore_doc)).a(licenceCheck.userId);
        activatedDeviceRef.b().addOnCompleteListener(new LicenceCheckCallback(licenceCheck));
    }

    public static void registerDevice(LicenceCheck licenceCheck) {
        com.google.firebase.firestore.a_2 activatedDeviceRef = licenceCheck.firestore.a(licenceCheck.getString(R.string.activated_devices_firestore_doc)).a(licenceCheck.userId);
        // Set device details
        String deviceManufacturer = android.os.Build.MANUFACTURER;
        String deviceModel = android.os.Build.MODEL;
        String androidVersion = android.os.Build.VERSION.RELEASE;
        Map<String, Object> data = new HashMap<>();
        // LastActivated is written on every registration, and FirstActivated only on a first
        // activation.
        data.put("LastActivated", j_2.a);
        if (licenceCheck.firstActivation) {
            data.put("FirstActivated", j_2.a);
        }
        data.put("DeviceManufacturer", deviceManufacturer);
        data.put("DeviceModel", deviceModel);
        data.put("AndroidVersion", androidVersion);
        // Writes the map under the entry for deviceId. Success and failure both go to
        // LicenceWriteCallback, which receives this activity.
        activatedDeviceRef.a().a(licenceCheck.deviceId).c(data, q_2.d)
                .addOnSuccessListener(new LicenceWriteCallback(licenceCheck)) // Activated
                .addOnFailureListener(new LicenceWriteCallback(licenceCheck)); // Failed to add the Device ID
    }

    public final void finishWithResult() {
        // Store the result, and close the activity
        j9.n_2 currentUser = FirebaseAuth.getInstance().f;
        long timeLicenceLastChecked = (new Date()).getTime();

        SharedPreferences.Editor editor = settings.edit();
        // Only a completed check clears AutoplayActivated and stamps the time; after an error the
        // earlier activation state and timestamp stay as they were.
        if (!errorFlag) {
            editor.putBoolean("AutoplayActivated", false);
            editor.putLong("TimeLicenceLastChecked", timeLicenceLastChecked);
        }
        // The login status is recorded on every outcome, including errors.
        editor.putString("LoggedInStatus", currentUser != null ? "LoggedIn" : "LoggedOut");
        editor.apply();

        Intent returnIntent = new Intent();
        String licenceStatus;
        if (errorFlag)
            licenceStatus = "ErrorChecking";
        else
            licenceStatus = "Unlicenced";
        returnIntent.putExtra("LICENCESTATUS", licenceStatus);
        returnIntent.putExtra("LICENCEMESSAGE", licenceMessage);
        returnIntent.putExtra("LICENCEALLOWANCE", licenceAllowance);
        // Code 5656 is shared with onDeviceWriteComplete, so the caller tells the outcomes apart
        // by LICENCESTATUS.
        setResult(5656, returnIntent);
        finish();
    }

    public static void onDeviceWriteComplete(LicenceCheck licenceCheck) {
        // Store the result, and close the activity
        long timeLicenceLastChecked = (new Date()).getTime();

        SharedPreferences.Editor editor = licenceCheck.settings.edit();
        // The only place in this activity that sets AutoplayActivated to true; it is paired with
        // the "Licenced" status.
        editor.putBoolean("AutoplayActivated", true);
        editor.putLong("TimeLicenceLastChecked", timeLicenceLastChecked);
        editor.putString("LoggedInStatus", "LoggedIn");
        editor.apply();

        Intent returnIntent = new Intent();
        returnIntent.putExtra("LICENCESTATUS", "Licenced");
        licenceCheck.setResult(5656, returnIntent);
        licenceCheck.finish();
    }

    /**
     * Success and failure of the removal both go to LicenceUpdateCallback.
     */
    public static void removeDevice(LicenceCheck licenceCheck) {
        // Remove device from list of activated devices
        licenceCheck.firestore.a(licenceCheck.getString(R.string.activated_devices_firestore_doc)).a(licenceCheck.userId)
                .d(new j_2.b_2(Arrays.asList(new Object[]{licenceCheck.deviceId})))
                .addOnSuccessListener(new LicenceUpdateCallback(licenceCheck)) // Removed
                .addOnFailureListener(new LicenceUpdateCallback(licenceCheck)); // Failed to remove the Device ID
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.nothing);
        setContentView(R.layout.activity_licence_check);
        settings = getSharedPreferences("Settings", 0);
        // An empty string when no DeviceID has been stored; registerDevice and removeDevice use it
        // as is.
        deviceId = settings.getString("DeviceID", "");

        // Check if user is already logged in
        if (FirebaseAuth.getInstance().f != null) {
            // Check if UserID exists in Activated Device List and add if not
            checkLicence();
        } else {

            // Turning off new emails means only existing accounts can sign in.
            d_2.b_2.c_2 emailBuilder = new d_2.b_2.c_2();
            // Do not allow new accounts to be created
            emailBuilder.a.putBoolean("extra_allow_new_emails", false);
            // Email is the only sign-in provider offered.
            List providers = Collections.singletonList(emailBuilder.a());

            d_2.a_2 signInBuilder;
            // Create Authentication UI
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The two branches differ only in the d and e_3 values set on the builder.
                d_2 authUI = d_2.a();
                signInBuilder = authUI.new c_2();
                signInBuilder.b(providers);
                signInBuilder.d = false;
                signInBuilder.e_3 = false;
            } else {
                d_2 authUI = d_2.a();
                signInBuilder = authUI.new c_2();
                signInBuilder.b(providers);
                signInBuilder.d = true;
                signInBuilder.e_3 = true;
            }

            // Request code 123 is the one onActivityResult checks.
            startActivityForResult(signInBuilder.a(), 123);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            // A null response means the prompt was closed, which picks the auth_cancelled message
            // over auth_failed.
            g3.h_2 response = g3.h_2.b(data); // Can be null if user closes login prompt
            if (resultCode == RESULT_OK) {
                checkLicence();
            } else {
                // Sign in failed
                licenceMessage = getString(response == null ? R.string.auth_cancelled : R.string.auth_failed);
                errorFlag = true;
                finishWithResult();
            }
        }
    }

    /**
     * Back is ignored, so the activity stays open until the licence flow sets a result and
     * finishes.
     */
    @Override
    public final void onBackPressed() {
        // Disable back button
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pairs the fade-out with the fade-in set in onCreate.
        overridePendingTransition(R.anim.nothing, R.anim.fadeout);
    }
}
