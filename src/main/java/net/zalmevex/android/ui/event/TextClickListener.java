/*
 * Click listener bound to an item view and a text string; each click calls
 * EventItemView.onTextClick with the text and the clicked view.
 */
package net.zalmevex.android.ui.event;

import android.view.View;

final class TextClickListener implements View.OnClickListener {
    private final EventItemView itemView;
    private final String text;

    private TextClickListener(EventItemView itemView, String text) {
        this.itemView = itemView;
        this.text = text;
    }

    public static View.OnClickListener create(EventItemView itemView, String text) {
        return new TextClickListener(itemView, text);
    }

    @Override
    public final void onClick(View v) {
        EventItemView.onTextClick(itemView, text, v);
    }
}
