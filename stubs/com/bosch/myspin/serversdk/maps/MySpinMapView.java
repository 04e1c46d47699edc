// Stand-in for the mySPIN map view (Bosch mySPIN server SDK, not served). The real view loads a
// Google Maps JavaScript page into a web view (static webView, which the in-tree JavascriptRunnable
// drives); the stand-in has no such page, so webView stays null, and its MySpinMap keeps the
// markers and the camera. The map counts as loaded on the first onResume.
package com.bosch.myspin.serversdk.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class MySpinMapView extends FrameLayout {

    /** The page of the real map; null here (no page is loaded). */
    static WebView webView;

    private final MySpinMap map = new MySpinMap();
    private OnMapLoadedListener onMapLoadedListener;
    private boolean loaded;

    public MySpinMapView(Context context) {
        super(context);
    }

    public MySpinMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySpinMap getMap() {
        return map;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        onMapLoadedListener = listener;
    }

    public void onResume() {
        if (!loaded) {
            loaded = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (onMapLoadedListener != null) {
                        onMapLoadedListener.onMapLoaded();
                    }
                }
            });
        }
    }

    public void onPause() {
    }

    public void onDestroy() {
        onMapLoadedListener = null;
    }

    /** Hears when the map is ready (the build names it MySpinMapView.b_2). */
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }
}
