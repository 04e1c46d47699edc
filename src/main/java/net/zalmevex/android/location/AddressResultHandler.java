/*
 * Turns the geocoder result, an Address or null, into a LocationModel and delivers it to a
 * SingleSubscriber. The model gets the looked-up coordinates, the joined full address, a shorter
 * street-locality-country form and a title. The title is taken from the first zone that contains
 * the point, otherwise from the address feature name, otherwise from the full address. A null
 * Address ends the Single with an error instead of a value.
 */
package net.zalmevex.android.location;

import android.location.Address;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.util.SubscriberUtils;
import net.zalmevex.android.util.common.StaticMapUtils;

import rx.functions.Action1;
import rx.SingleSubscriber;

/**
 * Built once per lookup by ReverseGeocodeOnSubscribe and passed as the success action of the
 * filtered address stream, so call receives exactly one item.
 */
final class AddressResultHandler implements Action1 {
    private final ReverseGeocodeOnSubscribe owner;
    private final LatLng location;
    private final List zones;
    private final SingleSubscriber subscriber;

    @Override
    public final void call(Object integer) {

        final LatLng latLng = location;
        final List zoneList = zones;
        final SingleSubscriber subscriber = this.subscriber;

        // The argument is null when no address passed the line filter, because the caller ends its
        // stream with singleOrDefault(null).
        Address address = (Address) integer;
        if (address != null) {
            // Create LocationModel object
            LocationModel model = new LocationModel();
            // Add latitude and longitude fields
            model.setLatitude(latLng.latitude);
            model.setLongitude(latLng.longitude);
            // Set the full address
            model.setAddress(StaticMapUtils.joinAddressLines(address));
            // Missing parts are left out, e.g. a missing sub-thoroughfare
            // gives "Main St, Berlin, Germany".
            String street = TextUtils.join(" ", nonEmpty(address.getThoroughfare(), address.getSubThoroughfare()));
            // Example: thoroughfare "Main St" and sub-thoroughfare "5" give street "Main St 5";
            // with locality "Berlin" and country "Germany" the result is "Main St 5, Berlin,
            // Germany". An empty street is dropped as well, leaving "Berlin, Germany".
            String addressMedium = TextUtils.join(", ", nonEmpty(street, address.getLocality(),
                                   address.getCountryName()));
            model.setAddressMedium(addressMedium);

            if (TextUtils.isEmpty(model.getTitle())) {
                // Try to retrieve matching title for zone
                String zoneTitle = ReverseGeocoder.findZoneTitle(model, zoneList);
                if (TextUtils.isEmpty(zoneTitle)) {
                    // Use the feature name only when it is set and differs from the sub-locality,
                    // thoroughfare and sub-thoroughfare; otherwise fall back to the full address
                    if (TextUtils.isEmpty(address.getFeatureName()) ||
                        TextUtils.equals(address.getFeatureName(), address.getSubLocality()) ||
                        TextUtils.equals(address.getFeatureName(), address.getThoroughfare()) ||
                        TextUtils.equals(address.getFeatureName(), address.getSubThoroughfare())) {
                        // Example: a feature name "5" equal to the sub-thoroughfare "5" would be a
                        // poor title, so the joined address lines are used instead.
                        model.setTitle(StaticMapUtils.joinAddressLines(address));
                    } else {
                        model.setTitle(address.getFeatureName());
                    }
                } else {
                    model.setTitle(zoneTitle);
                }
            }

            SubscriberUtils.emitSingleValue(subscriber, model);
        } else {
            // Callers therefore see an empty geocoder result as a failure of the Single, never as
            // a null model.
            SubscriberUtils.emitSingleError(subscriber, new RuntimeException("No matching results"));
        }
    }

    AddressResultHandler(ReverseGeocodeOnSubscribe reverseGeocodeOnSubscribe, LatLng latLng, List zoneList, SingleSubscriber subscriber) {

        owner = reverseGeocodeOnSubscribe;
        location = latLng;
        zones = zoneList;
        this.subscriber = subscriber;
    }

    /**
     * Keeps the non-empty parts in their original order; TextUtils.isEmpty drops both null and "",
     * and an all-empty input yields an empty list, which TextUtils.join turns into an empty
     * string.
     */
    private static List<String> nonEmpty(String... parts) {
        List<String> result = new ArrayList<>();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                result.add(part);
            }
        }
        return result;
    }
}
