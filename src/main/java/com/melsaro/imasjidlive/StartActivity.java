/*
 * Runs at launch to make sure a device identifier is stored in the "Settings" preferences, clears
 * the selected region, then hands off to MainActivity and finishes. The ID is created once and
 * kept across launches, while selectedRegion is reset on every launch.
 */
package com.melsaro.imasjidlive;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import java.util.UUID;

public class StartActivity extends AppCompatActivity {

    // launch activity that initialises the settings and then opens MainActivity
    public SharedPreferences settingsPrefs;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.nothing);
        setContentView(R.layout.activity_start);

        settingsPrefs = getSharedPreferences(
                "Settings", 0);

        // initialise DeviceId if it's empty
        String deviceId = settingsPrefs.getString("DeviceID", "");
        // Runs only when no ID is stored; an existing ID is never replaced.
        if(deviceId == null || deviceId.isEmpty()) {

            long randomUuidLong;
            // Redraws until the top 64 UUID bits are non-negative, so the base-16 string has no
            // minus sign; e.g. 255 gives "ff".
            do {
                randomUuidLong = UUID.randomUUID().getMostSignificantBits() ;
            } while( randomUuidLong < 0L );
            long deviceIdLong = Long.valueOf ( randomUuidLong );
            String deviceIdString = Long.toString(deviceIdLong, 16 );
            String androidIdString;
            // From Android O the secure ANDROID_ID is preferred; a null or empty one falls back to
            // the random hex.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                androidIdString = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                androidIdString = deviceIdString;
            }
            if( androidIdString == null || androidIdString.isEmpty()){
                androidIdString = deviceIdString;
            }
            SharedPreferences.Editor editor = settingsPrefs.edit();
            editor.putString("DeviceID", androidIdString);
            // The type is inferred by comparing the strings; SettingsSubscribe reads it to choose
            // the ID reset text.
            if(androidIdString.equals(deviceIdString)){
                editor.putString("DeviceID_Type", "UUID");
            } else {
                editor.putString("DeviceID_Type", "SecureAndroidID");
            }
            editor.apply();
        }

        SharedPreferences.Editor editor = settingsPrefs.edit();
        // Cleared on every launch, not just the first.
        editor.putString("selectedRegion", "");
        editor.apply();

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishes so Back from MainActivity does not return to this screen.
        finish();


    }

    @Override
    public final void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.nothing, R.anim.fadeout);
    }

}
