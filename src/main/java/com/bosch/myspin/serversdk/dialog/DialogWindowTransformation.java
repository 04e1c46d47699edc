package com.bosch.myspin.serversdk.dialog;

import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.bosch.myspin.serversdk.utils.Logger2;
import com.bosch.myspin.serversdk.utils.Logger2.LogCategory;
import com.bosch.myspin.serversdk.window.WindowTransformer;

/**
 * Window transformation for dialogs. This will move dialog windows to the far left.
 */
public final class DialogWindowTransformation implements WindowTransformer.WindowTransformation {

    private static final LogCategory logCategory = LogCategory.UI;

    public int width, height;

    /**
     * Dialog Window transformation
     *
     * @param dialogWidth  custom width
     * @param dialogHeight custom height
     */
    public DialogWindowTransformation(final int dialogWidth, final int dialogHeight) {
        width = dialogWidth;
        height = dialogHeight;
    }

    @Override
    public void applyTransformation(final Window window, final WindowManager.LayoutParams originalValues) {
        // With a null window, originalValues is left untouched; a later restore then receives
        // unchanged values.
        if (window == null) {
            Logger2.logWarning(logCategory, "DialogWindowTransformation/Parameter is null Window: " + window
                    + "LayoutParams: " + originalValues + ")");
            return;
        }
        // backup current values for returning to user controlled state
        originalValues.copyFrom(window.getAttributes());
        // allow the window to be placed outside of the screen
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starts from the current attributes, so fields not overridden below keep their values.
        lp.copyFrom(window.getAttributes());
        lp.gravity = Gravity.START;
        // With START gravity and no layout limits, x = -width puts the whole dialog left of the
        // screen edge. For example, width 400 spans -400 to 0.
        lp.x = -width;
        lp.width = width;
        lp.height = height;
        lp.dimAmount = 0.0f; // no dimming of background
        window.setAttributes(lp);
    }

    @Override
    public void restoreTransformation(final Window window, final WindowManager.LayoutParams originalValues) {
        // Does nothing but log unless both arguments are present.
        if (window != null && originalValues != null) {
            window.setAttributes(originalValues);
        } else {
            Logger2.logWarning(logCategory, "DialogWindowTransformation/Parameter is null Window: " + window
                    + "LayoutParams: " + originalValues + ")");
        }
    }

}
