/*
 * Neutral button of the active channels error dialog, which starts the system wireless settings
 * screen through Settings.ACTION_WIRELESS_SETTINGS. The dialog is not dismissed explicitly here;
 * that is left to AlertDialog's own button handling.
 */
package app.player.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.melsaro.imasjidlive.ui.player.PlayerFragment;

public final class OpenWifiSettingsListener implements DialogInterface.OnClickListener {
    public final PlayerFragment fragment;

    public OpenWifiSettingsListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
