/*
 * Records, for the signed-in user, the last read event id of one notification type, chosen by the
 * "extra_notification_type" string extra. Without an account or a stored current user the intent
 * is left unread and nothing is saved.
 */
package net.zalmevex.android.service;

import android.app.IntentService;
import android.content.Intent;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.NotificationDataHelper;
import net.zalmevex.android.util.common.AccountUtils;
import timber.log.Timber;

/**
 * Marks the events of one notification type as read for the current user.
 */
public class SetEventsReadService extends IntentService {

	public SetEventsReadService() {
		super("SetEventsReadService");
	}

	/**
	 * Saves the last read event id for the notification type given in the intent.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		final FamilonetApplication application = FamilonetApplication.from(this);

		// Both checks must pass before the extra is read, so a missing account or missing current
		// user silently ends the run.
		if (AccountUtils.hasAccount(this)) {
			UserModel currentUser = DataStore.from(application).getCurrentUser();
			if (currentUser != null) {
				String strInput = intent.getStringExtra("extra_notification_type");
				// Enum.valueOf needs the exact constant name. A null extra throws
				// NullPointerException and an unknown name throws IllegalArgumentException, and
				// neither is caught here.
				NotificationDataHelper.NotificationType type = NotificationDataHelper.NotificationType.valueOf(strInput);
				switch (type) {
					case CHAT:
						NotificationDataHelper.saveLastReadChatEventId(currentUser.getCircles(), application);
						break;
					case NOTICE:
						NotificationDataHelper.saveLastReadNoticeEventId(currentUser.getCircles(), application);
						break;
					case USER:
						NotificationDataHelper.saveLastReadUserEventId(currentUser.getCircles(), application);
						break;
					case ZONEACTION:
						NotificationDataHelper.saveLastReadZoneactionEventId(currentUser.getCircles(), application);
						break;
					case ALERT:
						NotificationDataHelper.saveLastReadAlertEventId(currentUser.getCircles(), application);
						break;
					case REQUEST:
						NotificationDataHelper.saveLastReadRequestEventId(currentUser.getCircles(), application);
						break;
					case INVITATION:
						// Invitations are keyed by the user's id, while every other type is saved
						// across the user's circles.
						NotificationDataHelper.saveLastReadInvitationId(currentUser.getId(), application);
						break;
					default:
						Timber.w("Unknown type %s", type);
				}
			}
		}
	}
}
