/*
 * Turns a tap on one notification-center row into a navigation call on the hosting activity. The
 * fragment's adapter makes one listener per bound row, holding the fragment and that row's event.
 * On click, the listener checks that the fragment is still added. It then casts the fragment's
 * activity to NotificationcenterListener and picks the callback from the event type.
 */
package net.zalmevex.android.notificationcenter;

import android.view.View;

import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.NoticeModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.ZoneModel;

final class EventClickListener implements View.OnClickListener {
    private final NotificationcenterFragment adapter;
    private final EventModel event;

    @Override public final void onClick(View v) {
        NotificationcenterFragment hostFragment = adapter;

        // Clicks are ignored once the fragment is no longer added
        if (hostFragment.isAdded()) {
            // The cast assumes the host activity implements NotificationcenterListener; an
            // activity that does not makes every click throw ClassCastException.
            NotificationcenterFragment.NotificationcenterListener eventContainer =
            (NotificationcenterFragment.NotificationcenterListener)hostFragment.getActivity();

            switch( event.getType() ) {
                case CIRCLE_UPDATED:
                case CIRCLE_LEFT:
                case USER_DELETED:
                    eventContainer.onGroupClicked();
                    break;
                case CIRCLE_JOINED:
                case USER_UPDATED:
                    // The associated model is cast per type, so CIRCLE_JOINED and USER_UPDATED
                    // events must carry a UserModel.
                    eventContainer.onUserClicked((UserModel) event.getAssociatedModel());
                    break;
                case ZONE_CREATED:
                case ZONE_DELETED:
                    eventContainer.onGroupSettingsClicked();
                    break;
                case ZONE_UPDATED:
                    eventContainer.onZoneClicked((ZoneModel)event.getAssociatedModel());
                    break;
                case NOTICE:
                    eventContainer.onNoticeClicked((NoticeModel) event.getAssociatedModel());
                    break;
                default:
                    // Any other event type crashes the click instead of being ignored.
                    throw new IllegalArgumentException(
                            "no event click handler for eventtype with id " + event.getType()
                    );
            }
        }
    }

    private EventClickListener(NotificationcenterFragment adapter, EventModel event) {
        this.adapter = adapter;
        this.event = event;
    }

    /**
     * Exposed as the plain OnClickListener type, so callers depend only on the interface.
     */
    public static View.OnClickListener create(NotificationcenterFragment adapter, EventModel event) {
        return new EventClickListener(adapter, event);
    }
}
