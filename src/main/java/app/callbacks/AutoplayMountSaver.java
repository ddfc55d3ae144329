/*
 * Dialog click handler that turns the activity's topic into a mount name, saves it with the stream
 * description in the activity's preferences, and then closes the activity.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.melsaro.imasjidlive.FirebaseActions;
import com.melsaro.imasjidlive.R;

public final class AutoplayMountSaver implements DialogInterface.OnClickListener {
    public final FirebaseActions activity;

    public AutoplayMountSaver(FirebaseActions activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // replace removes every occurrence of the prefix, not only a leading one. For example,
        // prefix "abc_autoplay_" turns topic "abc_autoplay_east" into "east".
        String mountpoint = this.activity.topic.replace(this.activity.getString(R.string.short_product_name) + "_autoplay_", "");
        SharedPreferences.Editor editor = this.activity.prefs.edit();
        editor.putString("main_masjid_mount", mountpoint);
        editor.putString("main_masjid_desc", this.activity.streamDesc);
        editor.apply();
        this.activity.closeAndReturn();
    }
}
