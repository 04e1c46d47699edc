/*
 * Looks up a street address for a map position off the main thread, because Geocoder queries
 * block, and hands the text back through the fragment's postAddress handler message. It formats
 * the first result as thoroughfare, house number, postal code and locality, each only when
 * non-empty and separated by spaces, e.g. "Main Street 12 12345 Springfield".
 */
package net.zalmevex.android.places;

import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

import net.zalmevex.android.logging.Logger;

final class ReverseGeocodeThread extends Thread {

    final FenceEditFragment fragment;
    final LatLng location;

    ReverseGeocodeThread(FenceEditFragment fragment, LatLng location) {
        this.fragment = fragment;
        this.location = location;
    }

    @Override
    public final void run() {
        Geocoder geoCoder = new Geocoder(fragment.getActivity(), Locale.getDefault());
        String address = "";
        try {
            List<Address> addresses = geoCoder.getFromLocation(location.latitude, location.longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address firstResult = addresses.get(0);
                // format it
                if (!TextUtils.isEmpty(firstResult.getThoroughfare())) {
                    address += firstResult.getThoroughfare() + " ";
                }
                if (!TextUtils.isEmpty(firstResult.getSubThoroughfare())) {
                    address += firstResult.getSubThoroughfare() + " ";
                }
                if (!TextUtils.isEmpty(firstResult.getPostalCode())) {
                    address += firstResult.getPostalCode() + " ";
                }
                if (!TextUtils.isEmpty(firstResult.getLocality())) {
                    address += firstResult.getLocality();
                }
            }
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
        } finally {
            // Posting in finally means every lookup sends a message, failed ones included. The
            // address handler ignores an empty string, so the field stays unchanged.
            fragment.postAddress(address);
        }
    }
}
