package net.zalmevex.android.ui.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;

import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.ZoneModel;

/**
 * A marker for a user or a zone. It is always a leaf, so DistanceClusterer merges it, and it
 * expands to itself at every threshold. Equality and hashing follow the user and zone ids.
 */
public final class UserMarker extends MapItem {
    public final UserModel user;
    public final ZoneModel zone;
    public final boolean leaf;
    public Drawable icon;

    public UserMarker(double lat, double lng, Drawable icon, UserModel user, ZoneModel zone) {
        super(lat, lng);
        this.icon = icon;
        this.user = user;
        this.zone = zone;
        leaf = true;
    }

    @Override
    public ArrayList<MapItem> getLeaves(double minDistance) {
        return new ArrayList<>(Collections.singletonList((MapItem) this));
    }

    @Override
    public boolean isLeaf() {
        return leaf;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof UserMarker))
            return false;

        if (this == obj) {
            return true;
        }
        UserMarker marker = (UserMarker) obj;
        // Only the ids of fields that are non-null on this marker are compared; a null user or
        // zone here accepts any value in that field of the other marker.
        return !((user != null && (marker.user == null || !user.getId().equals(marker.user.getId()))) ||
                (zone != null && (marker.zone == null || !zone.getId().equals(marker.zone.getId()))));

    }

    @Override
    public int hashCode() {
        // Uses the user id if present, else the zone id, else the default identity hash.
        if (user != null) {
            return user.getId().hashCode();
        } else if (zone != null) {
            return zone.getId().hashCode();
        } else {
            return super.hashCode();
        }
    }
}
