/*
 * Drawer action that opens feedback through the owner's contactsLazy, the same lazily created
 * SupportLauncher that FaqAction uses.
 */
package net.zalmevex.android.navdrawer;

import android.support.v7.app.AppCompatActivity;

final class FeedbackAction implements ProfileDrawer.ProfileAction {
    private final ProfileDrawer owner;
    private final AppCompatActivity activity;

    FeedbackAction(final ProfileDrawer owner, final AppCompatActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void run() {
        owner.contactsLazy.get().openFeedback(activity);
    }

}
