package com.melsaro.imasjidlive;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.w;

import f.h_2;

public class SettingsMain extends h_2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.nothing);
        setContentView(R.layout.activity_settings_main);

        // Puts SettingsFragment into the R.id.settings container.
        w fragmentManager = I();
        androidx.fragment.app.a_2 fragmentTransaction = new androidx.fragment.app.a_2(fragmentManager);

        fragmentTransaction.h(R.id.settings, new SettingsFragment(), null);
        fragmentTransaction.e();

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        O(toolbar);

        f.a_2 actionbar = M();
        if (actionbar != null) {
            actionbar.o("Settings");
            actionbar.m(true);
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
        // Pairs with the fade-in in onCreate so the screen fades out when it leaves.
        overridePendingTransition(R.anim.nothing, R.anim.fadeout);
    }

    /**
     * Inflates main_settings_preferences. rootKey selects which preference screen in that file is
     * shown.
     */
    public static class SettingsFragment extends androidx.preference.b_2 {

        @Override
        public void z0(String rootKey) {
            A0(R.xml.main_settings_preferences, rootKey);

        }

    }

}
