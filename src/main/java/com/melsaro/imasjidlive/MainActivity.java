/*
 * Hosts the app's bottom-navigation screens and acts as the launch point for playback and licence
 * checks, with all shared state kept in the "Settings" preferences. onCreate wires navigation,
 * then routes a fresh launch by its "FRAGMENT" extra to the player (copying notification extras
 * into preferences first) or to favourites, and afterwards decides between a daily licence recheck
 * through LicenceCheck and a one-time first-run login prompt. The recheck result comes back in
 * onActivityResult under request code 5656 and is reported as a message or opens
 * ReviewLicenceUsage. Event bus events received between onStart and onStop start or stop
 * PlayerService or change the music volume.
 */
package com.melsaro.imasjidlive;

import androidx.core.content.ContextCompat;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import app.callbacks.DismissDialogClickListener;
import app.callbacks.LicenceDialogClickListener;
import app.callbacks.LogEvent;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import androidx.browser.customtabs.CustomTabsIntent;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends AppCompatActivity {
    /**
     * Opened in onCreate from the "Settings" file in private mode (0); every other method reads or
     * edits it, so none of them may run before onCreate.
     */
    public SharedPreferences preferences;
    //keep track if licence initiated by user
    public boolean manualLicenceCheck = false;

    /**
     * Opens the purchase URL in a Custom Tab with app colours and fade animations; any exception
     * while building or launching the tab falls back to WebSiteActivity with the same URL and the
     * app name as its description.
     */
    public void Purchase(MenuItem item){
        //web purchase page
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            // OR-ing with 0xff000000 forces full opacity, e.g. 0x00336699 becomes 0xff336699, so
            // the tab toolbar is never translucent.
            Integer toolbarColor = ContextCompat.getColor(this, R.color.colorPrimary) | 0xff000000;
            CustomTabColorSchemeParams colorSchemeParams = new CustomTabColorSchemeParams.Builder().setToolbarColor(toolbarColor).build();
            // The same colours are set for dark and light schemes, so the toolbar looks the same
            // whichever scheme the device uses.
            builder.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK, colorSchemeParams);
            builder.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_LIGHT, colorSchemeParams);
            // Set the custom animations.
            builder.setStartAnimations(this, R.anim.fadein, R.anim.nothing);
            // Pass the "exit animation" Bundle using the Intent in CustomTabsIntent.
            Bundle exitAnimBundle = ActivityOptions.makeCustomAnimation(this, R.anim.nothing, R.anim.fadeout).toBundle();
            CustomTabsIntent customTabsIntent = builder.build();
            // The exit animation is passed as a raw extra, so the fade-out plays when the user
            // leaves the tab.
            customTabsIntent.intent.putExtra("android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE", exitAnimBundle);
            // run the intent in the tab
            customTabsIntent.launchUrl(this, Uri.parse(getString(R.string.ReceiverPurchaseURL)));
        } catch (Exception e) {
            e.printStackTrace();
            Intent myIntent = new Intent(MainActivity.this, WebSiteActivity.class);
            myIntent.putExtra("STREAMDDESC", getString(R.string.app_name));
            myIntent.putExtra("URL", getString(R.string.ReceiverPurchaseURL));
            MainActivity.this.startActivity(myIntent);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fadein, R.anim.nothing);

        setContentView(R.layout.activity_main);

        preferences = getSharedPreferences("Settings", 0);
        boolean favourites_enabled = preferences.getBoolean("favourites_enabled", false);

        //if favourites are enabled, default is channels unless favourites is explicitly chosen
        BottomNavigationView navView = findViewById(R.id.nav_view);
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        if (navController == null) {
            throw new IllegalStateException("Activity " + this + " does not have a NavController set on " + R.id.nav_host_fragment);
        } else {
        // The back stack is empty before the graph is inflated. Only seed the bottom navigation
        // selection when a current destination exists.
        // reflect the current destination in the bottom navigation
        // Registered after seeding so later destination changes keep the bottom navigation in
        // sync.
        NavigationUI.setupWithNavController(navView, navController);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        Intent intent = getIntent();

        //if an intent exists view player
        if (savedInstanceState == null) {
            String fragID = intent.getStringExtra("FRAGMENT"); // where to navigate
            // && binds tighter than ||, so this matches either "Player" or
            // "PlayerFromFCMAutoplay", and a null extra matches neither.
            if (fragID != null && fragID.equals("Player") || fragID != null && fragID.equals("PlayerFromFCMAutoplay")) {
                //this activity received an intent
                //navigate to player fragment
                navController.navigate(R.id.navigation_player, null);
            } else if (fragID != null && fragID.equals("PlayerFromFCMNotification")) {
                // The notification extras are stored as the "_to_play" entries before navigating,
                // so the player screen finds them in preferences; an absent extra is written as
                // null, which removes that key rather than keeping an older value.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("streamurl_to_play", intent.getStringExtra("STREAMURL"));
                editor.putString("streamname_to_play", intent.getStringExtra("STREAMDDESC"));
                editor.putString("mountname_to_play", intent.getStringExtra("MOUNTNAME"));
                editor.putString("location_to_play", intent.getStringExtra("LOCATION"));
                editor.putString("website_to_play", intent.getStringExtra("WEBURL"));
                editor.putString("recordingsurl_to_play", intent.getStringExtra("RECURL"));
                editor.putString("recordings_platform_to_play", intent.getStringExtra("RECPLATFORM"));
                editor.putString("donateurl_to_play", intent.getStringExtra("DONATEURL"));
                editor.putString("donate_message_to_play", intent.getStringExtra("DONATEMESSAGE"));
                editor.putString("salaah_times_url_to_play", intent.getStringExtra("SALAAHTIMEURL"));
                editor.putString("logo_url_to_play", intent.getStringExtra("LOGOURL"));
                editor.putString("map_url_to_play", intent.getStringExtra("MAPURL"));
                editor.putString("disable_subscription_to_play", intent.getStringExtra("DISABLESUBSCRIPTION"));
                editor.putString("ethos_to_play", intent.getStringExtra("ETHOS"));
                editor.apply();

                //launch activity
                navController.navigate(R.id.navigation_player, null);

            } else if (favourites_enabled) {
                //switch to favourites by default only if we have been explicitly set this way
                //set the 'switch to favourites' flag
                SharedPreferences.Editor editor = preferences.edit();
                // The flag is saved before navigating, so it is already in preferences when the
                // favourites screen opens.
                editor.putBoolean("auto_open_favourites", true);
                editor.apply();
                // Popping channels inclusively before navigating makes favourites replace channels
                // on the back stack instead of sitting on top of it.
                navController.popBackStack(R.id.navigation_channels, true);
                navController.navigate(R.id.navigation_favourites, null);

            }
        }

        // (re)initialise licence if different version
        String versionInUse = preferences.getString("version_in_use", "3.0.1");
        // Any stored version other than the current one resets the last check time to 0; apply()
        // updates the in-memory values at once, so the read below already sees 0 and a logged-in
        // user is rechecked on this same start.
        if (!Objects.equals(versionInUse, "3.0.1")){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("TimeLicenceLastChecked", 0);
            editor.apply();
        }

        //Get initial settings
        Date c = new Date();
        long mCurrentTime = c.getTime();
        long TimeLicenceLastChecked = preferences.getLong("TimeLicenceLastChecked", 0);
        String LoggedInStatus = preferences.getString("LoggedInStatus", "LoggedOut");
        long FirstRunTimeStamp = preferences.getLong("FirstRunTimeStamp", 0);

        // 86400000 ms is 24 hours: a check at time T is repeated on the first start at or after T
        // + 86400000, and only while logged in. Because of the else-if, the first-run branch below
        // is skipped whenever this condition holds.
        if ((TimeLicenceLastChecked + 86400000) <= mCurrentTime && Objects.equals(LoggedInStatus, "LoggedIn")) {
            //Add a recheck if autoplay interval elapsed and if there's any autoplay queued
            //If no autoplays, no need to contact server
            boolean exists = false;
            Map<String, ?> allEntries = preferences.getAll();
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                // An autoplay entry is any key containing the short product name followed by
                // "_autoplay_"; without one the server is not contacted at all.
                if (entry.getKey().contains(getString(R.string.short_product_name) + "_autoplay_")) {
                    exists = true;
                }
            }
            if (exists) {
                //start licencing activity Check if we can autoplay stream
                Intent loginIntent = new Intent(MainActivity.this, LicenceCheck.class);
                // 5656 is the request code that onActivityResult matches to recognise this check's
                // result.
                startActivityForResult(loginIntent, 5656);
            }
        } else if (FirstRunTimeStamp == 0) {
            //ask to log in into the URL
            String model = Build.MODEL;
            // The model is lowercased before the lookup, so entries in ReceiversModels only match
            // if they are written in lowercase.
            if (Arrays.asList(getResources().getStringArray(R.array.ReceiversModels)).contains(model.toLowerCase())) {
                if (Objects.equals(LoggedInStatus, "LoggedOut")) {
                    //if logged out of URL service Ask to activate with their web licence
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.log_in_title_receiver));
                    builder.setMessage(getString(R.string.log_in_message_receiver));
                    builder.setCancelable(false);
                    builder.setPositiveButton("Yes", new LicenceDialogClickListener(MainActivity.this));

                    builder.setNegativeButton("No", new DismissDialogClickListener());
                    builder.show();
                }
            }

            // The first-run time is stored whether or not the dialog was shown or answered, so
            // this branch runs at most once per install.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("FirstRunTimeStamp", mCurrentTime);
            editor.apply();
        }

        //commit the latest version
        SharedPreferences.Editor editor = preferences.edit();
        // Written on every create, so a version mismatch resets the licence timer only on the
        // first start after the stored value changes.
        editor.putString("version_in_use", "3.0.1");
        editor.apply();
    }
    }

    /**
     * Delivered on the main thread, and only while the activity is registered between onStart and
     * onStop; names not in the switch are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceStartStopEvent(LogEvent event) {
        // monitor the remote control menu for a stop event
        String type = event.name;
        switch (type){
            case "StartServicePlay":
                startPlayback(true);
                break;
            case "StartServicePaused":
                startPlayback(false);
                break;
            case "StopService":
                // Stops the service directly; playback state in preferences is left for
                // PlayerService's own teardown.
                stopService(new Intent(this, PlayerService.class));
                break;
            case "VolumeUp":
                // A null AudioManager leaves the volume unchanged; FLAG_SHOW_UI shows the system
                // volume bar.
                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (audio != null) {
                    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                }
                break;
            case "VolumeDown":
                AudioManager audio2 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (audio2 != null) {
                    audio2.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                }
                break;
        }
    }

    /**
     * Replays the stream last saved in preferences; with nothing saved, an empty URL and "No
     * Channel Selected" are sent to the service.
     */
    public final void startPlayback(Boolean playWhenReady) {
        //start playing from the main activity using the player service

        String channelname = preferences.getString("streamname_to_play", "No Channel Selected");
        String streamurl = preferences.getString("streamurl_to_play", "");

        Intent audioIntent = new Intent(this, PlayerService.class);
        audioIntent.putExtra("STREAMURL", streamurl);
        audioIntent.putExtra("STREAMDDESC", channelname);
        // The flag travels as the string "True" or "False", not as a boolean extra.
        audioIntent.putExtra("PLAYWHENREADY", playWhenReady ? "True" : "False");

        // Starting as a foreground service lets playback begin even when the app is not in the
        // foreground on newer Android versions.
        ContextCompat.startForegroundService(this, audioIntent);
    }

    @Override
    public final void onActivityResult(int requestCode, int requestStatusCode, Intent data) {
        super.onActivityResult(requestCode, requestStatusCode, data);
        // Results without data are ignored, so a cancelled or empty LicenceCheck shows nothing.
        if (requestCode == 5656 && data != null) {
            String autoplayLicenceStatus = data.getStringExtra("LICENCESTATUS");
            String autoplayLicenceMessage = data.getStringExtra("LICENCEMESSAGE");
            // An absent allowance reads as 0.
            Double autoplayLicenceAllowance = data.getDoubleExtra("LICENCEALLOWANCE",0);

            // Automatic checks stay quiet on success (log only); a missing status is reported the
            // same way as a failed one.
            if (!manualLicenceCheck){
                //(re)checking of licence was not initiated by the user: only report failures
                if (autoplayLicenceStatus != null){
                    if (autoplayLicenceStatus.equals("Licenced")) {
                        Log.i("MainActivity","Autoplay Licence Exists");
                    } else {
                        // The text is the recheck error plus either the server message or the
                        // generic activation error, e.g. "<recheck error> <server message>" when a
                        // message was returned.
                        String type = autoplayLicenceMessage != null? getString(R.string.autoplay_recheck_error) + " " +  autoplayLicenceMessage : getString(R.string.autoplay_recheck_error) + " " + getString(R.string.autoplay_activate_error);
                        pb.a_2.b(this, type, Toast.LENGTH_LONG).show();
                    }
                } else {
                    String type = autoplayLicenceMessage != null? getString(R.string.autoplay_recheck_error) + " " +  autoplayLicenceMessage : getString(R.string.autoplay_recheck_error) + " " + getString(R.string.autoplay_activate_error);
                    pb.a_2.b(this, type, Toast.LENGTH_LONG).show();
                }
            }
            else {
                //(re)check licence initiated by user in Autoplay list (aka review)
                if (autoplayLicenceStatus != null && autoplayLicenceStatus.equals("Licenced")) {
                    String type = "Status: " + autoplayLicenceStatus;
                    pb.a_2.d(this, type).show();
                } else { //some other message
                    if (autoplayLicenceMessage != null) {
                        String type = getString(R.string.autoplay_activation_failure) + " " + autoplayLicenceMessage;
                        pb.a_2.b(this, type, Toast.LENGTH_LONG).show();
                        // Only a message exactly equal to the licence-count-exceeded string opens
                        // the usage review, passing the allowance read above.
                        if (autoplayLicenceMessage.equals(getString(R.string.licence_count_exceeded))){
                            // launch review page
                            Intent intent = new Intent(this, ReviewLicenceUsage.class);
                            intent.putExtra("AutoplayLicenceAllowance", autoplayLicenceAllowance);
                            startActivity(intent);
                        }
                    } else {
                        String type = getString(R.string.autoplay_activate_error);
                        pb.a_2.b(this, type, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Sets the fade-out transition whenever the activity is paused.
        overridePendingTransition(R.anim.nothing, R.anim.fadeout);

        // The selected region is cleared on each pause, so it does not outlive the visit to this
        // screen.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("selectedRegion", "");
        editor.apply();
    }

    @Override
    public final void onResume() {
        super.onResume();

        //to reflect any changes
        invalidateOptionsMenu();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Paired with the unregister in onStop so the activity is registered once per visible
        // period and receives no events while stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
