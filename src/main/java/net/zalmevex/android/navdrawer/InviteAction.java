/*
 * Drawer action that starts the invite flow through the owner's syncManager, which is injected
 * eagerly and had invite() called in the ProfileDrawer constructor.
 */
package net.zalmevex.android.navdrawer;

import android.support.v7.app.AppCompatActivity;

final class InviteAction implements ProfileDrawer.ProfileAction {
    private final ProfileDrawer owner;
    private final AppCompatActivity activity;

    InviteAction(final ProfileDrawer owner, final AppCompatActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void run() {
        owner.syncManager.launchInvite(activity);
    }
}
