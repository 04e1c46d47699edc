package net.zalmevex.android;

import android.graphics.Bitmap;

/**
 * A member of the phone's active circle as the watch shows it. The id is the user id of the
 * phone's data item.
 */
public final class FamilyMember {

    final String id;
    final String name;
    final Bitmap image;
    final double latitude;
    final double longitude;

    public FamilyMember(final String id, final String name, final Bitmap image,
                        final double latitude, final double longitude) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
