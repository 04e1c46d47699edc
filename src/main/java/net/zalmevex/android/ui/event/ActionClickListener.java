/*
 * Forwards each click to the static EventItemView.onActionClick with the item view bound at
 * creation and the clicked view.
 */
package net.zalmevex.android.ui.event;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
    private final EventItemView itemView;

    /**
     * Private, so instances come only from create.
     */
    private ActionClickListener(EventItemView itemView) {
        this.itemView = itemView;
    }

    public static View.OnClickListener create(EventItemView itemView) {
        return new ActionClickListener(itemView);
    }

    @Override
    public final void onClick(View v) {
        EventItemView.onActionClick(itemView, v);
    }
}
