/*
 * Reads the outgoing invitations of one group from the repository's data store when run by a
 * Single. With a null group id or no current user, it returns a new empty list instead.
 */
package net.zalmevex.android.data;

import java.util.ArrayList;
import java.util.concurrent.Callable;

final class InvitationsCallable implements Callable {
    private final CircleRepository repository;
    private final String groupId;

    private InvitationsCallable(CircleRepository repository, String groupId) {
        this.repository = repository;
        this.groupId = groupId;
    }

    public static Callable create(CircleRepository repository, String groupId) {
        return new InvitationsCallable(repository, groupId);
    }

    @Override
    public Object call() {
        if (groupId == null || repository.dataStore.getCurrentUser() == null) {
            return new ArrayList<>();
        }
        return repository.dataStore.getOutgoingInvitations(groupId);
    }
}
