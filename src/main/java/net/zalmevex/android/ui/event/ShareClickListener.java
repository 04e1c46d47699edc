/*
 * Forwards each click to the static EventItemView.onShareClick, passing the item view given to
 * create together with the view that was clicked.
 */
package net.zalmevex.android.ui.event;

import android.view.View;

final class ShareClickListener implements View.OnClickListener {
    private final EventItemView itemView;

    private ShareClickListener(EventItemView itemView) {
        this.itemView = itemView;
    }

    public static View.OnClickListener create(EventItemView itemView) {
        return new ShareClickListener(itemView);
    }

    @Override
    public final void onClick(View v) {
        EventItemView.onShareClick(itemView, v);
    }
}
