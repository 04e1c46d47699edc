/*
 * Forwards clicks on a member panel to the fragment's openPlacesSlide, passing along the clicked
 * view.
 */
package net.zalmevex.android.fragments;

import android.view.View;

final class MemberPanelClickListener implements View.OnClickListener {
    private final MemberFragment fragment;

    private MemberPanelClickListener(MemberFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MemberFragment fragment) {
        return new MemberPanelClickListener(fragment);
    }

    @Override
    public final void onClick(View view) {
        fragment.openPlacesSlide(view);
    }
}
