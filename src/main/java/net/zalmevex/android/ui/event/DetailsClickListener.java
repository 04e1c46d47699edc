/*
 * Forwards each click to the static EventItemView.onDetailsClick with the item view bound at
 * creation; the clicked view itself is not passed on.
 */
package net.zalmevex.android.ui.event;

import android.view.View;

final class DetailsClickListener implements View.OnClickListener {
    private final EventItemView itemView;

    private DetailsClickListener(EventItemView itemView) {
        this.itemView = itemView;
    }

    public static View.OnClickListener create(EventItemView itemView) {
        return new DetailsClickListener(itemView);
    }

    @Override
    public final void onClick(View v) {
        EventItemView.onDetailsClick(itemView);
    }
}
