package net.zalmevex.android.geo;

import android.location.Location;

import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.ZoneModel;

import org.apache.commons.math3.distribution.NormalDistribution;

/**
 * Distances and the inside test of a location against a zone circle. The location's accuracy is
 * taken as the standard deviation of a normal error around the measured point.
 */
public class ZoneGeometry {
    /**
     * Probability from which inside (or, below 1 minus it, outside) counts as decided.
     */
    private static final double CERTAINTY = 0.9;

    protected ZoneGeometry() {
    }

    /**
     * Metres from the location to the zone's centre.
     */
    public static double distance(LocationModel location, ZoneModel zone) {
        return distance(location.getLatitude(), location.getLongitude(), zone.getLatitude(), zone.getLongitude());
    }

    public static double distance(LocationModel a, LocationModel b) {
        return distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
    }

    private static double distance(double latitude1, double longitude1, double latitude2, double longitude2) {
        float[] results = new float[1];
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, results);
        return results[0];
    }

    /**
     * @return true or false when the location is inside or outside the zone with at least 90 %
     * probability, null when undecided or when location or zone lack coordinates
     * @throws org.apache.commons.math3.exception.MaxCountExceededException when the normal
     *                                                                      distribution does not converge
     */
    public static Boolean isInsideZone(LocationModel location, ZoneModel zone) {
        if (!location.hasCoordinates() || !zone.hasLocationData()) {
            return null;
        }
        double margin = zone.getRadius() - distance(location, zone);
        Integer accuracy = location.getAccuracy();
        if (accuracy == null || accuracy <= 0) {
            return margin >= 0;
        }
        double inside = new NormalDistribution(null, 0, accuracy).cumulativeProbability(margin);
        return inside >= CERTAINTY ? Boolean.TRUE : inside <= 1 - CERTAINTY ? Boolean.FALSE : null;
    }
}
