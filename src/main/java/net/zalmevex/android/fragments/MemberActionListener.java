/*
 * Item click handler for MemberFragment that ignores which item and view were clicked and always
 * asks the fragment to open a new circle.
 */
package net.zalmevex.android.fragments;

import android.view.View;

import net.zalmevex.android.ui.ModelClickViewHolder;

final class MemberActionListener implements ModelClickViewHolder.ItemClickListener {
    private final MemberFragment fragment;

    MemberActionListener(MemberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(Object item, View view) {
        fragment.openNewCircle();
    }
}
