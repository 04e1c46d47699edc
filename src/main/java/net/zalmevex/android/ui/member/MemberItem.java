/*
 * Holds the display state of one member row, built either from an invitation alone or from a user
 * with an optional location. The user constructor works out logged-out state, self, avatar,
 * battery and connectivity warnings and the location text up front, so the adapter only reads
 * public fields while binding. updateLocation can refresh the location text, icon and colour
 * later, and equality is decided by comparing a hash over most of these fields.
 */
package net.zalmevex.android.ui.member;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import java.util.Date;
import java.util.List;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.ConsistencyModel;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.consistency.ConsistencyHelper;
import net.zalmevex.android.util.common.LocationNotificationHelper;
import net.zalmevex.android.util.common.LocationStore;

public final class MemberItem {

    public LocationModel location;
    public InvitationModel invitation;
    public UserModel user;
    public Spannable invitationText;
    public int locationIcon;
    public int locationColor;
    public String locationText;
    public Date lastSeen;
    public float alpha;
    public boolean hasAvatar;
    public boolean hasLocation;
    public boolean isSelf;
    public boolean loggedOut;
    public boolean hasConnectivityWarning;
    public boolean hasBatteryWarning;
    public boolean hasWarning;
    public UserModel currentUser;
    public boolean subscribedIn, subscribedOut;
    /**
     * Final and set by each constructor; false means the item carries only an invitation and user
     * stays null.
     */
    public final boolean hasUserData;

    public MemberItem(final InvitationModel model) {
        hasUserData = false;
        // just invitation details
        invitation = model;
        alpha = 1f;

        // Leaving invitationText null makes the adapter build the invitation-sent message from the
        // phone number instead.
        invitationText = null;
    }

    public MemberItem(final Context context, final UserModel user, final LocationModel location, final UserModel currentUser) {
        final DataStore store = DataStore.from(context);

        this.user = user;

        this.location = location;
        hasUserData = true;

        // save current user details
        this.currentUser = currentUser;

        loggedOut = !user.isLoggedIn();
        // isSelf is true when the user's id matches the current user's id, with TextUtils.equals
        // also treating two null ids as equal.
        isSelf = TextUtils.equals(user.getId(), currentUser.getId());

        hasAvatar  =! TextUtils.isEmpty(user.getAvatarId());
        alpha = 1.0f;

        if (loggedOut) {
            invitationText = new SpannableString(context.getString(R.string.profile_logged_out));
            // Logged-out members get a fixed status text and a faded avatar at 30 percent opacity,
            // and their warning flags stay false.
            alpha = 0.3f;
        } else {

            // The tracking mode is read for the group that is active in the DataStore, and passed
            // to the consistency helper with the stored consistency data.
            final String trackingMode = user.getTrackingMode(store.getActiveGroupId());
            ConsistencyModel mConsistancyErrors = LocationStore.loadConsistency(store, user.getId());
            final List<ConsistencyHelper.ConsistencyWarningModes> warningModes = ConsistencyHelper.getWarningModes(mConsistancyErrors, false, context, trackingMode);
            // Warnings are kept only when the helper reports some and the tracking mode is not
            // "never"; connectivity and location problems both count as a connectivity warning.
            if (!warningModes.isEmpty() && !"never".equals(trackingMode)) {
                hasConnectivityWarning = (warningModes.contains(ConsistencyHelper.ConsistencyWarningModes.connectivity) ||
                        warningModes.contains(ConsistencyHelper.ConsistencyWarningModes.location));
                hasBatteryWarning = (warningModes.contains(ConsistencyHelper.ConsistencyWarningModes.battery));

            } else {
                hasConnectivityWarning = false;
                hasBatteryWarning = false;
            }
        }

        hasWarning = hasConnectivityWarning || hasBatteryWarning;

        // hasLocation is fixed here; lastSeen and the location text are computed only when a
        // location was given.
        hasLocation = (location != null);

        if(hasLocation) {
            lastSeen = location.getMeasuredOrDate();
            updateLocation(context, location);
        }
    }

    public void updateLocation(Context context, LocationModel model) {
        LocationNotificationHelper.NotificationContent content = LocationNotificationHelper.createNotificationContent(context, model);
        // The helper's iconResId goes to locationColor and its textResId goes to locationIcon,
        // which the adapter later passes to the time view as its prefix.
        locationColor = content.iconResId;
        locationText  = content.text;
        locationIcon  = content.textResId;
    }

    @Override
    public int hashCode() {
        // Combines the flags, user, texts and current user with the usual multiply-by-31 scheme;
        // location, invitation, lastSeen, alpha, locationIcon and locationColor are not part of
        // it.
        int result = loggedOut ? 1 : 0;
        result = 31 * result + (isSelf ? 1 : 0);
        result = 31 * result + (hasLocation ? 1 : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (hasUserData ? 1 : 0);
        result = 31 * result + (invitationText != null ? invitationText.hashCode() : 0);
        result = 31 * result + (locationText != null ? locationText.hashCode() : 0);
        result = 31 * result + (hasAvatar ? 1 : 0);
        result = 31 * result + (hasConnectivityWarning ? 1 : 0);
        result = 31 * result + (hasBatteryWarning ? 1 : 0);
        result = 31 * result + (hasWarning ? 1 : 0);
        result = 31 * result + (currentUser != null ? currentUser.hashCode() : 0);
        result = 31 * result + (subscribedIn ? 1 : 0);
        result = 31 * result + (subscribedOut ? 1 : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Two items count as equal when they share the class and produce the same hashCode, so any
        // two invitation items with no invitation text and the same flags compare equal.
        return o != null && (this == o || (getClass() == o.getClass() && hashCode() == o.hashCode()));
    }

    @Override
    public String toString() {
        // User items, whose invitation is null, show the user's id; invitation items show the
        // invitation's id.
        return "ID: " + (invitation != null ?
                invitation.getId() :
                user.getId())
                + ", sub in: " + subscribedIn + ", sub out: " + subscribedOut;
    }
}
