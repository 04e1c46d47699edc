/*
 * Handles taps on the profile's call button by opening a dialer prefilled with the shown user's
 * phone number, offered through a chooser titled with the call string.
 */
package net.zalmevex.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import net.zalmevex.android.beta.R;

final class CallButtonClickListener implements View.OnClickListener {

    private final MemberProfileFragment fragment;

    CallButtonClickListener(final MemberProfileFragment profileFragment) {
        this.fragment = profileFragment;
    }

    @Override
    public void onClick(final View v) {
        // The number is read from the fragment when the tap happens, so it reflects the user last
        // loaded by reloadUser.
        final Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + fragment.user.getPhone()));
        fragment.startActivity(Intent.createChooser(callIntent, fragment.getString(R.string.actionbar_title_call)));
    }
}
