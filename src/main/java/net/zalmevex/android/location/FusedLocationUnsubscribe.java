/*
 * Unsubscribe action for a location-update stream that disconnects the GoogleApiClient stored on
 * its per-subscription FusedLocationOnSubscribe.
 */
package net.zalmevex.android.location;

import rx.functions.Action0;

final class FusedLocationUnsubscribe implements Action0 {
    private final FusedLocationOnSubscribe owner;

    @Override
    public final void call() {
        owner.client.disconnect();
    }

    FusedLocationUnsubscribe(FusedLocationOnSubscribe fusedLocationOnSubscribe) {
        owner = fusedLocationOnSubscribe;
    }
}
