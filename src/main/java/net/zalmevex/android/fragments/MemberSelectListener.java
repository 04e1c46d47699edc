/*
 * Adapts item clicks from ModelClickViewHolder to the given MemberFragment: each clicked item is
 * cast to MemberItem and passed to openProfile, so any other item type throws ClassCastException.
 */
package net.zalmevex.android.fragments;

import android.view.View;

import net.zalmevex.android.ui.ModelClickViewHolder;
import net.zalmevex.android.ui.member.MemberItem;

final class MemberSelectListener implements ModelClickViewHolder.ItemClickListener {

    private final MemberFragment memberFragment;


    MemberSelectListener(MemberFragment memberFragment) {
        this.memberFragment = memberFragment;
    }

    @Override
    public final void onItemClick(Object item, View v) {
        memberFragment.openProfile((MemberItem) item);
    }
}
