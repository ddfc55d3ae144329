/*
 * Dialog button handler that clears the RecordingsBrowser's date selection: year, month and day go
 * to 0 and the date filter string to empty. The recordings are then filtered again.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.melsaro.imasjidlive.RecordingsBrowser;

public final class RecordingsBrowserResetListener implements DialogInterface.OnClickListener {
    public final RecordingsBrowser browser;

    public RecordingsBrowserResetListener(RecordingsBrowser browser) {
        this.browser = browser;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        browser.pickedYear = 0;
        browser.pickedMonth = 0;
        browser.pickedDay = 0;
        browser.dateFilter = "";

        // applyFilters() runs after every field has been cleared, so it never sees a half-reset
        // date.
        browser.applyFilters();
    }
}
