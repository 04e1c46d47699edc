/*
 * Drawer action that opens the FAQ through the owner's contactsLazy; the SupportLauncher is
 * created on its first get() and shared with FeedbackAction.
 */
package net.zalmevex.android.navdrawer;

import android.support.v7.app.AppCompatActivity;

final class FaqAction implements ProfileDrawer.ProfileAction {
    private final ProfileDrawer owner;
    private final AppCompatActivity activity;

    FaqAction(final ProfileDrawer owner, final AppCompatActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void run() {
        owner.contactsLazy.get().openFaq(activity);
    }

}
