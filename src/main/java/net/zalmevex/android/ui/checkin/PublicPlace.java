/*
 * Holds a place's name, address, place id, coordinates and an optional photo reference, built
 * either from a Places API Place through fromPlace or restored from a Parcel. writeToParcel and
 * the Parcel constructor must handle the seven fields in the same order: extraText, name, address,
 * photoReference, placeId, latitude, longitude. CREATOR lets Android rebuild instances from a
 * Bundle or an Intent.
 */
package net.zalmevex.android.ui.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.places.Place;

import org.json.JSONArray;
import org.json.JSONException;

import timber.log.Timber;

public class PublicPlace implements Parcelable {
    private String photoReference;
    private String extraText = null;
    public String placeId;
    public String name;
    public String address;
    public double latitude;
    public double longitude;

    public static final Parcelable.Creator<PublicPlace> CREATOR =
            new Parcelable.Creator<PublicPlace>() {

                public PublicPlace createFromParcel(Parcel in) {
                    return new PublicPlace(in);
                }

                public PublicPlace[] newArray(int size) {
                    return new PublicPlace[size];
                }
            };

    public static PublicPlace fromPlace(Place place) {
        // A null place yields null instead of throwing, so callers must check the result.
        if (place == null) {
            return null;
        }
        String name = place.getName().toString();
        String address = place.getAddress().toString();
        String placeId = place.getId();
        JSONArray photoList = new JSONArray();
        String photo_reference = null;
        if (photoList.length() > 0) {
            try {
                photo_reference = photoList.getJSONObject(0).optString("photo_reference");
            } catch (JSONException e) {
                Timber.w(e, e.getMessage());
            }
        }
        double latitude = place.getLatLng().latitude;
        double longitude = place.getLatLng().longitude;
        return new PublicPlace(name, address, photo_reference, placeId, latitude, longitude);
    }

    /**
     * The fields are read in exactly the order writeToParcel writes them; reordering either side
     * would shift every value after the change.
     */
    public PublicPlace(Parcel in) {
        extraText = in.readString();
        name = in.readString();
        address = in.readString();
        photoReference = in.readString();
        placeId = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public PublicPlace(String name, String address, String photoReference, String placeId, double latitude, double longitude) {
        this.name = name;
        this.address = address;
        this.photoReference = photoReference;
        this.latitude = latitude;
        this.longitude = longitude;
        this.placeId = placeId;
    }

    /**
     * Only NaN in either value marks the coordinates as missing, so a point at 0.0, 0.0 still
     * counts as having coordinates.
     */
    public final boolean hasCoordinates() {
        return !Double.isNaN(latitude) && !Double.isNaN(longitude);
    }

    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // extraText is written even when it is null, as it is after the field constructor, because
        // writeString accepts null and the reader expects this slot first.
        dest.writeString(extraText);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(photoReference);
        dest.writeString(placeId);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }
}
