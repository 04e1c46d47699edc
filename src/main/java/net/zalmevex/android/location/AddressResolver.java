package net.zalmevex.android.location;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.ZoneModel;

import rx.Single;

/**
 * Converts latitude and longitude into a human-readable address and, if possible, the name of a matching zone.
 */
public interface AddressResolver {

    /**
     * Emits one LocationModel for the point; a zone containing the point supplies the title when
     * present.
     */
    Single<LocationModel> lookupAddress(Context context, LatLng latLng, List<ZoneModel> zones);
}
