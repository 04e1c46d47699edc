package net.zalmevex.android.util.common;

import android.content.Context;
import android.text.TextUtils;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.ZoneactionModel;

/**
 * What a member's last location shows in lists: an icon, a text and a prefix for its time.
 */
public final class LocationNotificationHelper {

    private LocationNotificationHelper() {
    }

    public static final class NotificationContent {
        /** Icon of the kind of location. */
        public final int iconResId;
        /** The place: zone, title or address. */
        public final String text;
        /** String shown before the time, or -1 for none. */
        public final int textResId;

        NotificationContent(int iconResId, String text, int textResId) {
            this.iconResId = iconResId;
            this.text = text;
            this.textResId = textResId;
        }
    }

    /**
     * A zone action shows the zone it entered or left, an alarm and a check-in their place with
     * their own icon and prefix, any other location its place. Without a location the content
     * says there is none yet.
     */
    public static NotificationContent createNotificationContent(Context context, LocationModel location) {
        if (location == null) {
            return new NotificationContent(0, context.getString(R.string.tile_location_no_location_yet), -1);
        }
        if (location instanceof ZoneactionModel) {
            ZoneactionModel zoneaction = (ZoneactionModel) location;
            String zoneTitle = zoneaction.getZone() != null ? zoneaction.getZone().getTitle()
                    : !TextUtils.isEmpty(zoneaction.getTitle()) ? zoneaction.getTitle()
                    : context.getString(R.string.deleted_zone);
            return zoneaction.getDir() == ZoneactionModel.Dir.IN
                    ? new NotificationContent(R.drawable.icn_zone_enter_transparent,
                            context.getString(R.string.event_grouppicker_enterplace, zoneTitle), -1)
                    : new NotificationContent(R.drawable.icn_zone_exit_transparent,
                            context.getString(R.string.event_grouppicker_leaveplace, zoneTitle), -1);
        }
        String place = !TextUtils.isEmpty(location.getTitle()) ? location.getTitle()
                : !TextUtils.isEmpty(location.getAddress()) ? location.getAddress()
                : location.getAddressMedium() != null ? location.getAddressMedium() : "";
        if (EventModel.ModelType.ALERT.equals(location.getType())) {
            return new NotificationContent(R.drawable.ic_alarm, place, R.string.actionbar_title_alarm);
        }
        if (EventModel.ModelType.CHECKIN.equals(location.getType())) {
            return new NotificationContent(R.drawable.icon_tracking_location, place, R.string.actionbar_title_checkin);
        }
        return new NotificationContent(R.drawable.icon_tracking_location, place, -1);
    }
}
