/*
 * Long-click listener capturing an item view, an event and a message, and calling
 * EventItemView.onMessageLongClick with them on each long press.
 */
package net.zalmevex.android.ui.event;

import android.view.View;

import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.MessageModel;

final class MessageLongClickListener implements View.OnLongClickListener {
    private final EventItemView itemView;
    private final EventModel event;
    private final MessageModel message;

    private MessageLongClickListener(EventItemView itemView, EventModel event, MessageModel message) {
        this.itemView = itemView;
        this.event = event;
        this.message = message;
    }

    public static View.OnLongClickListener create(EventItemView itemView, EventModel event, MessageModel message) {
        return new MessageLongClickListener(itemView, event, message);
    }

    @Override
    public final boolean onLongClick(View v) {
        // Returning true from that call tells Android the long press was consumed; the pressed
        // view itself is not forwarded.
        return EventItemView.onMessageLongClick(itemView, event, message);
    }
}
