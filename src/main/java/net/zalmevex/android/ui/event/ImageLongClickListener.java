/*
 * Long-click listener capturing an item view, an event and an image; each long press calls
 * EventItemView.onImageLongClick with them.
 */
package net.zalmevex.android.ui.event;

import android.view.View;

import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.ImageModel;

final class ImageLongClickListener implements View.OnLongClickListener {
    private final EventItemView itemView;
    private final EventModel event;
    private final ImageModel image;

    /**
     * Parameter order here is event before image, the reverse of ImageClickListener, so callers
     * must not swap them between the two create methods.
     */
    private ImageLongClickListener(EventItemView itemView, EventModel event, ImageModel image) {
        this.itemView = itemView;
        this.event = event;
        this.image = image;
    }

    public static View.OnLongClickListener create(EventItemView itemView, EventModel event, ImageModel image) {
        return new ImageLongClickListener(itemView, event, image);
    }

    @Override
    public final boolean onLongClick(View v) {
        return EventItemView.onImageLongClick(itemView, event, image);
    }
}
