// Stand-in for com.bosch.myspin.serversdk.window.WindowTransformer (Bosch mySPIN server SDK, not
// served): applies its transformations to a window and restores the window's own values later,
// keyed by the caller's key.
package com.bosch.myspin.serversdk.window;

import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WindowTransformer {

    private final List<WindowTransformation> transformations = new ArrayList<>();
    private final Map<Integer, Window> windows = new HashMap<>();
    private final Map<Integer, WindowManager.LayoutParams> originals = new HashMap<>();

    public void addTransformation(WindowTransformation transformation) {
        transformations.add(transformation);
    }

    public void transformWindow(Window window, int key) {
        WindowManager.LayoutParams original = new WindowManager.LayoutParams();
        for (WindowTransformation transformation : transformations) {
            transformation.applyTransformation(window, original);
        }
        windows.put(key, window);
        originals.put(key, original);
    }

    public void restoreWindow(int key) {
        Window window = windows.remove(key);
        WindowManager.LayoutParams original = originals.remove(key);
        if (window == null) {
            return;
        }
        for (WindowTransformation transformation : transformations) {
            transformation.restoreTransformation(window, original);
        }
    }

    /** One change of a window's layout; applyTransformation saves the old values in originalValues. */
    public interface WindowTransformation {
        void applyTransformation(Window window, WindowManager.LayoutParams originalValues);

        void restoreTransformation(Window window, WindowManager.LayoutParams originalValues);
    }
}
