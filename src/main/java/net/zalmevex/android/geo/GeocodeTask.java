/*
 * Looks up places for a free-text address or a coordinate pair off the main thread and hands the
 * result to a callback. doInBackground first asks the platform Geocoder. When that lookup gives
 * null, it falls back to an HTTP request to the Google Maps geocoding web service made with an
 * injected OkHttpClient. Both routes build a GeocodeResult that pairs Address objects with display
 * strings, and onPostExecute passes it, or null when both routes fail, to the GeocodeCallback. The
 * constructor injects httpClient through the application's sessionManager, so the client is set
 * before the task runs.
 */
package net.zalmevex.android.geo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import timber.log.Timber;

public final class GeocodeTask extends AsyncTask<Void, Void, GeocodeTask.GeocodeResult> {
    private final Context context;
    private final GeocodeCallback listener;

    private final String address;
    private final LatLng latLng;
    /**
     * This is true only for tasks made with the coordinate-only constructor, and it is sent as the
     * "sensor" query parameter.
     */
    private boolean sensor = false;

    /**
     * With address null, both lookup routes use latLng.
     */
    public GeocodeTask(Context context, GeocodeCallback listener, LatLng latLng) {
        this(context, listener, null, latLng);
        this.sensor = true;
    }

    public GeocodeTask(Context context, GeocodeCallback listener, String address, LatLng latLng) {
        this.context = context;
        this.listener = listener;
        this.address = address;
        this.latLng = latLng;
        FamilonetApplication app = FamilonetApplication.from(context);
        app.sessionManager.inject(this);
    }

    @Override
    protected GeocodeResult doInBackground(Void... params) {
        final List<Address> addresses = geocodeName(address);

        GeocodeResult result;
        if(addresses == null) {
            // Connect to google and load the results
            result = queryGoogleMaps();
        } else {
            result = new GeocodeResult(addresses, formatAddresses(addresses));
        }
        return result;
    }

    /**
     * Variant 1: Resolves the address or the coordinates with the platform Geocoder.
     *
     * @param locationName (address) location name to geocode
     * @return matching addresses, or null if the lookup failed or nothing was given
     */
    private List<Address> geocodeName(String locationName) {
        Geocoder coder = new Geocoder(context, Locale.getDefault());
        List<Address> list = null;

        try {
            // The check reads the address field; doInBackground passes that same field as
            // locationName. A non-empty address takes precedence over latLng, and a forward lookup
            // asks for up to 10 matches while a reverse lookup asks for 1.
            if (!TextUtils.isEmpty(address)) {
                list = coder.getFromLocationName(locationName, 10);
            } else if (latLng != null) {
                // With neither input, list stays null and the web fallback runs.
                list = coder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            }
        } catch (Exception e) {
            // for example, network errors!
            Timber.w(e, e.getMessage());
        }
        return list;
    }

    /**
     * GeocodeTaskMembersInjector fills this during the constructor, so it is set before
     * doInBackground can run.
     */
    @Inject OkHttpClient httpClient;

    /**
     * Variant 2: Loads the locations from Google directly (network required)
     *
     * @return locations from Google
     */
    private GeocodeResult queryGoogleMaps() {
        try {
            Uri uri = Uri.parse("https://maps.google.com/maps/api/geocode/json").buildUpon()
                    .appendQueryParameter("sensor", String.valueOf(sensor))
                    .build();
            // Same precedence as geocodeName: address wins over latLng; with neither, only the
            // sensor parameter is sent.
            if (!TextUtils.isEmpty(address)) {
                uri = uri.buildUpon().appendQueryParameter("address", address).build();
            } else if (latLng != null) {
                // Coordinates are joined as text, for example 52.5 and 13.4 become
                // latlng=52.5,13.4.
                uri = uri.buildUpon().appendQueryParameter("latlng", latLng.latitude + "," + latLng.longitude).build();
            }

            Request request = new Request.Builder()
                    .url(uri.toString())
                    .addHeader("Accept", "application/json")
                    .addHeader("Accept-Language", "en-US,en;q=0.8,de;q=0.6")
                    .build();
            // This is a blocking call, which is acceptable because it runs inside doInBackground.
            Response response = httpClient.newCall(request).execute();
            String body = response.body().string();

            JSONObject root = new JSONObject(body);
            String status = root.optString("status");
            // Any status other than "OK", such as "ZERO_RESULTS", falls through to return null.
            if (status.equals("OK")) {
                JSONArray results = root.getJSONArray("results");
                List<Address> addresses = new ArrayList<>(results.length());
                for (int i = 0, l = results.length(); i < l; i++) {
                    JSONObject addr = results.optJSONObject(i);
                    // Entries without an object or a geometry are skipped.
                    if (addr == null) continue;
                    JSONObject geo = addr.optJSONObject("geometry");
                    if (geo == null) continue;
                    JSONObject loc = geo.optJSONObject("location");

                    final double lat = Double.parseDouble(loc.optString("lat"));
                    final double lng = Double.parseDouble(loc.optString("lng"));
                    // This local shadows the address field and holds the service's formatted
                    // address.
                    final String address = addr.optString("formatted_address");

                    Address a = new Address(Locale.getDefault());
                    a.setLatitude(lat);
                    a.setLongitude(lng);
                    // The formatted address is stored as the locality so that collectLocalities
                    // can read it back as the display name.
                    a.setLocality(address);

                    addresses.add(a);
                }
                return new GeocodeResult(addresses, collectLocalities(addresses));
            }
        } catch (JSONException | IOException e) {
            Timber.w(e, e.getMessage());
        }
        return null;
    }

