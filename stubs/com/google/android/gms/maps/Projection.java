// Stand-in for Google Play services (client API 8.x/9.x): converts between map positions and screen
// pixels, in the Web Mercator projection with 256 dp tiles, for the camera and size of the map.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private static final double EARTH_CIRCUMFERENCE = 40075016.686;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double centerX;
    private final double centerY;
    // The width of the whole world in pixels.
    private final double scale;

    /** The camera target shows at the centre of the map less its padding. */
    Projection(CameraPosition camera, int width, int height, Rect padding, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        centerX = padding.left + (width - padding.left - padding.right) / 2.0;
        centerY = padding.top + (height - padding.top - padding.bottom) / 2.0;
        scale = 256 * density * Math.pow(2, camera.zoom);
    }

    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) - worldX(camera.target.longitude);
        // The nearer copy of the world, across the 180th meridian if need be.
        dx -= Math.floor(dx + 0.5);
        double dy = worldY(location.latitude) - worldY(camera.target.latitude);
        return new Point((int) Math.round(centerX + dx * scale), (int) Math.round(centerY + dy * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = worldX(camera.target.longitude) + (point.x - centerX) / scale;
        double y = worldY(camera.target.latitude) + (point.y - centerY) / scale;
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
        return new LatLng(latitude, x * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLngBounds bounds = LatLngBounds.builder().include(farLeft).include(farRight).include(nearLeft)
                .include(nearRight).build();
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    /** Pixels that a distance in metres spans at a latitude. */
    float metersToPixels(double meters, double latitude) {
        return (float) (meters * scale / (EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(latitude))));
    }
}
