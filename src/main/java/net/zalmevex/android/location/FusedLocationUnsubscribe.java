package net.zalmevex.android.location;

/**
 * Disconnects the owner's client when the subscriber unsubscribes.
 */
final class FusedLocationUnsubscribe implements rx.b.a_2 {
    private final FusedLocationOnSubscribe owner;

    @Override
    public final void call() {
        owner.client.disconnect();
    }

    FusedLocationUnsubscribe(FusedLocationOnSubscribe fusedLocationOnSubscribe) {
        owner = fusedLocationOnSubscribe;
    }
}
