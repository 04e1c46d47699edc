/*
 * Posts local notifications built from stored account data, but only while the app is not in the
 * foreground. It reads the settings and current user from DataStore, then runs six notifiers with
 * the circle events, and the invitation notifier also gets the new invitations. When alert push is
 * enabled, it goes on to show alert notifications built from unread alert events.
 */
package net.zalmevex.android.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zalmevex.android.model.BaseModel;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.SettingsModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.FamilonetPreferences;
import net.zalmevex.android.persistance.NotificationDataHelper;
import net.zalmevex.android.ui.notification.AlertNotification;
import net.zalmevex.android.ui.notification.ChatNotification;
import net.zalmevex.android.ui.notification.InvitationNotification;
import net.zalmevex.android.ui.notification.NoticeNotification;
import net.zalmevex.android.ui.notification.RequestNotification;
import net.zalmevex.android.ui.notification.UserNotification;
import net.zalmevex.android.ui.notification.ZoneActionNotification;

/**
 * Shows notifications from the stored account data, using the circle events and new invitations
 * given at creation.
 */
final class RefreshAccountTask implements Runnable {

  /**
   * Only its context is read: for the foreground check, for opening the store, and by every
   * notifier.
   */
  private final RefreshAccountService.AccountLoader refreshState;
  /**
   * Raw types: the contents are handed to the notifiers unchecked and never read here.
   */
  private final Map circleEvents;
  private final List newInvitations;

  private RefreshAccountTask(
      RefreshAccountService.AccountLoader refreshState, Map circleEvents, List newInvitations) {
    this.refreshState = refreshState;
    this.circleEvents = circleEvents;
    this.newInvitations = newInvitations;
  }

  public static Runnable create(
      RefreshAccountService.AccountLoader refreshState, Map circleEvents, List newInvitations) {
    return new RefreshAccountTask(refreshState, circleEvents, newInvitations);
  }

  @Override
  public void run() {
    // In the foreground nothing is shown, and a missing settings model or current user also ends
    // the run without any notification.
    if (!FamilonetPreferences.isAppInForeground(refreshState.context)) {
      DataStore store = DataStore.from(refreshState.context);
      SettingsModel settingsModel = store.getSettingsModel();
      if (settingsModel != null) {
        UserModel currentUser = store.getCurrentUser();
        if (currentUser != null) {
          // Every notifier reads the same store, user id and circle events, and they run in this order.
          new NoticeNotification(refreshState.context, store, currentUser.getId(), circleEvents).show();
          new UserNotification(refreshState.context, store, currentUser.getId(), circleEvents).show();
          new ZoneActionNotification(refreshState.context, store, currentUser.getId(), circleEvents)
              .show(settingsModel);
          new RequestNotification(refreshState.context, store, currentUser.getId(), circleEvents).show();
          new ChatNotification(refreshState.context, store, currentUser.getId(), circleEvents).show();
          new InvitationNotification(refreshState.context, store, currentUser.getId(), circleEvents, newInvitations).show();
          // Turning alert push off skips only the alert pass; the six notifiers above have already
          // run.
          if (settingsModel.isAlertPush()) {
            List<EventModel> unreadAlertEvents =
                NotificationDataHelper.getUnreadAlertEvents(refreshState.context);
            // only the first unread alert event of each publisher is considered
            List<UserModel> publishers = new ArrayList<>();
            for (EventModel event : unreadAlertEvents) {
              UserModel publisher = event.getPublisher();
              // The publisher is recorded before its event is checked. So if its first unread
              // event is not an alert location, its later alert events are skipped: events A
              // (plain) then B (alert) from one user show nothing. contains relies on UserModel
              // equality.
              if (publisher != null && !publishers.contains(publisher)) {
                publishers.add(publisher);
                BaseModel associatedModel = event.getAssociatedModel();
                if (associatedModel instanceof LocationModel
                    && "alert".equals(((LocationModel) associatedModel).getType())) {
                  LocationModel location = (LocationModel) associatedModel;
                  // A publisher whose getAlert is false gets no notification but still counts as
                  // seen.
                  if (publisher.getAlert()) {
                    new AlertNotification(refreshState.context, store, currentUser.getId(), circleEvents)
                        .show(location, event);
                  }
                }
              }
            }
          }
        }
      }
    }
  }
}
