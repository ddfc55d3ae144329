/*
 * Gives four buttons the measured height of their constraint layout once a layout pass has run, so
 * their heights follow the layout rather than their own content.
 */
package app.player.listeners;

import android.view.ViewTreeObserver;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ButtonHeightSyncListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
    public final ConstraintLayout layout;
    public final Button firstButton;
    public final Button secondButton;
    public final Button thirdButton;
    public final Button fourthButton;

    public ButtonHeightSyncListener(ConstraintLayout layout, Button firstButton, Button secondButton, Button thirdButton, Button fourthButton) {
        this.layout = layout;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.fourthButton = fourthButton;
    }

    @Override
    public final void onGlobalLayout() {
        // Runs once: gives every button the measured height of the layout
        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // The measured height is only meaningful after measurement, which is why this runs from a
        // global layout callback. The listener is removed before any setHeight call because each
        // call requests a new layout, and a listener still registered would run again.
        final int height = layout.getMeasuredHeight();
        firstButton.setHeight(height);
        secondButton.setHeight(height);
        thirdButton.setHeight(height);
        fourthButton.setHeight(height);
    }
}
