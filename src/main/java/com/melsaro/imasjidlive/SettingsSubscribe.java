/*
 * Runs a settings screen that lists the user's autoplay and notification channel subscriptions,
 * shows the device ID, and reports the signed-in account's autoplay licence. Both channel lists
 * are rebuilt from keys in the "Settings" preferences and stretched to show every row. The overlay
 * and battery-optimisation buttons are shown or hidden from those lists. The licence check is an
 * asynchronous Firestore read started from onResume and after the log-in screen returns, and only
 * a positive result leads on to registerDeviceWithServer. onCreate must load settingsPrefs and the
 * views before any refresh method runs, and the preference listener is registered only between
 * onResume and onPause.
 */
package com.melsaro.imasjidlive;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;

import androidx.appcompat.app.AppCompatActivity;

import j9.n_2;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import app.callbacks.SubscribeLicenceCallback;
import app.callbacks.SubscribeWriteCallback;

import com.google.android.gms.tasks.OnCompleteListener;

import com.google.android.gms.tasks.Task;

public class SettingsSubscribe extends AppCompatActivity {

    /**
     * Inflates the subscribe preference XML and is placed into the R.id.settings container by
     * onCreate.
     */
    public static class SubscribeSettingsFragment extends androidx.preference.PreferenceFragmentCompat{
        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.subscribe_settings_preferences, rootKey);
        }
    }
    /**
     * Display strings for autoplay subscriptions, rebuilt by refreshChannelLists. When no
     * subscription is found it holds only the no_autoplay_channels text, and the visibility checks
     * test for exactly that entry.
     */
    public final ArrayList<String> autoplayChannels = new ArrayList<>();
    /**
     * Same as autoplayChannels, for notification subscriptions; the empty-state entry is the
     * no_notification_channels text.
     */
    public final ArrayList<String> notificationChannels = new ArrayList<>();
    public final FirebaseFirestore firestore = FirebaseFirestore.b();

    public TextView logOutText;
    public TextView logInText;
    public TextView reviewLicenceText;
    public TextView activationStatusText;
    public TextView deviceActivationStatusText;
    public TextView deviceIdInfoText;
    /**
     * Licence device count from the last completed licence read. It is null until a read finishes
     * and is passed as an extra to ReviewLicenceUsage.
     */
    public Double licenceAllowance;
    public String licenceStatusMessage;
    public Boolean autoplayLicenceActive;
    /**
     * Set in refreshLicenceStatus before the Firestore read starts; registerDeviceWithServer uses
     * it as the document key.
     */
    public String userId;
    public SharedPreferences settingsPrefs;
    public SharedPreferences defaultPrefs;
    public SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener;
    public ArrayList<String> doc;
    public int unusedCounter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.nothing);
        setContentView(R.layout.activity_settings_subscribe);
        FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();
        SubscribeSettingsFragment settingsFragment = new SubscribeSettingsFragment();
        // replace clears whatever fragment the container already holds, so on recreation the
        // container ends up with this one fragment.
        fragmentTransaction.replace(R.id.settings, settingsFragment, null);
        fragmentTransaction.commit();

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle("Settings");
            ab.setDisplayHomeAsUpEnabled(true);
        }

        logOutText = findViewById(R.id.log_out);
        logInText = findViewById(R.id.log_in);
        reviewLicenceText = findViewById(R.id.review_licence);
        activationStatusText = findViewById(R.id.activation_status);
        deviceActivationStatusText = findViewById(R.id.device_activation_status);
        // The account and licence controls start hidden until refreshLicenceStatus picks which to
        // show; activationStatusText stays visible to carry the status message.
        logOutText.setVisibility(View.GONE);
        logInText.setVisibility(View.GONE);
        reviewLicenceText.setVisibility(View.GONE);
        deviceActivationStatusText.setVisibility(View.GONE);

        // Mode 0 is Context.MODE_PRIVATE. This file holds DeviceID, DeviceID_Type and the
        // subscription keys, and it must be loaded before refreshChannelLists and showDeviceIdInfo
        // read it.
        settingsPrefs = getSharedPreferences(
                "Settings", 0);

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // A missing DeviceID falls back to an empty string, so the text becomes "Device ID: *".
        String deviceId = "Device ID: " + settingsPrefs.getString("DeviceID", "") + "*";
        TextView deviceIdText = findViewById(R.id.device_id);
        deviceIdText.setText(deviceId);

        deviceIdInfoText = findViewById(R.id.device_id_info);

        // Only the autoplay_popup key triggers work, because that preference is the one input to
        // the overlay button check.
        prefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                if(key.equals("autoplay_popup")){
                    updateOverlayPermissionVisibility();
                }
            }
        };

        // The lists must be filled before any visibility check, since those checks look for the
        // placeholder entries.
        refreshChannelLists();

        // request the messaging token, using the cached source when available
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> Log.d("SettingsSubscribe", "Messaging token request successful: " + task.isSuccessful()));

        // Needs deviceIdInfoText, which is looked up above.
        showDeviceIdInfo();

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2323 is the request code used by getOverlayPermission. The overlay button is
        // re-evaluated in onResume, which Android runs after this method.
        if (requestCode == 2323) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.canDrawOverlays(this);
            }
        }

        // 5656 is the request code used by logIn; a result with no data intent is ignored.
        if (requestCode == 5656 && data!= null) {

            // Starts a fresh asynchronous licence read; its result lands in the UI later, not
            // before the checks below.
            refreshLicenceStatus();

            String licenceStatus = data.getStringExtra("LICENCESTATUS");
            String licenceErrorMessage = data.getStringExtra("LICENCEMESSAGE");

            // Only the exact string "Licenced" counts as success; null or any other value goes to
            // the failure branch.
            if(licenceStatus != null && licenceStatus.equals("Licenced")){
                pb.a_2.d(this,"Status: " + licenceStatus).show();
            } else {
                if(licenceErrorMessage != null){
                    pb.a_2.b(this,getString(R.string.autoplay_activation_failure) + " " + licenceErrorMessage, Toast.LENGTH_LONG).show();
                    // Compares against the string resource text, so the log-in screen must return
                    // that exact message. licenceAllowance here is whatever an earlier completed
                    // read stored, because the read started above has not finished yet.
                    if(licenceErrorMessage.equals(getString(R.string.licence_count_exceeded))){
                        Intent intent = new Intent(SettingsSubscribe.this, ReviewLicenceUsage.class);
                        intent.putExtra("AutoplayLicenceAllowance", licenceAllowance);
                        SettingsSubscribe.this.startActivity(intent);
                    }
                } else {
                    pb.a_2.b(this,getString(R.string.autoplay_activate_error), Toast.LENGTH_LONG).show();
                }

            }

        }

    }


    public final void updateOverlayPermissionVisibility(){

        RelativeLayout lockscreenOverlayButton = findViewById(R.id.get_overlay_permission);

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean autoplayPopup =  defaultPrefs.getBoolean("autoplay_popup",  true);
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // && binds tighter than ||, so the first clause is a low-RAM device on an API level above
        // P. Any true clause hides the button; for example, a device on an API level below M
        // always hides it.
        if(activityManager != null && activityManager.isLowRamDevice() && Build.VERSION.SDK_INT > Build.VERSION_CODES.P ||
                autoplayChannels.contains(getString(R.string.no_autoplay_channels)) ||
                !autoplayPopup ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                Settings.canDrawOverlays(this)
        ){
            lockscreenOverlayButton.setVisibility(View.GONE);
        } else {
            lockscreenOverlayButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Rebuilds both lists from preference keys, binds them to their ListViews, then re-runs both
     * button visibility checks.
     */
    public final void refreshChannelLists(){
        autoplayChannels.clear();
        notificationChannels.clear();

        String mountPoint;
        String description;
        // Despite the variable name, this holds the main masjid description; a matching autoplay
        // description gets the " (My Main Masjid)" suffix.
        String mainMasjidMount = settingsPrefs.getString("main_masjid_desc", "");
        // Rows follow the iteration order of getAll's map, with no sorting. Keys containing
        // "desc_<short_product_name>_autoplay" or "desc_<short_product_name>_notification" carry
        // the display text.
        for (Map.Entry<String, ?> entry : settingsPrefs.getAll().entrySet()) {
            if(entry.getKey().contains("desc_" +
                        getString(R.string.short_product_name) + "_autoplay")) {
                description = String.valueOf(entry.getValue());
                if(description.equals(mainMasjidMount)){
                    description = description + " (My Main Masjid)";
                }
                autoplayChannels.add(description);
            } else if (entry.getKey().contains("desc_" +
                        getString(R.string.short_product_name) + "_notification")) {
                mountPoint = String.valueOf(entry.getValue());
                notificationChannels.add(mountPoint);
            }
        }
        ArrayAdapter<String> adapter;
        // The placeholder row keeps the list non-empty, uses a different row layout, and hides the
        // matching cancel button.
        if(notificationChannels.isEmpty()){
            notificationChannels.add(getString(R.string.no_notification_channels));
            findViewById(R.id.cancel_notifications).setVisibility(View.GONE);
            adapter = new ArrayAdapter<>(this,R.layout.subscribed_row_none,notificationChannels);
        } else {
            findViewById(R.id.cancel_notifications).setVisibility(View.VISIBLE);
            adapter = new ArrayAdapter<>(this,R.layout.subscribed_row,notificationChannels);
        }
        ListView listView = findViewById(R.id.notifications_list);
        listView.setAdapter(adapter);
        // Sized after setAdapter, since fitListViewHeight measures whatever adapter is attached.
        fitListViewHeight(listView);
        if(autoplayChannels.isEmpty()){
            autoplayChannels.add(getString(R.string.no_autoplay_channels));
            findViewById(R.id.cancel_autoplay).setVisibility(View.GONE);
            adapter = new ArrayAdapter<>(this,R.layout.subscribed_row_none, autoplayChannels);
        } else {
            findViewById(R.id.cancel_autoplay).setVisibility(View.VISIBLE);
            adapter = new ArrayAdapter<>(this,R.layout.subscribed_row, autoplayChannels);
        }
        listView = findViewById(R.id.autoplay_list);
        listView.setAdapter(adapter);
        fitListViewHeight(listView);

        // These checks rely on the placeholder entries added above, so they must run after the
        // lists are rebuilt.
        updateOverlayPermissionVisibility();
        updateBatteryOptimisationVisibility();
    }

    public final void refreshLicenceStatus(){

        showDeviceIdInfo();

        // A null user takes the not-logged-in branch at the end and makes no Firestore call.
        n_2 user = FirebaseAuth.getInstance().f;

        deviceActivationStatusText.setVisibility(View.GONE);

        if (user != null) {
            activationStatusText.setText(getString(R.string.getting_licence_details));
            logOutText.setVisibility(View.VISIBLE);
            userId = user.F0();
            String userEmail = user.z0();

            // Reads the account's document from LicencedUsers. All later UI changes happen in this
            // callback, after the read completes.
            firestore.a("LicencedUsers").a(userId).b().addOnCompleteListener(new OnCompleteListener<ha.f_2>() {
                @Override
                public void onComplete(Task<ha.f_2> task) {
                    if (task.isSuccessful()) {
                        ha.f_2 document = task.getResult();
                        if (document != null && document.b()) {
                            // A missing allowance defaults to 1.0 and a missing
                            // AutoplayLicenceActive field defaults to true.
                            licenceAllowance = document.d();
                            autoplayLicenceActive = document.g("AutoplayLicenceActive", Boolean.class);
                            if(licenceAllowance == null){
                                licenceAllowance = 1.0;
                            }
                            if(autoplayLicenceActive == null){
                                autoplayLicenceActive = true;
                            }
                            if(autoplayLicenceActive && licenceAllowance != 0){
                                // intValue truncates, so an allowance of 2.7 reports 2 devices; an
                                // allowance of exactly 1 picks the singular "device".
                                int l = licenceAllowance.intValue();
                                if(l == 1){
                                    licenceStatusMessage = "Account " + userEmail + " has an autoplay licence for " + l + " device.";
                                } else {
                                    licenceStatusMessage = "Account " + userEmail + " has an autoplay licence for " + l + " devices.";
                                }
                            } else {
                                // An allowance of zero or an inactive licence sets the message and
                                // returns early, so registerDeviceWithServer is not called.
                                if(autoplayLicenceActive){
                                    reviewLicenceText.setVisibility(View.GONE);
                                    logInText.setVisibility(View.VISIBLE);
                                    logInText.setText(R.string.activate_licence);
                                    licenceStatusMessage = "Account " + userEmail + " has zero autoplay licences assigned. Autoplay will not work.";
                                } else {
                                    reviewLicenceText.setVisibility(View.GONE);
                                    logInText.setVisibility(View.VISIBLE);
                                    logInText.setText(R.string.activate_licence);
                                    licenceStatusMessage = "Account " + userEmail + " is not licenced for autoplay. Autoplay will not work.";
                                }
                                activationStatusText.setText(licenceStatusMessage);
                                return;
                            }

                        } else {
                            // When no document exists for the account, it is treated as an active
                            // one-device licence.
                            licenceAllowance = 1.0;
                            autoplayLicenceActive = true;
                            licenceStatusMessage = "Account " + userEmail + " has an autoplay licence for " + 1 + " device.";
                        }

                        activationStatusText.setText(licenceStatusMessage);
                        reviewLicenceText.setVisibility(View.VISIBLE);
                        logInText.setVisibility(View.GONE);

                        // Runs only on a positive licence result, after userId has been assigned.
                        registerDeviceWithServer(SettingsSubscribe.this);


                    } else {
                        // A failed read shows the activate option and an error message without
                        // touching licenceAllowance.
                        reviewLicenceText.setVisibility(View.GONE);
                        logInText.setVisibility(View.VISIBLE);
                        logInText.setText(R.string.activate_licence);
                        licenceStatusMessage = "Error getting licence details for " + userEmail + ".";
                        activationStatusText.setText(licenceStatusMessage);
                    }
                }
            });
        } else {
            logOutText.setVisibility(View.GONE);
            reviewLicenceText.setVisibility(View.GONE);
            logInText.setVisibility(View.VISIBLE);
            logInText.setText(getString(R.string.log_in));
            licenceStatusMessage = "Not logged in (Autoplay is disabled)";
            activationStatusText.setText(licenceStatusMessage);
        }

    }

    /**
     * Looks up the activated-devices document for userId and passes the activity and this device's
     * ID to SubscribeLicenceCallback. The callback receives the activity itself, so it can reach
     * its fields.
     */
    public static void registerDeviceWithServer(final SettingsSubscribe settingsSubscribe) {

        final String deviceId = settingsSubscribe.settingsPrefs.getString("DeviceID", "");

        settingsSubscribe.firestore.a(settingsSubscribe.getString(R.string.activated_devices_firestore_doc))
                .a(settingsSubscribe.userId).b().addOnCompleteListener(new SubscribeLicenceCallback(settingsSubscribe, deviceId));

    }

    /**
     * Builds the same device-ID reset text as showDeviceIdInfo, chosen by DeviceID_Type, then
     * appends the device_id_remove text.
     */
    public static void onLicenceLimitReached(SettingsSubscribe settingsSubscribe) {

        String deviceIdType = settingsSubscribe.settingsPrefs.getString("DeviceID_Type", "");

        String idInfo;
        if(Objects.equals(deviceIdType, "SecureAndroidID")) {
            idInfo = settingsSubscribe.getString(R.string.device_id_reset_info_oreo);
        } else {
            idInfo = settingsSubscribe.getString(R.string.device_id_reset_info);
        }
        idInfo = idInfo + " " + settingsSubscribe.getString(R.string.device_id_remove);

        settingsSubscribe.deviceIdInfoText.setText(idInfo);
    }

    /**
     * Sets the ListView's height to the sum of its measured rows plus dividers, so every row shows
     * without internal scrolling. It does nothing when no adapter is attached.
     */
    public static void fitListViewHeight(ListView myListView) {

        Adapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            return;
        }
        //set listAdapter in loop for getting final size
        int totalHeight = 0;
        View mView = null;
        // Uses the current width with an UNSPECIFIED mode, so rows are measured without a width
        // limit.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(myListView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            // Passes the previous row view back as the convertView, so the adapter may reuse one
            // view; each row is measured before the next call.
            mView = myListAdapter.getView(size, mView, myListView);
            // Only the first view gets layout params, since later calls may hand back the same
            // view.
            if (size == 0)
                mView.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            mView.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += mView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        // Dividers sit between rows, hence count minus one. For example, three rows of 48 px with
        // a 2 px divider give 144 + 4 = 148.
        params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
        myListView.setLayoutParams(params);
    }

    public final void updateBatteryOptimisationVisibility(){

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        RelativeLayout disableBatteryOptimisation = findViewById(R.id.disable_battery_optimisation);

        // Hides the button when both lists hold only placeholders, when the API level is below M,
        // when PowerManager is unavailable, or when the app is already exempt.
        if( (autoplayChannels.contains(getString(R.string.no_autoplay_channels)) &&
                notificationChannels.contains(getString(R.string.no_notification_channels))) ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                pm==null ||
                pm.isIgnoringBatteryOptimizations(getPackageName())
        ){
            disableBatteryOptimisation.setVisibility(View.GONE);
        } else {
            disableBatteryOptimisation.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens the system overlay screen for this package only when permission is still missing. The
     * View parameter matches the shape that layout onClick attributes require.
     */
    public void getOverlayPermission(View v){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!Settings.canDrawOverlays(this)){
                 Intent overlayIntent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                         Uri.parse("package:" + getPackageName()));
                 startActivityForResult(overlayIntent, 2323);
            }
        }

    }

    /**
     * Picks the reset explanation by DeviceID_Type: "SecureAndroidID" gets the Oreo text, and
     * anything else, including a missing key, gets the default text.
     */
    public final void showDeviceIdInfo(){

        if(Objects.equals(settingsPrefs.getString("DeviceID_Type", ""), "SecureAndroidID")) {
            deviceIdInfoText.setText(getString(R.string.device_id_reset_info_oreo));
        } else {
            deviceIdInfoText.setText(getString(R.string.device_id_reset_info));
        }

    }

    /**
     * Opens the general battery optimisation list, not a request for this app; no result is
     * awaited, and onResume re-checks the button afterwards.
     */
    public void disableBatteryOptimisation(View v){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            startActivity(intent);
        }

    }

    /**
     * The result returns to onActivityResult under request code 5656.
     */
    public void logIn(View v){
        Intent intent = new Intent(SettingsSubscribe.this, LicenceCheck.class);
        startActivityForResult(intent, 5656);
    }

    public void logOut(View v){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you wish to log out?\n\n" +
                "Autoplay will stop working if logged out");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Log out
                g3.d_2 authUi = g3.d_2.a();
                authUi.signOut(SettingsSubscribe.this)
                        .addOnCompleteListener(new SubscribeWriteCallback(SettingsSubscribe.this));
                // These preferences are written as soon as Yes is tapped, without waiting for
                // sign-out to complete.
                SharedPreferences.Editor editor = settingsPrefs.edit();
                editor.putBoolean("AutoplayActivated", false);
                editor.putString("LoggedInStatus", "LoggedOut");
                editor.apply();
            }
        });
        builder.setNegativeButton("Cancel", new DismissOnClickListener());
        builder.show();

    }

    @Override
    public final void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.nothing, R.anim.fadeout);
        // Paired with the registration in onResume, so preference changes are handled only while
        // the screen is in the foreground.
        defaultPrefs.unregisterOnSharedPreferenceChangeListener(prefChangeListener);
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Both checks are repeated on every resume, since overlay and battery settings can change
        // in system screens while this activity is paused.
        updateOverlayPermissionVisibility();

        updateBatteryOptimisationVisibility();

        refreshLicenceStatus();

        defaultPrefs.registerOnSharedPreferenceChangeListener(prefChangeListener);

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow, enabled in onCreate, closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void reviewLicence(View v){
        Intent intent = new Intent(SettingsSubscribe.this, ReviewLicenceUsage.class);
        // licenceAllowance may still be null if no licence read has completed.
        intent.putExtra("AutoplayLicenceAllowance", licenceAllowance);
        SettingsSubscribe.this.startActivity(intent);
    }

    /**
     * Unsubscribes every autoplay topic key. A key such as "<short_product_name>_autoplay_abc"
     * matches, while its "desc_" twin is skipped; the key itself is the topic name.
     */
    public void unSubscribeAllAutoplay(View v){

        for (Map.Entry<String, ?> entry : settingsPrefs.getAll().entrySet()) {
            if(entry.getKey().contains(getString(R.string.short_product_name) + "_autoplay_" ) && !entry.getKey().contains("desc_" )) {
                final String channelKey = entry.getKey();
                FirebaseMessaging.getInstance().unsubscribeFromTopic(channelKey)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (!task.isSuccessful()) {
                                    String message = "Failed to disable Autoplay (scanning) for "
                                            + channelKey;
                                    pb.a_2.b(SettingsSubscribe.this, message, Toast.LENGTH_LONG).show();
                                } else {
                                    SharedPreferences.Editor editor = settingsPrefs.edit();
                                    // Putting null removes the key, so the subscription and its
                                    // description disappear from later getAll reads.
                                    editor.putString(channelKey, null);
                                    editor.putString("desc_" + channelKey, null);
                                    editor.apply();
                                    // Runs once per successful topic, so the lists are rebuilt
                                    // after each one completes.
                                    refreshChannelLists();
                                }
                            }
                        });

            }
        }
        // The main masjid entries are cleared straight away, whatever the topic callbacks later
        // report.
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putString("main_masjid_mount", null);
        editor.putString("main_masjid_desc", null);
        editor.apply();
    }

    /**
     * Same pattern as unSubscribeAllAutoplay, for notification topic keys, but it leaves the main
     * masjid entries untouched.
     */
    public void unSubscribeAllNotifications(View v){

        for (Map.Entry<String, ?> entry : settingsPrefs.getAll().entrySet()) {
            if(entry.getKey().contains(getString(R.string.short_product_name) + "_notification_" ) && !entry.getKey().contains("desc_" )) {
                final String channelKey = entry.getKey();
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(channelKey)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (!task.isSuccessful()) {
                                String message = "Failed to disable live notifications for "
                                        + channelKey;
                                pb.a_2.b(SettingsSubscribe.this, message, Toast.LENGTH_LONG).show();
                            } else {
                                SharedPreferences.Editor editor = settingsPrefs.edit();
                                editor.putString(channelKey, null);
                                editor.putString("desc_" + channelKey, null);
                                editor.apply();
                                refreshChannelLists();
                            }
                        }
                    });

            }
        }
    }

}
