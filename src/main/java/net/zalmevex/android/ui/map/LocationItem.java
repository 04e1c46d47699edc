/*
 * Pairs a LocationModel with a label, copying its coordinates into a LatLng once, so later changes
 * to the model do not move it; visible starts true.
 */
package net.zalmevex.android.ui.map;

import com.google.android.gms.maps.model.LatLng;

import net.zalmevex.android.model.LocationModel;

public final class LocationItem {
    public final LocationModel location;
    public final String label;
    public final LatLng position;
    public boolean visible = true;

    public LocationItem(LocationModel location, String label) {
        this.location = location;
        this.label = label;
        position = new LatLng(location.getLatitude(), location.getLongitude());
    }
}
