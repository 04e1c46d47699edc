/*
 * Passes drawer clicks to the ProfileAction stored as the clicked item's tag, then closes the
 * drawer and clears the selection.
 */
package net.zalmevex.android.navdrawer;

import android.view.View;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

final class ProfileItemClickListener implements Drawer.OnDrawerItemClickListener {
    private final ProfileDrawer owner;

    ProfileItemClickListener(final ProfileDrawer owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onItemClick(final View view, final int position, final IDrawerItem item) {
        if (item != null) {
            final Object tag = item.getTag();
            if (tag instanceof ProfileDrawer.ProfileAction) {
                ((ProfileDrawer.ProfileAction) tag).run();
                owner.drawer.closeDrawer();
                owner.drawer.getAdapter().deselect();
                return true;
            }
        }
        // Returns false for a null item or an untagged one, such as the expandable parent entry,
        // leaving that click unhandled by this listener.
        return false;
    }
}
