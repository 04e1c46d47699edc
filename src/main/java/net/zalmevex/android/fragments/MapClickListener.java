/*
 * Click listener, made through create, that ignores which view was clicked and calls onMapClick on
 * the FamilyMapFragment it holds.
 */
package net.zalmevex.android.fragments;

import android.view.View;

final class MapClickListener implements View.OnClickListener {
    private final FamilyMapFragment fragment;
    
    private MapClickListener(final FamilyMapFragment fragment) {
        this.fragment = fragment;
    }
    
    public static View.OnClickListener create(final FamilyMapFragment fragment) {
        return new MapClickListener(fragment);
    }
    
    @Override
    public void onClick(final View view) {
        this.fragment.onMapClick();
    }
}
