/*
 * Declares circle data operations as RxJava results. Lookups of members, the active circle,
 * invitations, circles, events and zones return Single values. Marking notifications read and
 * refreshing return Completable values that carry no data.
 */
package net.zalmevex.android.data;

import java.util.List;

import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.model.data.Member;

import rx.Completable;
import rx.Single;

public interface CircleDataSource {

    Single<List<Member>> getMembers(String groupId);

    Single<CircleModel> getActiveCircle();

    Single<List<InvitationModel>> getInvitations(String groupid);

    Single<List<CircleModel>> getCircles();

    Completable markAlertsAndUpdatesRead();
    Completable markRequestsRead();
    Single<List<EventModel>> getEvents(String userId, String groupId);

    Single<List<ZoneModel>> getZones();

    Completable refresh();
}
