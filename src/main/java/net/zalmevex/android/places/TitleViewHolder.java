/*
 * Holder for section header rows; it takes no click listener or item provider, and the adapter
 * sets its text directly.
 */
package net.zalmevex.android.places;

import android.view.View;

import net.zalmevex.android.ui.ModelClickViewHolder;

public final class TitleViewHolder extends ModelClickViewHolder<String, View> {
    public TitleViewHolder(final View itemView) {
        super(itemView, null, null);
    }
}
