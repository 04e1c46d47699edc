/*
 * Forwards each click to the static EventItemView.onExpandClick with the item view captured at
 * creation; the clicked view argument is ignored.
 */
package net.zalmevex.android.ui.event;

import android.view.View;

final class ExpandClickListener implements View.OnClickListener {
    private final EventItemView itemView;

    private ExpandClickListener(EventItemView itemView) {
        this.itemView = itemView;
    }

    public static View.OnClickListener create(EventItemView itemView) {
        return new ExpandClickListener(itemView);
    }

    @Override
    public final void onClick(View v) {
        EventItemView.onExpandClick(itemView);
    }
}
