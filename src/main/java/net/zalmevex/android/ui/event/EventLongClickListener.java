/*
 * Long-click listener bound to one item view and one event; each long press calls
 * EventItemView.onEventLongClick with both.
 */
package net.zalmevex.android.ui.event;

import android.view.View;

import net.zalmevex.android.model.EventModel;

final class EventLongClickListener implements View.OnLongClickListener {
    private final EventItemView itemView;
    private final EventModel event;

    private EventLongClickListener(EventItemView itemView, EventModel event) {
        this.itemView = itemView;
        this.event = event;
    }

    public static View.OnLongClickListener create(EventItemView itemView, EventModel event) {
        return new EventLongClickListener(itemView, event);
    }

    @Override
    public final boolean onLongClick(View v) {
        // The boolean from onEventLongClick goes straight back to Android, which treats true as
        // the long press being consumed.
        return EventItemView.onEventLongClick(itemView, event);
    }
}
