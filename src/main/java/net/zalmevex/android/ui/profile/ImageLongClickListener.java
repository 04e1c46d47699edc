/*
 * Forwards a long press on a checkin image to the EventView's callback as a long click at its
 * current position, and consumes the event.
 */
package net.zalmevex.android.ui.profile;

import android.view.View;

final class ImageLongClickListener implements View.OnLongClickListener {
    private final EventView view;

    private ImageLongClickListener(EventView view) {
        this.view = view;
    }

    public static View.OnLongClickListener create(EventView view) {
        return new ImageLongClickListener(view);
    }

    @Override
    public final boolean onLongClick(View v) {
        view.eventActionCallback.onItemLongClick(view.position);
        return true;
    }
}
