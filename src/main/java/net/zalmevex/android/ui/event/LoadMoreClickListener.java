/*
 * Loads the next page of older events into an EventAdapter when clicked. It reports the start to
 * the list callback, fetches up to 50 more events from the data store, appends them, rebuilds the
 * display items, shifts stored selection positions by the number of rows gained, and finally
 * notifies the adapter and reports how many items were inserted.
 */
package net.zalmevex.android.ui.event;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zalmevex.android.model.EventModel;

final class LoadMoreClickListener implements View.OnClickListener {
    private final EventAdapter adapter;

    private LoadMoreClickListener(EventAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(EventAdapter adapter) {
        return new LoadMoreClickListener(adapter);
    }

    @Override
    public final void onClick(View v) {
        adapter.listCallback.onLoadStarted();

        // The offset is loadedEventCount, so events already loaded are skipped; the active group
        // id is passed along with the query.
        final List<EventModel> oldEventList = adapter.dataStore.getEventList(adapter.loadedEventCount, 50, null,
                null, false, EventAdapter.eventTypes, false, null, false, adapter.dataStore.getActiveGroupId());
        final EventModel[] olderEvents = oldEventList.toArray(new EventModel[oldEventList.size()]);

        adapter.pageSize += olderEvents.length;
        adapter.previousItemCount = adapter.displayItems.size();

        synchronized (adapter.events) {
            Collections.addAll(adapter.events, olderEvents);
        }

        int itemCountBefore = adapter.displayItems.size();

        synchronized (adapter.displayItems) {
            adapter.displayItems.clear();
            adapter.displayItems.addAll(adapter.buildDisplayItems(adapter.events));
        }

        adapter.updateLoadedCount();

        int itemCountDiffAfterInserts = adapter.displayItems.size() - itemCountBefore;
        final List<Integer> oldPositions = new ArrayList<>(adapter.selectedPositions);
        adapter.selectedPositions.clear();
        // Example: 30 rows become 80 and every event is now loaded, so the offset is 50 minus 1,
        // or 49, and selected row 3 moves to 52.
        final int positionOffset = itemCountDiffAfterInserts - (adapter.loadedEventCount < adapter.totalEventCount ? 0 : 1);

        for (final int oldPosition : oldPositions) {
            adapter.selectedPositions.add(oldPosition + positionOffset);
        }

        adapter.notifyDataSetChanged();
        int itemCountChange = adapter.displayItems.size() - adapter.previousItemCount
                + (adapter.loadedEventCount >= adapter.totalEventCount ? 0 : 1);
        adapter.listCallback.onItemsInserted(itemCountChange);
    }
}
