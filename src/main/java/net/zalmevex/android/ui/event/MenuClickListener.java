/*
 * Forwards each click to the static EventItemView.onMenuClick with the item view given to create;
 * the clicked view is dropped.
 */
package net.zalmevex.android.ui.event;

import android.view.View;

final class MenuClickListener implements View.OnClickListener {
    private final EventItemView itemView;

    private MenuClickListener(EventItemView itemView) {
        this.itemView = itemView;
    }

    public static View.OnClickListener create(EventItemView itemView) {
        return new MenuClickListener(itemView);
    }

    @Override
    public final void onClick(View v) {
        EventItemView.onMenuClick(itemView);
    }
}
