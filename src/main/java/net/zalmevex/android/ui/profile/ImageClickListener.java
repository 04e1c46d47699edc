/*
 * Handles taps on a checkin image: in the owning EventView's selection mode it forwards the
 * owner's position as an item click, and otherwise it opens AlbumSliderActivity for the image with
 * the event's circle and publisher ids.
 */
package net.zalmevex.android.ui.profile;

import android.view.View;

import net.zalmevex.android.activities.AlbumSliderActivity;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.ImageModel;

final class ImageClickListener implements View.OnClickListener {
    private final EventView owner;
    private final ImageModel image;
    private final EventModel event;

    private ImageClickListener(EventView owner, ImageModel image, EventModel event) {
        this.owner = owner;
        this.image = image;
        this.event = event;
    }

    public static View.OnClickListener create(EventView owner, ImageModel image, EventModel event) {
        return new ImageClickListener(owner, image, event);
    }

    @Override
    public final void onClick(View view) {
        // Reads the owner's fields when the tap happens, so its callback and position must already
        // be set.
        if (owner.eventActionCallback.isSelectionMode()) {
            owner.eventActionCallback.onItemClick(owner.position);
        } else {
            AlbumSliderActivity.startFromMember(owner.getContext(), image, event.getCircleId(), event.getPublisherId());
        }
    }
}
