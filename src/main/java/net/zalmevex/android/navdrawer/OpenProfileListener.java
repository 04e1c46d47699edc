package net.zalmevex.android.navdrawer;

import android.support.v7.app.AppCompatActivity;

import com.mikepenz.materialdrawer.a_2;

import net.zalmevex.android.activities.MyProfileActivity;

/**
 * Opens the user's profile screen, then calls the owning drawer; always returns true.
 */
final class OpenProfileListener implements a_2.d_2 {
    private final ProfileDrawer profileDrawer;
    private final AppCompatActivity activity;

    OpenProfileListener(final ProfileDrawer profileDrawer, final AppCompatActivity activity) {
        this.profileDrawer = profileDrawer;
        this.activity = activity;
    }

    @Override
    public final boolean a() {
        final ProfileDrawer profileDrawer = this.profileDrawer;
        final AppCompatActivity activity = this.activity;
        MyProfileActivity.start(activity);
        // The drawer field is read at click time, after the ProfileDrawer constructor has assigned
        // it.
        profileDrawer.drawer.d();
        return true;
    }
}
