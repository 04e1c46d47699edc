package net.zalmevex.android.location;

/**
 * Disconnects the owner's client when the subscriber unsubscribes.
 */
final class LastLocationUnsubscribe implements rx.b.a_2 {
    private final LastLocationOnSubscribe owner;

    @Override
    public final void call() {
        owner.client.disconnect();
    }

    LastLocationUnsubscribe(LastLocationOnSubscribe lastLocationOnSubscribe) {
        owner = lastLocationOnSubscribe;
    }
}
