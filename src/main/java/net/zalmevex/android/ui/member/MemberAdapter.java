/*
 * Feeds a RecyclerView with group members, preceded by an optional unread-notifications row and an
 * optional location-requests row and followed by one add button row. getItemCount, getItemViewType
 * and getMember share the same offset arithmetic, driven by unreadNotificationCount and
 * locationRequests, so the special rows shift member positions by zero, one or two.
 * onCreateViewHolder builds a holder per view type and hands it the listener fields as they are at
 * that moment. onBindViewHolder then fills each holder from the adapter's fields, choosing its
 * branch by holder class rather than view type. Member rows are recycled, so binding resets every
 * optional view an earlier member may have shown.
 */
package net.zalmevex.android.ui.member;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.geo.LocationUtils;
import net.zalmevex.android.model.RequestModel;
import net.zalmevex.android.model.ZoneactionModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.ui.ModelClickViewHolder;
import net.zalmevex.android.ui.widget.GlowView;
import net.zalmevex.android.util.CollectionUtils2;

import org.apache.commons.lang3.StringUtils;

public final class MemberAdapter extends RecyclerView.Adapter implements ModelClickViewHolder.ItemProvider {

    /**
     * Display order of member rows; entry i appears at position i plus the number of special rows
     * shown above the members.
     */
    public final List<MemberItem> members = new ArrayList<>();
    public final Context context;
    /**
     * May be null or empty; either case hides the location-requests row.
     */
    public List<RequestModel> locationRequests;
    /**
     * Any value above zero adds the notifications row at position 0.
     */
    public int unreadNotificationCount;
    /**
     * The listener fields are read only when a holder is created, so they must be set before the
     * list first lays out; later changes do not reach holders that already exist.
     */
    public VoidCallback locationRequestsClickListener;
    public VoidCallback notificationsClickListener;
    public View.OnClickListener clickListener;
    public ModelClickViewHolder.ItemClickListener<MemberItem> memberClickListener;
    public ModelClickViewHolder.ItemClickListener<String> addElementListener;
    private final LayoutInflater inflater;

