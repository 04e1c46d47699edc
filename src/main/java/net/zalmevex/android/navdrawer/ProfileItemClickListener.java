package net.zalmevex.android.navdrawer;

import android.view.View;

import com.mikepenz.materialdrawer.c_2;

/**
 * Runs the clicked item's ProfileAction tag and returns true; null items and other tags return
 * false.
 */
final class ProfileItemClickListener implements c_2.a_2 {
    private final ProfileDrawer owner;

    ProfileItemClickListener(final ProfileDrawer owner) {
        this.owner = owner;
    }

    @Override
    public final boolean a(final View view, final com.mikepenz.materialdrawer.c.a.a_2 item) {
        final ProfileDrawer owner = this.owner;
        if (item != null) {
            final Object tag = item.h();
            if (tag instanceof ProfileDrawer.ProfileAction) {
                ((ProfileDrawer.ProfileAction) tag).run();
                // The action runs first, then the owner's drawer is called.
                owner.drawer.d();
                owner.drawer.f().e();
                return true;
            }
        }
        return false;
    }
}
