/*
 * Loads notification-center events for one user in one group from the repository's data store. The
 * store is asked for at most 100 events of the repository's notification event types, and
 * user-update events that do not matter are then dropped. A Single runs the filtering on
 * subscription. A null user or group id yields an empty list.
 */
package net.zalmevex.android.data;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.zalmevex.android.model.EventModel;

final class EventsCallable implements Callable {
    private final CircleRepository repository;
    private final String userId;
    private final String groupId;

    private EventsCallable(CircleRepository repository, String userId, String groupId) {
        this.repository = repository;
        this.userId = userId;
        this.groupId = groupId;
    }

    public static Callable create(CircleRepository repository, String userId, String groupId) {
        return new EventsCallable(repository, userId, groupId);
    }

    @Override
    public Object call() {
        List<EventModel> events;
        // If either id is missing, an empty list is returned and the store is never queried.
        if (userId != null && groupId != null) {
            List<EventModel> eventList = repository.dataStore.
                    getEventsForNotificationcenter(100,
                            CircleRepository.NOTIFICATION_EVENT_TYPES, userId, groupId);
            events = new ArrayList<>();
            // For example, a USER_UPDATED event whose changes hold only "email" is dropped. One
            // with "tracking" is kept only if the tracking object has this user's id as a key.
            for (EventModel model : eventList) {
                // user updates count only for name, avatar or tracking changes; tracking changes only if they concern this user
                if (model.getType() != EventModel.Type.USER_UPDATED
                        || ((model.getChanges().has("name")
                        || model.getChanges().has("avatar")
                        || model.getChanges().has("tracking"))
                        && (!model.getChanges().has("tracking")
                        || model.getChanges().optJSONObject("tracking").has(userId)))) {
                    events.add(model);
                }
            }
        } else {
            events = new ArrayList<>();
        }
        return events;
    }
}
