/*
 * Long-click listener holding one item view and one event, passing both to
 * EventItemView.onEventSelectLongClick on every long press.
 */
package net.zalmevex.android.ui.event;

import android.view.View;

import net.zalmevex.android.model.EventModel;

final class EventSelectLongClickListener implements View.OnLongClickListener {
    private final EventItemView itemView;
    private final EventModel event;

    private EventSelectLongClickListener(EventItemView itemView, EventModel event) {
        this.itemView = itemView;
        this.event = event;
    }

    public static View.OnLongClickListener create(EventItemView itemView, EventModel event) {
        return new EventSelectLongClickListener(itemView, event);
    }

    @Override
    public final boolean onLongClick(View v) {
        // The result returns unchanged to Android; true marks the long press as consumed, so the
        // view does not also fire a click.
        return EventItemView.onEventSelectLongClick(itemView, event);
    }
}
