/*
 * Handles clicks on the account header's selection view by opening MyProfileActivity and closing
 * the owning drawer.
 */
package net.zalmevex.android.navdrawer;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import net.zalmevex.android.activities.MyProfileActivity;

final class OpenProfileListener implements AccountHeader.OnAccountHeaderSelectionViewClickListener {
    private final ProfileDrawer profileDrawer;
    private final AppCompatActivity activity;

    OpenProfileListener(final ProfileDrawer profileDrawer, final AppCompatActivity activity) {
        this.profileDrawer = profileDrawer;
        this.activity = activity;
    }

    @Override
    public final boolean onClick(final View view, final IProfile profile) {
        MyProfileActivity.start(activity);
        // drawer is assigned in ProfileDrawer's constructor after this listener is created, but
        // clicks arrive only after construction, so it is set by then. Returning true reports the
        // click as handled.
        profileDrawer.drawer.closeDrawer();
        return true;
    }
}
