/*
 * Dialog button handler that drops the minimum-duration filter of a RecordingsBrowser, setting it
 * to 0, and reapplies the filters.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.melsaro.imasjidlive.RecordingsBrowser;

public final class RecordingsBrowserClearListener implements DialogInterface.OnClickListener {
    public final RecordingsBrowser browser;

    public RecordingsBrowserClearListener(RecordingsBrowser browser) {
        this.browser = browser;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The field must be set before applyFilters(), which then works with the new value.
        browser.minimumDuration = 0;
        browser.applyFilters();
    }
}
