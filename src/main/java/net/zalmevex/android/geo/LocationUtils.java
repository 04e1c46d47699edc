/*
 * Resolution starts in resolveFields, which copies any cached values into the location and checks
 * the requested fields. When a field is still missing it hands off to AddressTask, which geocodes
 * off the main thread. In onPostExecute the task writes the cache, fills the empty fields and
 * calls the listener. The cache lives on the lazily created singleton, and AddressTask reaches it
 * through getInstance. apply only fills empty fields, so values a location already has are not
 * replaced by cached or geocoded ones.
 */
package net.zalmevex.android.geo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.ZoneModel;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Fills in the title and address of locations that only have coordinates, in the background, and
 * tells the view that asked when they are known. Results are kept by location id, so a view bound
 * again to the same location gets them at once.
 */
public final class LocationUtils {

    public enum LocationField {title, address, addressMedium}

    public interface LocationListener {
        void onTitleResolved(LocationModel location);

        void onAddressResolved(LocationModel location);
    }

    private static LocationUtils instance;

    /**
     * Resolved values by location id: title, address, medium address.
     */
    private final Map<String, String[]> resolved = new HashMap<>();

    public static synchronized LocationUtils getInstance() {
        if (instance == null) {
            instance = new LocationUtils();
        }
        return instance;
    }

    /**
     * @return true when all fields are known now, false when a lookup was started and listener
     * hears of its results, null when the location has no coordinates to look up
     */
    public Boolean resolveFields(Context context, LocationModel location, LocationListener listener,
                                 LocationField... fields) {
        // A location without an id skips the cache both here and in onPostExecute, so only that
        // object itself keeps its resolved values.
        String[] known = location.getId() != null ? resolved.get(location.getId()) : null;
        if (known != null) {
            apply(location, known);
        }
        boolean complete = true;
        // complete stays true only if every requested field is non-empty; with no fields passed
        // the loop does nothing and the method returns true.
        for (LocationField field : fields) {
            complete &= !TextUtils.isEmpty(get(location, field));
        }
        if (complete) {
            return true;
        }
        if (!location.hasCoordinates()) {
            return null;
        }
        // Tasks run on the shared thread pool, so several lookups can run at once; their results
        // reach the caller only through listener.
        new AddressTask(context, location, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return false;
    }

    /**
     * Title and address together ("Home, Main St 5, Town"), or whichever is known, or the
     * geocoding-progress text.
     */
    public static String getLocationText(Context context, LocationModel location) {
        // A title equal to the address, for example both "Park", gives "Park" once rather than
        // "Park, Park".
        String title = location.getTitle();
        String address = location.getAddress();
        if (TextUtils.isEmpty(address) || TextUtils.equals(title, address)) {
            return TextUtils.isEmpty(title) ? context.getString(R.string.geocoding_progress) : title;
        }
        return TextUtils.isEmpty(title) ? address : title + ", " + address;
    }

    /**
     * title and address map to their own getters; any other field reads the medium address.
     */
    private static String get(LocationModel location, LocationField field) {
        switch (field) {
            case title:
                return location.getTitle();
            case address:
                return location.getAddress();
            default:
                return location.getAddressMedium();
        }
    }

    /**
     * values is indexed as title, address, medium address, the order in which onPostExecute builds
     * it.
     */
    private static void apply(LocationModel location, String[] values) {
        if (TextUtils.isEmpty(location.getTitle())) {
            location.setTitle(values[0]);
        }
        if (TextUtils.isEmpty(location.getAddress())) {
            location.setAddress(values[1]);
        }
        if (TextUtils.isEmpty(location.getAddressMedium())) {
            location.setAddressMedium(values[2]);
        }
    }

    /**
     * Reverse geocodes one location with the platform Geocoder, else with the web geocode API.
     */
    public static final class AddressTask extends AsyncTask<Void, Void, Address> {
        private final Context context;
        private final LocationModel location;
        private final LocationListener listener;

        @Inject OkHttpClient httpClient;

        AddressTask(Context context, LocationModel location, LocationListener listener) {
            this.context = context;
            this.location = location;
            this.listener = listener;
            // Injecting in the constructor sets httpClient before doInBackground can use it.
            FamilonetApplication.from(context).sessionManager.inject(this);
        }

        @Override
        protected Address doInBackground(Void... params) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            try {
                List<Address> list = null;
                try {
                    // Asks for at most one result; an IOException, a null list or an empty list
                    // all fall through to the web lookup instead of ending the task.
                    list = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                } catch (IOException e) {
                    Timber.w(e, "platform geocoder failed");
                }
                if (list != null && !list.isEmpty()) {
                    return list.get(0);
                }
                Uri uri = Uri.parse("https://maps.google.com/maps/api/geocode/json").buildUpon()
                        .appendQueryParameter("sensor", "true")
                        .appendQueryParameter("latlng", latitude + "," + longitude)
                        .build();
                Request request = new Request.Builder().url(uri.toString()).addHeader("Accept", "application/json").build();
                // Any failure here, whether network, missing body or malformed JSON, is caught
                // below and yields null.
                JSONObject root = new JSONObject(httpClient.newCall(request).execute().body().string());
                JSONArray results = root.optJSONArray("results");
                // Only a status of OK with at least one result counts, and only the first result's
                // formatted_address becomes the single address line.
                if ("OK".equals(root.optString("status")) && results != null && results.length() > 0) {
                    Address address = new Address(Locale.getDefault());
                    address.setAddressLine(0, results.getJSONObject(0).optString("formatted_address"));
                    return address;
                }
            } catch (Exception e) {
                Timber.w(e, "reverse geocoding failed");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            // null means both lookups failed; the listener is not called, so the view keeps
            // whatever it already showed.
            if (address == null) {
                return;
            }
            List<String> lines = new ArrayList<>();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                lines.add(address.getAddressLine(i));
            }
            String full = TextUtils.join(", ", lines);
            // Thoroughfare "Main St", sub-thoroughfare "5" and locality "Town" give street "Main
            // St 5" and medium "Main St 5, Town"; without a thoroughfare, medium falls back to the
            // full joined lines.
            String street = TextUtils.isEmpty(address.getThoroughfare()) ? null
                    : address.getThoroughfare() + (TextUtils.isEmpty(address.getSubThoroughfare()) ? "" : " " + address.getSubThoroughfare());
            String medium = street == null ? full
                    : TextUtils.isEmpty(address.getLocality()) ? street : street + ", " + address.getLocality();
            ZoneModel zone = location.getZone();
            // When the location has a zone, its title is used; otherwise the feature name, or the
            // medium address when that is empty.
            String title = zone != null ? zone.getTitle() : !TextUtils.isEmpty(address.getFeatureName()) ? address.getFeatureName() : medium;
            String[] values = {title, full, medium};
            // Cached by id only, so a later resolveFields call for the same id can find these
            // values without a new lookup.
            if (location.getId() != null) {
                getInstance().resolved.put(location.getId(), values);
            }
            apply(location, values);
            if (listener != null) {
                // Both callbacks fire on each successful result, even if the caller asked for only
                // one field.
                listener.onTitleResolved(location);
                listener.onAddressResolved(location);
            }
        }
    }
}
