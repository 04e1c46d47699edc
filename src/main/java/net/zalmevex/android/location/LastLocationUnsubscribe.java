/*
 * Unsubscribe action for a last-location Single that disconnects the GoogleApiClient stored on its
 * per-subscription LastLocationOnSubscribe.
 */
package net.zalmevex.android.location;

import rx.functions.Action0;

final class LastLocationUnsubscribe implements Action0 {
    private final LastLocationOnSubscribe owner;

    @Override
    public final void call() {
        owner.client.disconnect();
    }

    LastLocationUnsubscribe(LastLocationOnSubscribe lastLocationOnSubscribe) {
        owner = lastLocationOnSubscribe;
    }
}
