/*
 * Holds a fixed LatLng and its point on a spherical Mercator projection, both computed once. The
 * projection is shared and one world width is one unit, and DistanceClusterer measures its squared
 * distances in these units.
 */
package net.zalmevex.android.ui.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;

public class SimpleClusterItem implements ClusterItem {
    static final private SphericalMercatorProjection projection = new SphericalMercatorProjection(1);
    public final LatLng position;
    public final Point point;

    public SimpleClusterItem(double lat, double lng) {
        this.position = new LatLng(lat, lng);
        point = projection.toPoint(position);
    }

    @Override
    public LatLng getPosition() {
        return position;
    }
}
