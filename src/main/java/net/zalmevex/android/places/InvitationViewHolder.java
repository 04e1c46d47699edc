/*
 * Holder for pending invitation rows, built with a null click listener and a null item provider;
 * the adapter fills in the name and image.
 */
package net.zalmevex.android.places;

import android.view.View;

import net.zalmevex.android.ui.ModelClickViewHolder;
import net.zalmevex.android.ui.member.MemberItem;

public final class InvitationViewHolder extends ModelClickViewHolder<MemberItem, View> {
    public InvitationViewHolder(final View itemView) {
        super(itemView, null, null);
    }
}
