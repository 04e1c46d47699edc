/*
 * Builds the member list of a group for the current user. Each stored user of the group is paired
 * with its loaded location event and a flag telling whether it is the current user. The list is
 * then sorted with the repository's comparator. A null user or group id gives an empty list.
 */
package net.zalmevex.android.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.data.Member;
import net.zalmevex.android.util.common.LocationStore;

final class MembersCallable implements Callable {
    private final CircleRepository repository;
    private final UserModel user;
    private final String groupId;
    private final boolean sortMembers;

    private MembersCallable(CircleRepository repository, UserModel user, String groupId) {
        this.repository = repository;
        this.user = user;
        this.groupId = groupId;
        // Sorting is always on, since this is the only constructor.
        this.sortMembers = true;
    }

    public static Callable create(CircleRepository repository, UserModel user, String groupId) {
        return new MembersCallable(repository, user, groupId);
    }

    @Override
    public Object call() {
        List<Member> members;
        if (user != null && groupId != null) {
            List<UserModel> users = repository.dataStore.getUsers(groupId);
            members = new ArrayList<>();
            for (UserModel userModel : users) {
                members.add(Member.create(userModel,
                        LocationStore.loadLocationEvent(repository.dataStore, groupId, userModel.getId()),
                        user.getId().equals(userModel.getId())));
            }

            if (sortMembers) {
                // The comparator puts alerting members first, then logged-in ones, then those with
                // the newest location date.
                Collections.sort(members, new CircleRepository.MemberComparator());
            }
        } else {
            members = new ArrayList<>();
        }
        return members;
    }
}
