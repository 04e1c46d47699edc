/*
 * Click listener that binds an item view, an image and an event, and on each click calls
 * EventItemView.onImageClick with all three.
 */
package net.zalmevex.android.ui.event;

import android.view.View;

import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.ImageModel;

final class ImageClickListener implements View.OnClickListener {
    private final EventItemView itemView;
    private final ImageModel image;
    private final EventModel event;

    private ImageClickListener(EventItemView itemView, ImageModel image, EventModel event) {
        this.itemView = itemView;
        this.image = image;
        this.event = event;
    }

    public static View.OnClickListener create(EventItemView itemView, ImageModel image, EventModel event) {
        return new ImageClickListener(itemView, image, event);
    }

    @Override
    public final void onClick(View v) {
        // The clicked view is not forwarded; only the three values captured by create reach
        // onImageClick.
        EventItemView.onImageClick(itemView, image, event);
    }
}
