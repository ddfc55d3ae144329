/*
 * Shows an information screen with a toolbar whose up arrow closes it, a version label, and a
 * handler that opens the web address from the string resources in a Custom Tab coloured with the
 * primary colour. Entering and leaving use the same fade animations, applied in onCreate, onPause
 * and the tab builder.
 */
package com.melsaro.imasjidlive;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

public class AppInfo extends AppCompatActivity {

    public void OpenWeb(View view) {

        // The OR with 0xff000000 forces the alpha byte to fully opaque, so a translucent
        // colorPrimary still gives a solid toolbar; for example 0x80123456 becomes 0xff123456.
        int cprimary = ContextCompat.getColor(this, R.color.colorPrimary) | 0xff000000;

        CustomTabsIntent.Builder builder;
        CustomTabsIntent.Builder customTabsIntentBuilder = new CustomTabsIntent.Builder();

        // same toolbar colour for both dark and light colour schemes
        CustomTabColorSchemeParams colorSchemeParams = new CustomTabColorSchemeParams.Builder()
                .setToolbarColor(cprimary)
                .build();

        builder = customTabsIntentBuilder;
        // Registering the same params for both dark and light schemes makes the toolbar colour
        // independent of the device theme.
        builder.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK, colorSchemeParams);
        builder.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_LIGHT, colorSchemeParams);
        // The tab fades in over this screen, which stays still; when the tab closes it fades out
        // while this screen stays still.
        builder.setStartAnimations(this, R.anim.fadein, R.anim.nothing);
        builder.setExitAnimations(this, R.anim.nothing, R.anim.fadeout);

        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, Uri.parse(AppInfo.this.getString(R.string.WebURL)));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with onPause so this screen fades in on entry and fades out when it is left.
        overridePendingTransition(R.anim.fadein, R.anim.nothing);
        setContentView(R.layout.activity_app_info);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.info));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        TextView version = findViewById(R.id.version);
        version.setText(getString(R.string.version) + " 3.0.1");

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; finishing returns to the previous
        // screen rather than starting a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.nothing, R.anim.fadeout);
    }

}
