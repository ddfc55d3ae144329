/*
 * Hosts the app's main preference screen: the activity loads its layout, puts a SettingsFragment
 * built from the main settings XML into the settings container, and sets up a toolbar whose up
 * arrow closes the screen.
 */
package com.melsaro.imasjidlive;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import androidx.appcompat.app.AppCompatActivity;

public class SettingsMain extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.nothing);
        setContentView(R.layout.activity_settings_main);

        FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Replace swaps out any fragment restored after the activity is recreated, so only one
        // settings fragment is shown.
        fragmentTransaction.replace(R.id.settings, new SettingsFragment(), null);
        fragmentTransaction.commit();

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle("Settings");
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The fade-out matches the fade-in set in onCreate.
        overridePendingTransition(R.anim.nothing, R.anim.fadeout);
    }

    public static class SettingsFragment extends androidx.preference.PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // A non-null rootKey opens the nested preference screen with that key; null shows the
            // whole XML hierarchy.
            setPreferencesFromResource(R.xml.main_settings_preferences, rootKey);

        }

    }

}
