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
import rx.b.b_2;
import rx.c.a.p;
import rx.c.a.v;
import rx.c.a.x;
import rx.c_2;
import rx.g_2;

/**
 * Runs the Geocoder lookup for one subscriber and ends the Single with either a LocationModel or
 * an error.
 */
final class ReverseGeocodeOnSubscribe implements Single.a_2 {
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

        final g_2 subscriber = (g_2) integer;

        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // Asks for at most 10 candidate addresses, worded in the device's default locale.
            List<Address> addressList = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 10);

            // A null result is treated as an empty list so the chain below always gets a list.
            if (addressList == null) {
                addressList = Collections.emptyList();
            }

            // Only addresses with more than one address line are passed on
            c_2.a(addressList)
               .a(new p(AddressLineFilter.getInstance()))
               .a(new x())
               .a(new v((byte) 0))
               .a(new AddressResultHandler(this, latLng, zones, subscriber), new b_2<Throwable>() {
                   @Override
                   public void call(Throwable error) {
                       // Errors raised inside the chain end the Single the same way as the
                       // geocoder failures below.
                       SubscriberUtils.emitSingleError(subscriber, error);
                   }
               });
        } catch (IOException e) {
            // IOException means the geocoding service could not be reached; it is wrapped so
            // subscribers always receive a RuntimeException.
            SubscriberUtils.emitSingleError(subscriber, new RuntimeException("Sorry, geo Service not available at the moment", e));
        } catch (IllegalArgumentException e) {
            // Geocoder throws this for a latitude outside -90..90 or a longitude outside
            // -180..180.
            SubscriberUtils.emitSingleError(subscriber, new RuntimeException("Sorry, location data parsing failed", e));
        }
    }
}
