package net.zalmevex.android.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Small view helpers.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Sets the click listener; with a null listener the view is not clickable, so touches reach
     * the views around it.
     */
    public static void setup(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
        view.setClickable(listener != null);
    }
}
