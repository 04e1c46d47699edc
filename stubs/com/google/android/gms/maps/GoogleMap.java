// Stand-in for Google Play services (client API 8.x/9.x): the map. It is a plain view that keeps
// its camera, markers, circles, listeners and settings: markers are image views (content
// description = title) and circles are drawn views, all children of the map's overlay layer and
// tagged with their Marker or Circle, so what a screen put on the map can be read from its views.
// No tiles are drawn; the background shows the map type. Dragging pans the camera; tapping a
// marker calls the marker click listener and, unless it handles the tap, shows the info window.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final Context context;
    private final MapLayout view;
    private final Overlays overlays;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Rect padding = new Rect();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMarkerClickListener onMarkerClickListener;
    private InfoWindow infoWindow;

    GoogleMap(Context context) {
        this.context = context;
        view = new MapLayout(context);
        overlays = new Overlays(context);
        view.addView(overlays, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setMapType(MAP_TYPE_NORMAL);
    }

    View getView() {
        return view;
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        setCamera(update.apply(camera));
    }

    /** Moves at once; the stand-in does not animate. */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** The camera change listener hears of each change afterwards on the main thread, as on the real map. */
    private void setCamera(final CameraPosition position) {
        camera = position;
        overlays.requestLayout();
        overlays.invalidate();
        handler.post(() -> {
            if (onCameraChangeListener != null) {
                onCameraChangeListener.onCameraChange(position);
            }
        });
    }

    public final Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), padding,
                context.getResources().getDisplayMetrics().density);
    }

    /** Removes every marker and circle, and the info window. */
    public final void clear() {
        overlays.removeAllViews();
        infoWindow = null;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final int getMapType() {
        return mapType;
    }

    public final void setMapType(int type) {
        mapType = type;
        switch (type) {
            case MAP_TYPE_NONE:
                view.setBackgroundColor(Color.TRANSPARENT);
                break;
            case MAP_TYPE_SATELLITE:
            case MAP_TYPE_HYBRID:
                view.setBackgroundColor(0xFF3C4A33);
                break;
            default:
                view.setBackgroundColor(0xFFEAE6DE);
        }
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Only the flag is kept: no location dot or button appears and no permission is checked,
     * unlike the real map, which shows the device's location and throws SecurityException without
     * a location permission.
     */
    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** Space at the edges kept free of the camera target; the target shows at the centre of the rest. */
    public final void setPadding(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
        overlays.requestLayout();
        overlays.invalidate();
    }

    public final Marker addMarker(MarkerOptions options) {
        MarkerImage image = new MarkerImage(context, options.getAnchorU(), options.getAnchorV());
        Marker marker = new Marker(image, options);
        image.setOnClickListener(v -> markerClicked(marker));
        overlays.addView(image, infoWindow != null ? overlays.indexOfChild(infoWindow) : -1);
        return marker;
    }

    public final Circle addCircle(CircleOptions options) {
        CircleShape shape = new CircleShape(context);
        Circle circle = new Circle(shape, options);
        // Circles lie under the markers.
        overlays.addView(shape, 0);
        return circle;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    private void markerClicked(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        showInfoWindow(marker);
    }

    /** The adapter's window, else its contents in a plain frame, else the title; nothing without any. */
    private void showInfoWindow(Marker marker) {
        hideInfoWindow();
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
            if (contents == null) {
                if (marker.getTitle() == null) {
                    return;
                }
                // Only the title shows here, unlike the real map, whose default window also shows
                // the marker's snippet under the title.
                TextView title = new TextView(context);
                title.setText(marker.getTitle());
                contents = title;
            }
            FrameLayout frame = new FrameLayout(context);
            frame.setBackgroundColor(Color.WHITE);
            int spacing = Math.round(8 * context.getResources().getDisplayMetrics().density);
            frame.setPadding(spacing, spacing, spacing, spacing);
            frame.addView(contents);
            window = frame;
        }
        // The window stays a live child view, so later changes to it show, unlike the real map,
        // which draws a still image of the adapter's view.
        infoWindow = new InfoWindow(context, marker);
        infoWindow.addView(window);
        overlays.addView(infoWindow);
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            overlays.removeView(infoWindow);
            infoWindow = null;
        }
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /**
     * No setter here takes this listener and markers cannot be dragged, so nothing calls these
     * methods, unlike the real map, which calls them while a draggable marker is dragged.
     */
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    /** The map's root view: the overlay layer, then whatever the app adds on top; drags pan the camera. */
    private final class MapLayout extends FrameLayout {
        private final int touchSlop;
        private float lastX;
        private float lastY;
        private boolean dragging;

        MapLayout(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    // Only panning is handled, unlike the real map, where pinch and double tap
                    // zoom and two fingers tilt or rotate.
                    if (!uiSettings.isScrollGesturesEnabled() || (!dragging && Math.hypot(dx, dy) < touchSlop)) {
                        break;
                    }
                    dragging = true;
                    Projection projection = getProjection();
                    Point center = projection.toScreenLocation(camera.target);
                    LatLng target = projection.fromScreenLocation(new Point(Math.round(center.x - dx), Math.round(center.y - dy)));
                    lastX = event.getX();
                    lastY = event.getY();
                    // Tilt and bearing are carried over, but nothing here draws them, unlike the
                    // real map, which tilts and rotates its view.
                    setCamera(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
                    break;
                case MotionEvent.ACTION_UP:
                    if (!dragging) {
                        hideInfoWindow();
                        performClick();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }

    /** Places markers at their positions, the info window above its marker and circles over the whole map. */
    private final class Overlays extends ViewGroup {
        Overlays(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof CircleShape) {
                    child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                } else {
                    child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                }
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            Projection projection = getProjection();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                if (child instanceof MarkerImage) {
                    MarkerImage image = (MarkerImage) child;
                    Point point = projection.toScreenLocation(((Marker) image.getTag()).getPosition());
                    int left = point.x - Math.round(image.anchorU * width);
                    int top = point.y - Math.round(image.anchorV * height);
                    child.layout(left, top, left + width, top + height);
                } else if (child instanceof InfoWindow) {
                    Point point = projection.toScreenLocation(((InfoWindow) child).marker.getPosition());
                    child.layout(point.x - width / 2, point.y - height, point.x - width / 2 + width, point.y);
                } else {
                    child.layout(0, 0, width, height);
                }
            }
        }
    }

    private static final class MarkerImage extends ImageView {
        final float anchorU;
        final float anchorV;

        MarkerImage(Context context, float anchorU, float anchorV) {
            super(context);
            this.anchorU = anchorU;
            this.anchorV = anchorV;
        }
    }

    private static final class InfoWindow extends FrameLayout {
        final Marker marker;

        InfoWindow(Context context, Marker marker) {
            super(context);
            this.marker = marker;
        }
    }

    private final class CircleShape extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CircleShape(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Circle circle = (Circle) getTag();
            Projection projection = getProjection();
            Point center = projection.toScreenLocation(circle.getCenter());
            float radius = projection.metersToPixels(circle.getRadius(), circle.getCenter().latitude);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(center.x, center.y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.getStrokeWidth());
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(center.x, center.y, radius, paint);
        }
    }
}
