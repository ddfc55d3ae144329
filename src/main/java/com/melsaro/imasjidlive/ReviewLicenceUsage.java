/*
 * Shows which devices use the signed-in user's autoplay licences, and lets the user free one or
 * start activating this device. On each resume the user's device document is fetched from
 * Firestore. Its list of device IDs drives an HTML status message, chosen from four cases by
 * whether this device is listed and whether the allowance is used up, and it drives the rows of a
 * ListView. Tapping a row opens a confirm dialog whose Yes button is a DeleteDeviceListener for
 * that ID. When a spare licence exists, tapping the status text launches LicenceCheck, whose
 * result either moves on to subscription settings or reloads the list.
 */
package com.melsaro.imasjidlive;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import app.callbacks.DeleteDeviceListener;
import app.callbacks.DeviceListingCallback;
import app.callbacks.DismissListener;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.text.HtmlCompat;

import ha.f_2;

import j9.n_2;

import java.util.ArrayList;
import java.util.HashMap;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class ReviewLicenceUsage extends AppCompatActivity {

    public String deviceId;

    public SharedPreferences settings;

    public ProgressBar progressBar;

    /**
     * IDs read from the user's document; it starts as an empty list so the click handler and the
     * failure path can use it before any load.
     */
    public ArrayList<?> activatedDevices = new ArrayList<>();
    /**
     * Backing list for the adapter; each map has Listing, DeviceModel and DeviceID keys, and a
     * row's position in the ListView indexes straight into this list.
     */
    public final ArrayList<HashMap<String, String>> deviceRows = new ArrayList<>();

    public final FirebaseFirestore firestore =
            FirebaseFirestore.b();

    public String userUid;

    public int usedLicences;

    /**
     * Taken from the launching intent and replaced by the LicenceCheck result; both reads use
     * getDoubleExtra with a default of 0, so it is never null.
     */
    public Double licenceAllowance;

    /**
     * canActivate is cleared at the start of every load and set only when this device is unlisted
     * and licences remain; it gates logIn.
     */
    public boolean canActivate = false,
            allLicencesUsed = false;

    public void populateDeviceList() {

        final ListView deviceList =
                findViewById(R.id.device_list);

        // A new adapter is built on each call, so the list shows whatever deviceRows holds at that
        // moment, with each row's Listing value in the device text view.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, deviceRows,
                R.layout.device_row, new String[]{"Listing"},
                new int[]{R.id.device});
        deviceList.setAdapter(simpleAdapter);

        // Size the ListView so that all of its rows are shown
        Adapter adapter = deviceList.getAdapter();
        if (adapter != null) {
            // Rows are measured against the list's current width with no height limit, so each one
            // reports its full wrapped height.
            int desiredWidth =
                    View.MeasureSpec.makeMeasureSpec(deviceList.getWidth(), View.MeasureSpec.UNSPECIFIED);
            int totalHeight = 0;
            View view = null;
            for (int i = 0; i < adapter.getCount(); i++) {
                // The previous row view is passed back as the convert view, so one view can be
                // reused and re-measured for every row.
                view = adapter.getView(i, view, deviceList);
                if (i == 0)
                    view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += view.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = deviceList.getLayoutParams();
            // Example: three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px, so
            // every row fits within the list's height.
            params.height = totalHeight +deviceList.getDividerHeight() * (adapter.getCount() - 1);
            deviceList.setLayoutParams(params);
        }

        // Hidden only once rows are in place, so the spinner stays up while a load is in progress.
        progressBar.setVisibility(View.GONE);

        deviceList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // Don't respond if no devices are present
                        if (!activatedDevices.isEmpty()) {
                            // Get the selected row from the ListView
                            HashMap<String, String> o = deviceRows.get(position);

                            // A placeholder row never reaches this point, because activatedDevices
                            // is empty whenever the placeholder is shown.
                            String deviceIDToDelete = o.get("DeviceID");
                            String deviceModelToDelete = o.get("DeviceModel");

                            // Initialize a new AlertDialog Builder object
                            AlertDialog.Builder builder = new AlertDialog.Builder(ReviewLicenceUsage.this);

                            // Set the alert dialog title
                            builder.setTitle("Device: " + deviceModelToDelete);

                            // Display a message on alert dialog
                            builder.setMessage(getString(R.string.confirm_delete_licence));

                            // Set the positive/yes button click listener
                            builder.setPositiveButton("Yes", new DeleteDeviceListener(ReviewLicenceUsage.this, deviceIDToDelete));

                            // Set the negative/cancel button click listener
                            builder.setNegativeButton("Cancel", new DismissListener());

                            // Initialize the AlertDialog using builder object
                            AlertDialog alertDialog = builder.create();

                            // Finally, display the alert dialog
                            alertDialog.show();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only load the licences of a signed-in user
        n_2 currentLoggedInUser = FirebaseAuth.getInstance().f;
        // Runs on every resume, so returning from LicenceCheck or another screen reloads the list;
        // when no one is signed in, the list is left as it was and only a toast is shown.
        if (currentLoggedInUser != null) {
            userUid = currentLoggedInUser.F0();
            loadDevices();
        } else {
            Toast.makeText(this, "You must be logged in to view or amend licences", Toast.LENGTH_LONG).show();
        }

    }

    public void loadDevices() {

        canActivate = false;

        // This device's stored ID is compared against the IDs in the fetched document.
        deviceId = settings.getString("DeviceID","");

        // Used only in the message text; the comparisons below use the Double itself, so an
        // allowance of 3.0 shows as 3 while 3 used still counts as full.
        final int numberOfLicences = licenceAllowance.intValue();

        final TextView infoBox = findViewById(R.id.InformationBox);


        // The query is keyed by the string resource and the user's UID; everything after it
        // happens later, in the completion callback on the main thread.
        firestore.a(getString(R.string.activated_devices_firestore_doc)).a(userUid).b()
                .addOnCompleteListener(new OnCompleteListener<f_2>() {
                    @Override
                    public void onComplete(Task<f_2> task) {
                        f_2 userSnapshot;

                        // Anything other than a successful task whose result exists and passes its
                        // check falls to the else branch, which shows only the generic information
                        // text.
                        if (task.isSuccessful() && (userSnapshot = task.getResult()) != null && userSnapshot.b()) {

                            String htmlStringBeforeDeviceList;

                            activatedDevices = (ArrayList<?>) userSnapshot.c();

                            if (activatedDevices != null)
                                usedLicences = activatedDevices.size();
                            else
                                usedLicences = 0;

                            String thisDeviceModel = Build.MODEL;

                            // The four messages come from two tests. Example: with allowance 2 and
                            // listed IDs [A, B], 2 are used, which counts as full: device A sees
                            // the activated text with the purchase note, while device C is told
                            // all 2 licences are in use and allLicencesUsed is set. With only [A]
                            // listed, C gets the tappable activate text and canActivate is set.
                            if (activatedDevices != null && activatedDevices.contains(deviceId)) {
                                // This device IS activated

                                if (usedLicences >= licenceAllowance) {

                                    htmlStringBeforeDeviceList = "This device is activated for autoplay. You have used " + usedLicences + " of " + numberOfLicences
                                            + " autoplay licences. Additional licences can be purchased from www." + getString(R.string.short_product_name) + ".co.uk."
                                            + "<br><br>This Device: " + thisDeviceModel + "<br>DeviceID: " + deviceId;

                                } else {

                                    htmlStringBeforeDeviceList = "This device is activated for autoplay. You have used " + usedLicences + " of " + numberOfLicences
                                            + " autoplay licences."
                                            + "<br><br>This Device: " + thisDeviceModel + "<br>DeviceID: " + deviceId;

                                }
                            } else {
                                // This device IS NOT activated

                                if (usedLicences >= licenceAllowance) {
                                    // All licences are used
                                    htmlStringBeforeDeviceList = "THIS DEVICE IS NOT ACTIVATED FOR AUTOPLAY. You are already using all " + numberOfLicences
                                            + " allocated autoplay licences.<br><br>You will need to remove one of the licences listed below or purchase another licence from www."
                                            + getString(R.string.short_product_name) + ".co.uk<br><br>This Device: " + thisDeviceModel + "<br>DeviceID: " + deviceId;

                                    allLicencesUsed = true;

                                } else {
                                    // There are spare licences
                                    htmlStringBeforeDeviceList = "THIS DEVICE IS NOT ACTIVATED FOR AUTOPLAY." +
                                            "<br><br><u>Click here to activate</u> using a spare licence.<br><br>You have used " + usedLicences + " of " + numberOfLicences
                                            + " autoplay licences."
                                            + "<br><br>This Device: " + thisDeviceModel + "<br>DeviceID: " + deviceId;

                                    canActivate = true;

                                }

                            }

                            String InformationBoxContent = htmlStringBeforeDeviceList + "<br><br>"
                                    + getString(R.string.information_box)
                                    + "<br/><br/><b>The devices below are currently activated. Tap on a device to remove its licence</b>";

                            // Legacy HTML mode turns the br, u and b tags into line breaks and
                            // styling in the TextView.
                            infoBox.setText(HtmlCompat.fromHtml(InformationBoxContent, HtmlCompat.FROM_HTML_MODE_LEGACY));
                            infoBox.setVisibility(View.VISIBLE);

                        } else {
                            infoBox.setText(getString(R.string.information_box));

                            // Clearing here makes the empty branch below show the placeholder row
                            // instead of a stale list.
                            activatedDevices.clear();

                        }

                        // Cleared before rebuilding so that a reload does not add to the rows of
                        // the previous load.
                        deviceRows.clear();

                        if (activatedDevices.isEmpty()) {

                            HashMap<String, String> noDevice = new HashMap<>();
                            noDevice.put("Listing", "No devices are activated");
                            noDevice.put("DeviceModel", "No devices are activated");
                            noDevice.put("DeviceID", "No devices are activated");
                            // All three keys carry the same text, so the placeholder row is
                            // complete even though clicks on it are ignored.
                            deviceRows.add(noDevice);

                            // Filled at once, since there are no device IDs to look up.
                            populateDeviceList();

                        } else {
                            for (int i = 0; i < activatedDevices.size(); i++) {
                                final HashMap<String, String> deviceRow = new HashMap<>();
                                // String.valueOf is used because the list's element type is
                                // unchecked.
                                final String deviceID = String.valueOf(activatedDevices.get(i));

                                // One lookup per listed ID under the same user entry; each
                                // callback gets the activity, the ID and a fresh row map, and this
                                // branch itself never calls populateDeviceList.
                                firestore.a(getString(R.string.activated_devices_firestore_doc)).a(userUid).a().a(deviceID).b()
                                        .addOnCompleteListener(new DeviceListingCallback(ReviewLicenceUsage.this, deviceID, deviceRow));
                            }
                        }
                    }
                });
    }

    public void logIn(View view) {
        // Only respond when the TextView offers a spare licence to activate
        if (canActivate) {
            // Request code 5656 links the LicenceCheck result to onActivityResult below.
            startActivityForResult(new Intent(this, LicenceCheck.class), 5656);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // A null intent, as when LicenceCheck finishes without setting result data, is ignored.
        if (requestCode == 5656 && intent != null) {

            String licenceStatus = intent.getStringExtra("LICENCESTATUS");
            String error = intent.getStringExtra("LICENCEMESSAGE");

            // Replaced before either branch, so the reload below uses the returned value; if the
            // extra is missing it becomes 0, and any count, even 0, then counts as all licences
            // used.
            licenceAllowance = intent.getDoubleExtra("LICENCEALLOWANCE", 0);

            if ((licenceStatus != null) && (licenceStatus.equals("Licenced"))) {

                pb.a_2.d(this, "Status: " + licenceStatus).show();

                // On success the user moves on to subscription settings and this screen closes, so
                // no reload is done.
                startActivity(new Intent(this, SettingsSubscribe.class));

                finish();

            } else {

                // Prefixes the returned message with the failure text, or uses a generic message
                // when none came back.
                if (error != null) {
                    error = getString(R.string.autoplay_activation_failure) + " " + error;
                } else {
                    error = getString(R.string.autoplay_activate_error);
                }

                pb.a_2
                        .b(this, error, Toast.LENGTH_LONG)
                        .show();

                // Reload the devices after a failed licence check
                loadDevices();

            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fade-in on entry; onPause plays the matching fade-out.
        overridePendingTransition(R.anim.fadein, R.anim.nothing);
        setContentView(R.layout.activity_review_licence_usage);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle(getString(R.string.review_licence_usage));
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        progressBar = findViewById(R.id.progressBar);

        // Get the licence allowance from the launching Intent
        licenceAllowance = getIntent().getDoubleExtra("AutoplayLicenceAllowance", 0);

        // Must be set here because loadDevices, first run from onResume, reads the device ID from
        // these preferences.
        settings = getSharedPreferences("Settings", MODE_PRIVATE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow closes the screen rather than navigating to a parent activity.
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.nothing, R.anim.fadeout);
    }

}