    /**
     * Produces one name per address in the same order, which keeps names aligned with addresses.
     */
    private static ArrayList<String> collectLocalities(List<Address> addresses) {
        // Convert the addresses to strings
        final ArrayList<String> arrayList = new ArrayList<>();
        for (Address address : addresses) {
            arrayList.add(address.getLocality());
        }
        return arrayList;
    }

    /**
     * Joins street, house number, postal code, locality and country with ", ". Example:
     * thoroughfare "Main St", subThoroughfare "5", postal code "10115", locality "Berlin" and a
     * country code equal to the device locale's country give "Main St 5, 10115 Berlin".
     */
    private static ArrayList<String> formatAddresses(List<Address> addresses) {
        if (addresses == null) return null;
        String str;
        Locale locale = Locale.getDefault();

        final ArrayList<String> arrayList = new ArrayList<>();
        for (Address address : addresses) {
            str = "";
            if (!TextUtils.isEmpty(address.getThoroughfare())) {
                str += address.getThoroughfare();
            } else if (!TextUtils.isEmpty(address.getFeatureName())) {
                str += address.getFeatureName();
            }
            // The house number is added only after a street or feature name.
            if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(address.getSubThoroughfare())) {
                str += " " + address.getSubThoroughfare();
            }

            if (!TextUtils.isEmpty(str)) {
                str += ", ";
            }

            if (!TextUtils.isEmpty(address.getPostalCode())) {
                str += address.getPostalCode();
                if (!TextUtils.isEmpty(address.getLocality()))
                    str += " " + address.getLocality();
                str += ", ";
            } else if (!TextUtils.isEmpty(address.getLocality())) {
                str += address.getLocality();
                str += ", ";
            }

            // The country name is added only when the address's country differs from the device
            // locale's, or when the address has no country code.
            if (!TextUtils.isEmpty(address.getCountryCode()) && locale != null) {
                if (!address.getCountryCode().equals(locale.getCountry())
                        && !TextUtils.isEmpty(address.getCountryName())) {
                    str += address.getCountryName();
                }
            } else if (!TextUtils.isEmpty(address.getCountryName())) {
                str += address.getCountryName();
            }

            // Removes the separator left after the last part, so an address with only a postal
            // code comes out as just the code.
            if (str.endsWith(", ")) {
                str = str.substring(0, str.length() - 2);
            }
            arrayList.add(str);
        }
        return arrayList;
    }

    @Override
    protected void onPostExecute(GeocodeResult strings) {
        // The result is null when both lookups failed, so the callback has to handle null.
        listener.onGeocoded(strings);
    }

    public interface GeocodeCallback {
        void onGeocoded(GeocodeResult result);
    }

    /**
     * In both construction paths, names.get(i) describes addresses.get(i).
     */
    public final static class GeocodeResult {
        public final ArrayList<String> names;
        public final List<Address> addresses;

        private GeocodeResult(List<Address> addresses, ArrayList<String> names) {
            this.addresses = addresses;
            this.names = names;
        }
    }
}
