/*
 * Dialog button handler that copies the NumberPicker's current value into the RecordingsBrowser's
 * minimum-duration filter and reapplies the filters.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.melsaro.imasjidlive.RecordingsBrowser;

public final class RecordingsBrowserPickerListener implements DialogInterface.OnClickListener {
    public final RecordingsBrowser browser;
    public final NumberPicker picker;

    public RecordingsBrowserPickerListener(RecordingsBrowser browser, NumberPicker picker) {
        this.browser = browser;
        this.picker = picker;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The value is read when the button is pressed, not when the dialog was built, so the
        // final scroll position is what counts.
        browser.minimumDuration = picker.getValue();
        browser.applyFilters();
    }
}