    public MemberAdapter(final Context context) {
        this.context = context;
        // The inflater is fetched once here and reused for every non-member row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getItemViewType(int position) {
        int viewType;

        // Notifications are tested first, so when both special rows exist the notifications row
        // takes position 0 and the requests row drops to position 1.
        if (position == 0 && hasNotifications()) {
            viewType = 0;
        } else if (position == 0 && hasLocationRequests()) {
            viewType = 1;
        } else if (position == 1 && hasNotifications() && hasLocationRequests()) {
            viewType = 1;
        } else if ((position == 0 && members.isEmpty()) || position == getItemCount() - 1) {
            viewType = 3;
        } else {
            viewType = 2;
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ModelClickViewHolder holder;

        // The default label sits before case 3, but Java still dispatches 3 to its own case; only
        // type 2, or any unknown type, builds a member row.
        switch (viewType) {
            case 0: // notifications
                // Both special rows inflate the same notification_item layout; binding later sets
                // their icon, colour and texts.
                holder = new NotificationsViewHolder(inflater.inflate(R.layout.notification_item, viewGroup, false), notificationsClickListener);
                break;
            case 1: // location requests
                holder = new LocationRequestsViewHolder(inflater.inflate(R.layout.notification_item, viewGroup, false), locationRequestsClickListener);
                break;
            default: // default members
                // Member rows use a MemberLayout built in code instead of an inflated layout, and
                // also get the adapter itself, which provides items through getItem.
                holder = new MemberViewHolder(new MemberLayout(context), memberClickListener, this, clickListener);
                break;
            case 3: // actionbutton
                holder = new ActionButtonViewHolder(inflater.inflate(R.layout.add_element_view, viewGroup, false), addElementListener);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ModelClickViewHolder holder = (ModelClickViewHolder) viewHolder;
        if (holder instanceof LocationRequestsViewHolder) {
            /*
             * Binds data to a NotificationViewHolder to display
             * the existing location requests in zalmevex as a list of names.
             */
            LocationRequestsViewHolder requestsHolder = (LocationRequestsViewHolder) holder;

            // bind data to view holder
            // => change icon and color of icon
            // => create description text
            final List<RequestModel> requests = locationRequests;
            // For a null or empty list nothing is bound and the inflated layout keeps its default
            // content.
            if (!CollectionUtils2.isNullOrEmpty(requests)) {

                requestsHolder.notificationItemIcon.setImageResource(R.drawable.ic_location_request);
                requestsHolder.notificationItemIcon.setFillColor(R.color.zalmevex_blue_4_base);

                final int size = requests.size();
                // A HashSet collapses repeated creator names, so two requests from the same person
                // list the name once; the joined order follows the set's iteration, not the
                // request order.
                final Set<String> names = new HashSet<>(size);
                for (final RequestModel model : requests) {
                    final String name = model.getCreator().getName();
                    names.add(name);
                }

                requestsHolder.notificationItemDescription.setText(
                        requestsHolder.context.getString(R.string.requested_notification_from,
                                StringUtils.join(names, ", ")));

                final String title;

                // The title counts requests, not distinct names: two requests from one creator
                // give the plural title with 2 and a description naming one person.
                if (requests.size() > 1) {
                    title = requestsHolder.context.getString(R.string.location_request_plural, requests.size());
                } else {
                    title = requestsHolder.context.getString(R.string.location_request_single, requests.size());
                }

                requestsHolder.notificationItemTitle.setText(title);

            }
        } else if (holder instanceof NotificationsViewHolder) {

            /*
             * Binds data to a NotificationViewHolder to display
             * unread notifications in zalmevex.
             * Notification titles depend on the number of unreads.
             */


            NotificationsViewHolder notificationsHolder = (NotificationsViewHolder) holder;

            // bind data to view holder
            // => create new title text
            final Integer [] unreadCounts = new Integer[]{ unreadNotificationCount };
            if (unreadCounts[0] != null) {

                final String title;
                // A count of 1 takes the singular title; 2 or more take the plural one, each
                // formatted with the count.
                if (unreadCounts[0] > 1) {
                    title = notificationsHolder.context.getString(R.string.new_notifications_plural, unreadCounts[0]);
                } else {
                    title = notificationsHolder.context.getString(R.string.new_notifications_single, unreadCounts[0]);
                }
                notificationsHolder.notificationItemTitle.setText(title);


                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) notificationsHolder.notificationItemTitle.getLayoutParams();
                // A value of -1 turns the rule on, centring the title vertically because the
                // description below it is hidden for this row.
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                notificationsHolder.notificationItemTitle.setLayoutParams(layoutParams);


                notificationsHolder.notificationItemIcon.setImageResource(R.drawable.ic_group_allert);
                notificationsHolder.notificationItemIcon.setFillColor(R.color.turqouise);

                notificationsHolder.notificationItemDescription.setVisibility(View.GONE);

            }
        } else if(holder instanceof ActionButtonViewHolder){
            ActionButtonViewHolder buttonHolder = (ActionButtonViewHolder) holder;
            buttonHolder.button.setText(R.string.member_model_add);

        } else {
            // Member binding starts by mapping the adapter position back to an index in members
            // via getMember.
            final MemberItem memberItem = getMember(position);
            final MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
            final MemberLayout layout = memberViewHolder.itemView;
            layout.memberLocation = memberItem;
            if (memberItem.location != null) {
                // The location gets a DataStore from this view's context before any of its fields
                // are read further down.
                memberItem.location.setStore(DataStore.from(layout.getContext()));
            }
            // The check-in panel is hidden first and shown again by showCheckin near the end, only
            // for members who are not logged out.
            if (layout.checkinPanel != null) {
                layout.checkinPanel.setVisibility(View.GONE);
            }

            if (memberItem.hasUserData && memberItem.user.getAlert()) {

                // The avatar stub is inflated at most once per layout; the glow view is then
                // cached on the layout and reused when the row is recycled.
                if (layout.avatarStub == null) layout.avatarStub = (ViewStub) layout.findViewById(R.id.single_member_glowview_stubview);
                if (layout.glowView == null) layout.glowView = (GlowView) layout.avatarStub.inflate()
                        .findViewById(R.id.single_member_alert_glow);

                layout.glowView.setVisibility(View.VISIBLE);
                layout.glowView.start();
            } else if (layout.glowView != null) {

                layout.glowView.stop();
                layout.glowView.setVisibility(View.INVISIBLE);
            }

            // Invitation-only items have no user, so their name comes from the invitation.
            layout.userName.setText(memberItem.hasUserData ? memberItem.user.getName() : memberItem.invitation.getName());
            layout.setTag(memberItem.location);
            layout.profileImageView.setAlpha(memberItem.alpha);

            // Invitations and logged-out items without user data show a multi-line status with no
            // time, no icons and no tracking indicator.
            if (memberItem.invitation != null || (memberItem.loggedOut && !memberItem.hasUserData)) {

                layout.locationState.setCompoundDrawables(null, null, null, null);
                layout.locationState.setSingleLine(false);
                layout.locationTime.setVisibility(View.GONE);
                layout.memberTrackingModeIndicator.setVisibility(View.INVISIBLE);
                // invitationText is set by MemberItem for logged-out users; when present it
                // replaces the invitation-sent message and hides the resend action.
                if (memberItem.invitationText != null) {

                    layout.locationState.setText(memberItem.invitationText);
                    layout.resendInvitationTextView.setVisibility(View.GONE);
                } else {

                    // Only the first phone number of the invitation is placed into the message.
                    final Spannable spannableTitle = new SpannableString(layout.context.getString(
                            R.string.member_invitation_sent, memberItem.invitation.getPhone()[0]));

                    // Example: a formatted message of 30 characters with a 10-character number
                    // gives numberDiff 20, so characters 0 to 18 take turquoise and characters 20
                    // to 29 take the caption colour.
                    final int numberDiff = spannableTitle.length() - memberItem.invitation.getPhone()[0].length();
                    spannableTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(layout.context, R.color.turqouise)),
                            0, numberDiff - 1, 0);
                    spannableTitle.setSpan(new ForegroundColorSpan(layout.captionColor),
                            numberDiff, spannableTitle.length(), 0);

                    layout.locationState.setText(spannableTitle, TextView.BufferType.SPANNABLE);
                    layout.resendInvitationTextView.setVisibility(View.VISIBLE);
                    // The invitation is stored as the resend view's tag so a click handler can
                    // read which invitation the row belongs to.
                    layout.resendInvitationTextView.setTag(memberItem.invitation);
                }

            } else {

                // Members with user data reset every property the invitation branch changes,
                // because a recycled row may have shown an invitation before.
                layout.locationState.setSingleLine(true);
                layout.locationState.setEllipsize(TextUtils.TruncateAt.END);
                layout.locationState.setTextColor(layout.bodyColor);
                layout.locationTime.setVisibility(View.VISIBLE);
                layout.resendInvitationTextView.setVisibility(View.GONE);

                if (memberItem.hasLocation && !memberItem.loggedOut) {

                    // A live location shows a smaller time text with the stored last-seen date and
                    // an icon prefix.
                    layout.locationTime.setTextSize(12);
                    layout.locationTime.setDate(memberItem.lastSeen);
                    layout.locationTime.setPrefix(memberItem.locationIcon);
                    layout.locationState.setText(memberItem.locationText);
                    layout.setLocationIcon(memberItem);
                    // Zone actions are not passed to resolveFields; other locations ask
                    // LocationUtils for their address and title, with the layout as the target.
                    if (!(memberItem.location instanceof ZoneactionModel)) {
                        LocationUtils.getInstance().resolveFields(FamilonetApplication.from(layout.context),
                                memberItem.location, layout, LocationUtils.LocationField.address, LocationUtils.LocationField.title);
                    }
                } else {

                    layout.memberTrackingModeIndicator.setVisibility(View.GONE);
                    layout.locationState.setText("");
                    // Without a usable location the time view stops auto-updating and loses its
                    // prefix, so it can show a fixed status text instead of a date.
                    layout.locationTime.autoUpdate = false;
                    layout.locationTime.setPrefix(-1);

                    if (memberItem.loggedOut) {
                        layout.locationTime.setText(layout.getResources().getString(R.string.profile_logged_out));
                    } else {
                        layout.locationTime.setText(layout.getResources().getString(R.string.tile_location_no_location_yet));
                    }

                    layout.locationState.setCompoundDrawables(null, null, null, null);
                    layout.locationTime.setTextSize(14);
                }
            }

            // A picture is loaded only for members with user data, the avatar flag and a non-null
            // avatar id; otherwise the default avatar is set.
            if (memberItem.hasUserData && memberItem.hasAvatar && memberItem.user.getAvatarId() != null) {

                ImageUtil.getInstance(layout.getContext()).loadWithId(memberItem.user.getAvatarId())
                        .withDefault(R.drawable.default_avatar_user)
                        .transformToRounded()
                        .into(layout.profileImageView);
            } else {

                // The tag is cleared together with the image so a recycled row keeps no trace of a
                // previous member's picture.
                layout.profileImageView.setTag(null);
                layout.profileImageView.setImageResource(R.drawable.default_avatar_user);
            }

            // A version alert takes priority over warnings: its header is shown and any already
            // inflated warning icons are hidden.
            if (memberItem.hasUserData && memberItem.user.isVersionAlert()) {

                // The header view is looked up once and cached on the layout.
                if (layout.headerView == null) layout.headerView = layout.findViewById(R.id.txt_version_alert);
                layout.headerView.setVisibility(View.VISIBLE);

                if (layout.footerView != null) {
                    layout.iconView.setVisibility(View.GONE);
                    layout.imageView.setVisibility(View.GONE);
                }
            } else {
                if (layout.headerView != null) {
                    layout.headerView.setVisibility(View.GONE);
                }
                // The warning footer is inflated from its stub only on the first member that needs
                // it, and its colour filter is applied only then, since later binds reuse the same
                // views.
                if (memberItem.hasWarning) {
                    if (layout.footerView == null) {
                        ViewStub footerHolder = (ViewStub) layout.findViewById(R.id.single_member_consistency_stubview);
                        layout.footerView = footerHolder.inflate();
                        layout.imageView = (ImageView) layout.footerView.findViewById(R.id.icon_consistency_alert);
                        layout.iconView = (ImageView) layout.footerView.findViewById(R.id.icon_battery_alert);

                        layout.imageView.setColorFilter(ContextCompat.getColor(layout.getContext(), R.color.zalmevex_orange), PorterDuff.Mode.SRC_IN);
                    }

                    // recycled views may still show an icon from a previous member
                    layout.imageView.setVisibility(memberItem.hasConnectivityWarning ? View.VISIBLE : View.GONE);
                    layout.iconView.setVisibility(memberItem.hasBatteryWarning ? View.VISIBLE : View.GONE);

                } else {
                    // The footer's icons are hidden rather than removed, so the inflated footer
                    // stays ready for a later member with warnings.
                    if (layout.footerView != null) {
                        layout.iconView.setVisibility(View.GONE);
                        layout.imageView.setVisibility(View.GONE);
                    }
                }
            }

            // The tracking mode indicator is shown only for logged-in members with user data and
            // no version alert; invitation and no-location rows hid it earlier.
            if (!memberItem.loggedOut && memberItem.hasUserData) {

                if (memberItem.user.isVersionAlert()) {
                    layout.memberTrackingModeIndicator.setVisibility(View.GONE);
                } else {

                    layout.memberTrackingModeIndicator.setVisibility(View.VISIBLE);
                    layout.memberTrackingModeIndicator.setMember(memberItem.user);
                }
            }

            if (!memberItem.loggedOut) {
                layout.showCheckin(memberItem.location);
            }

            final boolean isInvited = memberItem.invitation != null;
            if (isInvited) {
                // The card_blanc background is applied to invitation rows only; this block sets no
                // background for other members.
                memberViewHolder.parentView.setBackgroundResource(R.drawable.card_blanc);
            }

            // adapt margin of item to special items
            {
                final boolean hasNotifications = hasNotifications();
                final boolean hasRequests = hasLocationRequests();

                // calc index of first item
                final int firstIndex = hasNotifications && hasRequests ? 2 : !hasRequests && !hasNotifications ? -1 : 1;

                // create layout params
                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // Example: with only a requests row the member at position 1 gets a top margin of
                // twice the spacing; every other member gets 0 and all members get the spacing on
                // both sides.
                final int topMargin = position == firstIndex ? memberViewHolder.spacing * 2 : 0;
                params.setMargins(memberViewHolder.spacing, topMargin, memberViewHolder.spacing, 0);

                // apply params
                memberViewHolder.parentView.setLayoutParams(params);
            }

        }
    }

    @Override
    public int getItemCount() {
        // The fixed 1 counts the add button row, so an adapter with no members and no special rows
        // still shows one row.
        return members.size() + 1 + (hasNotifications() ? 1 : 0) + (!hasLocationRequests() ? 0 : 1);
    }

    @Override
    public Object getItem(int position) {
        // Every position is treated as a member index, so only member positions should be passed
        // in.
        return getMember(position);
    }

    private MemberItem getMember(final int position) {
        // Example: with both special rows, position 3 maps to index 1; a special or add button
        // position would map outside the list or to the wrong member.
        final int index = position - (hasNotifications() ? 1 : 0) - (!hasLocationRequests() ? 0 : 1);
        return members.get(index);
    }

    private boolean hasNotifications() {
        return unreadNotificationCount > 0;
    }

    private boolean hasLocationRequests() {
        return !CollectionUtils2.isNullOrEmpty(locationRequests);
    }
}
