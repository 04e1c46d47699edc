/*
 * Unsubscribe action for a requested-location Single that disconnects the GoogleApiClient stored
 * on its per-subscription LocationUpdatesOnSubscribe.
 */
package net.zalmevex.android.location;

import rx.functions.Action0;

final class LocationUpdatesUnsubscribe implements Action0 {
    private final LocationUpdatesOnSubscribe owner;

    @Override
    public final void call() {
        owner.client.disconnect();
    }

    LocationUpdatesUnsubscribe(LocationUpdatesOnSubscribe locationUpdatesOnSubscribe) {
        owner = locationUpdatesOnSubscribe;
    }
}
