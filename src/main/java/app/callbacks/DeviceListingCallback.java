/*
 * Completion handler for one device lookup. It turns the fetched record into display text for that
 * device id, or falls back to the bare id, and stores the result in the listing map under
 * "Listing", "DeviceModel" and "DeviceID". It then appends the map to the activity's deviceRows
 * and asks the activity to redraw. Each instance serves one device id and one map.
 */
package app.callbacks;

import android.os.Build;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.melsaro.imasjidlive.ReviewLicenceUsage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

public final class DeviceListingCallback implements OnCompleteListener<ha.f_2> {
    public final ReviewLicenceUsage activity;
    public final String deviceId;
    /**
     * The same map object is filled here and then added to deviceRows, so one map per device is
     * needed.
     */
    public final HashMap listing;

    @Override
    public final void onComplete(Task<ha.f_2> task) {
        Date activated;
        ha.f_2 document;
        HashMap hashMap;
        String deviceModel;
        // A failed task, a null result or a false document.b() all take the else branch, so a row
        // is still added for every lookup.
        if (task.isSuccessful() && (document = task.getResult()) != null && document.b()) {
            String deviceModel2 = (String) document.g("DeviceModel", String.class);
            d9.j_2 firstActivated = (d9.j_2) document.f("FirstActivated");
            // A missing FirstActivated or LastActivated field throws NullPointerException here,
            // before any row is added.
            Objects.requireNonNull(firstActivated);
            // Milliseconds are p × 1000 plus q / 1,000,000 with integer division. For example, p =
            // 1000 and q = 2,500,000 give 1,000,002.
            activated = new Date((firstActivated.p * 1000L) + (firstActivated.q / 1000000));
            String activatedFormatted = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault()).format(activated);
            d9.j_2 lastActivated = (d9.j_2) document.f("LastActivated");
            Objects.requireNonNull(lastActivated);
            Date lastUsed = new Date((lastActivated.p * 1000L) + (lastActivated.q / 1000000));
            String string = "Device: " + deviceModel2 + "\nActivated: " + activatedFormatted + "\nLast Used: " + new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault()).format(lastUsed) + "\nDeviceID: " + this.deviceId;
            if (this.activity.deviceId.equals(this.deviceId)) {
                string = string + " (This Device)";
            }
            // The note is added whenever the stored model equals this phone's Build.MODEL while
            // allLicencesUsed is set, even if the id differs.
            if (Build.MODEL.equals(deviceModel2) && this.activity.allLicencesUsed) {
                string = string + "\n*This may be this device e.g. if you have factory reset.";
            }
            this.listing.put("Listing", string);
            hashMap = this.listing;
            deviceModel = deviceModel2;
        } else {
            this.listing.put("Listing", this.deviceId);
            hashMap = this.listing;
            deviceModel = this.deviceId;
        }
        hashMap.put("DeviceModel", deviceModel);
        this.listing.put("DeviceID", this.deviceId);
        this.activity.deviceRows.add(this.listing);
        // Called after every lookup, each time with one more row in deviceRows.
        this.activity.populateDeviceList();
    }

    public DeviceListingCallback(ReviewLicenceUsage activity, String deviceId, HashMap listing) {
        this.activity = activity;
        this.deviceId = deviceId;
        this.listing = listing;
    }
}
