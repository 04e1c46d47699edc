/*
 * Holder for member rows that handles change events from both switches: it writes the new state
 * into the item at its adapter position, then forwards the item and the switch to the click
 * listener.
 */
package net.zalmevex.android.places;

import android.view.View;
import android.widget.CompoundButton;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.ui.ModelClickViewHolder;
import net.zalmevex.android.ui.member.MemberItem;

public final class MemberViewHolder extends ModelClickViewHolder<MemberItem, View> implements CompoundButton.OnCheckedChangeListener {
    public MemberViewHolder(final View itemView,
            final ModelClickViewHolder.ItemClickListener<MemberItem> clickListener,
            final ModelClickViewHolder.ItemProvider<MemberItem> itemProvider) {
        super(itemView, clickListener, itemProvider);
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
        // only for members
        if (clickListener != null && itemProvider != null) {
            MemberItem item = itemProvider.getItem(getAdapterPosition());
            // The in switch is recognised by its id; any other switch counts as the out switch.
            boolean isInMode = compoundButton.getId() == R.id.fences_settings_element_switch;
            if (isInMode) {
                // The state is stored before the listener is called, so the listener sees the item
                // already updated.
                item.subscribedIn = b;
            } else {
                item.subscribedOut = b;
            }
            clickListener.onItemClick(item, compoundButton);
        }
    }
}
