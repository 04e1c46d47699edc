package net.zalmevex.android.location;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import net.zalmevex.android.geo.ZoneGeometry;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.ZoneModel;

import org.apache.commons.math3.exception.MaxCountExceededException;

import rx.Single;
import rx.schedulers.Schedulers;
import timber.log.Timber;

/**
 * ReverseGeocoder converts a latitude and longitude into a human-readable address.
 */
public final class ReverseGeocoder implements AddressResolver {
    /**
     * Finds the address for a {@link LatLng} in the background and emits a {@link LocationModel} with that address.
     *
     * @param context  Context used for the geocoder.
     * @param point    The latitude/longitude pair to be reverse-geocoded.
     * @param zoneList Zones whose title is used when the location lies inside one of them.
     * @return {@link Single} emitting the resolved location.
     */
    @Override
    public final Single<LocationModel> lookupAddress(Context context, LatLng point, List<ZoneModel> zoneList) {
        // The lookup starts only on subscription, and subscribeOn moves that work onto the
        // scheduler returned by Schedulers.io() rather than the caller's thread.
        return Single.create(new ReverseGeocodeOnSubscribe(context, point, zoneList))
                    .subscribeOn(Schedulers.io());
    }

    /**
     * For a given {@link LocationModel} location finds the title of the first {@link ZoneModel}
     * from the list that contains it.
     *
     * @param location  Latitude and longitude to check against the zones.
     * @param zoneList  Zones to check.
     * @return Title of the zone matching the given location or null in case none is found.
     */
    static String findZoneTitle(LocationModel location, List<ZoneModel> zoneList) {
        // Zones are checked in list order and the first containing zone wins, so overlapping zones
        // are settled by their order.
        for (ZoneModel zone : zoneList) {
            Boolean isInside;
            try {
                isInside = ZoneGeometry.isInsideZone(location, zone);
            } catch (MaxCountExceededException exception) {
                // A zone whose geometry check exceeds its count is logged with its message and
                // treated as undecided, so the loop moves on to the remaining zones.
                Timber.w(exception, exception.getMessage());
                isInside = null;
            }

            // Null means undecided; only an explicit true counts as a match, which also avoids
            // unboxing a null Boolean.
            if (isInside != null && isInside) {
                return zone.getTitle();
            }
        }

        // An empty list, or no zone containing the point, gives null.
        return null;
    }
}
