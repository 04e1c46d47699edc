/*
 * Runs one reverse-geocoding lookup per subscription and reports the outcome through a
 * SingleSubscriber. It asks the platform Geocoder, in the device's default locale, for up to 10
 * addresses at the stored coordinates. It keeps the first address with more than one address line
 * and passes it, or null, to AddressResultHandler, which builds the LocationModel. Geocoder I/O
 * failures and rejected arguments become RuntimeExceptions with fixed messages.
 */
package net.zalmevex.android.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.util.SubscriberUtils;

import rx.Single;
import rx.functions.Action1;
import rx.Observable;
import rx.SingleSubscriber;

final class ReverseGeocodeOnSubscribe implements Single.OnSubscribe {
    private final Context context;
    private final LatLng latLng;
    private final List<ZoneModel> zones;

    ReverseGeocodeOnSubscribe(Context context, LatLng latLng, List<ZoneModel> zones) {
        this.context = context;
        this.latLng = latLng;
        this.zones = zones;
    }

    @Override
    public final void call(Object integer) {

        final SingleSubscriber subscriber = (SingleSubscriber) integer;

        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // Geocoder throws IllegalArgumentException for a latitude outside -90..90 or a
            // longitude outside -180..180, and IOException when its service cannot be reached;
            // both are caught below.
            List<Address> addressList = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 10);

            // A null list is treated as no results, so the stream emits the null default and the
            // handler reports "No matching results".
            if (addressList == null) {
                addressList = Collections.emptyList();
            }

            // Only addresses with more than one address line are passed on
            Observable.from(addressList)
               .filter(AddressLineFilter.getInstance())
               .take(1)
               .singleOrDefault(null)
               .subscribe(new AddressResultHandler(this, latLng, zones, subscriber), new Action1<Throwable>() {
                   // Errors from the stream reach the subscriber unchanged, unlike the two caught
                   // exceptions, which are wrapped with fixed messages.
                   @Override
                   public void call(Throwable error) {
                       SubscriberUtils.emitSingleError(subscriber, error);
                   }
               });
        } catch (IOException e) {
            SubscriberUtils.emitSingleError(subscriber, new RuntimeException("Sorry, geo Service not available at the moment", e));
        } catch (IllegalArgumentException e) {
            SubscriberUtils.emitSingleError(subscriber, new RuntimeException("Sorry, location data parsing failed", e));
        }
    }
}
