/*
 * Host fragment that inflates a container layout and, on its first resume, adds a
 * FamilyMapFragment to it as a child. It then forwards context and back-press handling to that
 * child. Until the child exists, setContext does nothing and handleBackPressed returns false.
 */
package net.zalmevex.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.zalmevex.android.beta.R;

public final class FamilyMapHostFragment extends BaseTrackedFragment {

    public FamilyMapFragment familyMapFragment;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.default_fragment_layout, container, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The child is created once per host instance, and commitAllowingStateLoss lets the
        // transaction go through even after instance state has been saved.
        if (familyMapFragment == null) {
            familyMapFragment = new FamilyMapFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.child_activity_content_container, familyMapFragment, "FAMILY_MAP")
                    .commitAllowingStateLoss();
        }
    }

    public final void setContext(Context context) {
        if (familyMapFragment != null) {
            familyMapFragment.setContext(context);
        }
    }

    public final boolean handleBackPressed(boolean removeDestination) {
        return familyMapFragment != null && familyMapFragment.handleBackPressed(false, removeDestination);
    }
}
