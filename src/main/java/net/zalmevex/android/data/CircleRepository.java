package net.zalmevex.android.data;

import java.util.Comparator;
import java.util.List;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.model.data.Member;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.NotificationDataHelper;
import net.zalmevex.android.service.RefreshAccountService;
import net.zalmevex.android.util.SubscriberUtils;
import net.zalmevex.android.util.common.AccountUtils;

import rx.Completable;
import rx.Single;
import rx.SingleSubscriber;
import rx.schedulers.Schedulers;

/**
 * Circle repository handles operations with circles.
 */
public final class CircleRepository implements CircleDataSource {
    private final FamilonetApplication application;
    /**
     * Package-private so the callables in this package can query the store directly.
     */
    final DataStore dataStore;

    /**
     * Event types shown in the notification center. Package-private because EventsCallable passes
     * this array to the query.
     */
    static final EventModel.Type[] NOTIFICATION_EVENT_TYPES = {
            EventModel.Type.CIRCLE_LEFT,
            EventModel.Type.CIRCLE_UPDATED,
            EventModel.Type.USER_DELETED,
            EventModel.Type.USER_UPDATED,
            EventModel.Type.ZONE_CREATED,
            EventModel.Type.ZONE_UPDATED,
            EventModel.Type.ZONE_DELETED,
            EventModel.Type.NOTICE
    };
    private final static EventModel.Type[] REQUEST_EVENT_TYPES = {
            EventModel.Type.REQUEST_CREATED
    };

    public CircleRepository(FamilonetApplication application, DataStore dataStore) {
        this.application = application;
        this.dataStore = dataStore;
    }

    /**
     * Get user members of given group
     * @param groupId ID of group for getting members
     * @return members list sorted by alert state, login state and location date
     */
    public Single<List<Member>> getMembers(String groupId) {
        // The current user is read here, when the method is called, not on subscription. A later
        // user change is not seen by this Single.
        return Single.fromCallable(MembersCallable.create(this, dataStore.getCurrentUser(), groupId))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Orders members with an alert first, then logged-in members. Among logged-in members, the
     * newest location comes first and members with no location come last. Ties return 0, and
     * Collections.sort is stable, so tied members keep the store's order.
     */
    static final class MemberComparator implements Comparator<Member> {
        @Override
        public int compare(final Member emitterA, final Member emitterB) {
            if (emitterA.userModel().getAlert() && !emitterB.userModel().getAlert()) {
                return -1;
            } else if (!emitterA.userModel().getAlert() && emitterB.userModel().getAlert()) {
                return 1;
            }
            if (emitterA.userModel().isLoggedIn() && !emitterB.userModel().isLoggedIn()) {
                return -1;
            } else if (!emitterA.userModel().isLoggedIn() && emitterB.userModel().isLoggedIn()) {
                return 1;
            }
            // Reached only when both members share the same login state. For two logged-out
            // members, location is not compared.
            if (emitterA.userModel().isLoggedIn() || emitterB.userModel().isLoggedIn()) {
                if (emitterA.locationModel() != null && emitterB.locationModel() != null) {
                    // B is compared to A, which gives descending order, so the most recent
                    // location date sorts first.
                    return emitterB.locationModel().getMeasuredOrDate().compareTo(emitterA.locationModel().getMeasuredOrDate());
                } else if (emitterA.locationModel() != null && emitterB.locationModel() == null) {
                    return -1;
                } else if (emitterA.locationModel() == null && emitterB.locationModel() != null) {
                    return 1;
                }
            }
            return 0;
        }

    }

    /**
     * Get active circle of the current user
     *
     * @return single item of circle
     */
    @Override
    public Single<CircleModel> getActiveCircle() {
        // Read once when the method is called. Subscribing later still uses this group id.
        final String activeGroupId = dataStore.getActiveGroupId();

        // Emits an error, not an empty value, when there is no account or no active group, so
        // subscribers must handle onError.
        return Single.create((SingleSubscriber<? super CircleModel> subscriber) -> {
            if (AccountUtils.hasAccount(application) && activeGroupId != null) {
                SubscriberUtils.emitSingleValue(subscriber, dataStore.getModel(activeGroupId, CircleModel.class));
            } else {
                SubscriberUtils.emitSingleError(subscriber, new FamilonetException("Account doesn't exist or activeGroupId == null"));
            }
        });
    }

    /**
     * Get outgoing invitations list
     *
     * @return list of outgoing invitations
     */
    @Override
    public Single<List<InvitationModel>> getInvitations(String groupId) {
        return Single.fromCallable(InvitationsCallable.create(this, groupId))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Get all circles of the current user
     *
     * @return list of circles
     */
    @Override
    public Single<List<CircleModel>> getCircles() {
        return Single.fromCallable(CircleListCallable.create(dataStore))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Mark all alert & common updates events as read
     * @return Completable item if mark successfully done
     */
    @Override
    public Completable markAlertsAndUpdatesRead() {
        // All three last-read markers are saved for the active group only. The group id is looked
        // up when the action runs.
        return Completable.fromAction(() -> {
                    NotificationDataHelper.saveLastReadAlertEventId(
                            new String[]{DataStore.from(application).getActiveGroupId()}, application);
                    NotificationDataHelper.saveLastReadZoneactionEventId(
                            new String[]{DataStore.from(application).getActiveGroupId()}, application);
                    NotificationDataHelper.saveLastReadUserEventId(
                            new String[]{DataStore.from(application).getActiveGroupId()}, application);
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Mark all requests events as read
     * @return Completable item if mark successfully done
     */
    @Override
    public Completable markRequestsRead() {
        return Completable.fromAction(() ->
                NotificationDataHelper.saveLastReadRequestEventId(
                        new String[]{DataStore.from(application).getActiveGroupId()}, application))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Get group or user-related notification events from database, at most 100.
     * @param userId id of user for getting events
     * @param groupId group for check all circle members events
     * @return List of events
     */
    @Override
    public Single<List<EventModel>> getEvents(String userId, String groupId) {
        // Unlike getMembers and getCircles, neither this method nor getZones applies a scheduler,
        // so the query runs on the subscribing thread.
        return Single.fromCallable(EventsCallable.create(this, userId, groupId));
    }

    /**
     * Get zones list of active circle
     * @return zones list of active circle
     */
    @Override
    public Single<List<ZoneModel>> getZones() {
        return Single.fromCallable(ZonesCallable.create(dataStore));
    }

    /**
     * Loads the active circle's account data from the server into the store, off the main thread.
     */
    @Override
    public Completable refresh() {
        return Completable.fromAction(() -> RefreshAccountService.refreshAccount(application, false))
                .subscribeOn(Schedulers.io());
    }
}
