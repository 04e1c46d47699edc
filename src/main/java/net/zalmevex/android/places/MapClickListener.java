/*
 * Click listener for the overlay covering the map; it opens the zone editor through the host
 * activity, so the fragment must be hosted by FencesSettingsActivity for the cast to succeed.
 */
package net.zalmevex.android.places;

import android.view.View;

final class MapClickListener implements View.OnClickListener {
    private final FenceMembersFragment fragment;

    private MapClickListener(final FenceMembersFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final FenceMembersFragment fragment) {
        return new MapClickListener(fragment);
    }

    @Override
    public final void onClick(final View view) {
        ((FencesSettingsActivity) fragment.getActivity()).openEditor();
    }
}
