package net.zalmevex.android.location;

/**
 * Disconnects the owner's client when the subscriber unsubscribes.
 */
final class LocationUpdatesUnsubscribe implements rx.b.a_2 {
    private final LocationUpdatesOnSubscribe owner;

    @Override
    public final void call() {
        owner.client.disconnect();
    }

    LocationUpdatesUnsubscribe(LocationUpdatesOnSubscribe locationUpdatesOnSubscribe) {
        owner = locationUpdatesOnSubscribe;
    }
}
