/*
 * Deletes the selected history entries once the user confirms the delete dialog. Every event in
 * each selected group is marked hidden and written to the data store, then removed from the
 * adapter's event list. The rows are then rebuilt and redrawn, and selection mode is ended.
 */
package net.zalmevex.android.fragments;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.ui.profile.ProfileHistoryAdapter;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {

    private final MemberProfileFragment fragment;

    private DeleteConfirmListener(final MemberProfileFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(final MemberProfileFragment profileFragment) {
        return new DeleteConfirmListener(profileFragment);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        final ProfileHistoryAdapter adapter = fragment.adapter;
        // The capacity is the number of selected groups, not events, so it is only a starting
        // size.
        final List<EventModel> deleteList = new ArrayList<>(adapter.getSelectedCount());
        for (final int pos : adapter.selectedPositions) {
            final ProfileHistoryAdapter.EventGroup group = (ProfileHistoryAdapter.EventGroup) adapter.getEntry(pos);
            for (final EventModel event : group.events) {
                deleteList.add(event);
            }
        }

        for (final EventModel event : deleteList) {
            event.setHidden(true);
            adapter.dataStore.storeModel(event);

            // The counters drop only when the event was actually in the list, so an event listed
            // twice lowers them once.
            if (adapter.events.remove(event)) {
                adapter.totalEventCount--;
                adapter.eventCount--;
            }
        }

        // The rows must be rebuilt before notifying, or the list would still show the removed
        // groups.
        adapter.buildRows();
        adapter.notifyDataSetChanged();
        fragment.finishSelection();
    }
}
