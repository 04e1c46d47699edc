/*
 * Drawer action that shares through the owner's avatarLazy, so the RecommendationShare is created
 * on first use and the same one is reused afterwards.
 */
package net.zalmevex.android.navdrawer;

import android.support.v7.app.AppCompatActivity;

final class OtherShareAction implements ProfileDrawer.ProfileAction {
    private final ProfileDrawer owner;
    private final AppCompatActivity activity;

    OtherShareAction(final ProfileDrawer owner, final AppCompatActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void run() {
        owner.avatarLazy.get().share(activity);
    }

}
