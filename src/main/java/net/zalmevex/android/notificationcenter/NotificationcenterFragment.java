/*
 * Shows the events of the active circle as a newest-first list and marks them read once they are
 * loaded. onCreateView builds the RecyclerView and injects the data source. onActivityCreated then
 * fetches the active circle, stores it in circle, and loads that circle's events into
 * sortedEvents. The SortedList callback tells the adapter about each change. The adapter binds
 * every event to a title, text, relative date, icon and click listener, reading circle for group
 * rows. onDestroy drops the stored subscriptions, and a load failure clears the list through
 * ClearEventsAction.
 */
package net.zalmevex.android.notificationcenter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.util.SortedList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.data.CircleDataSource;
import net.zalmevex.android.fragments.BaseTrackedFragment;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.NoticeModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.ui.widget.RecyclerViewEmptyStateSupport;
import net.zalmevex.android.util.CollectionUtils2;
import net.zalmevex.android.util.SubscriptionUtils;
import net.zalmevex.android.util.common.AccountUtils;
import net.zalmevex.android.tracking.AnalyticsTracker;

import org.json.JSONObject;

import rx.Subscription;

/**
 * Hosts the notification center, which lists the events of the current circle.
 */
public class NotificationcenterFragment extends BaseTrackedFragment {
    /**
     * Package-private so the members injector can assign it; it must be set before
     * onActivityCreated reads it.
     */
    @Inject CircleDataSource eventRepository;

    private RecyclerViewEmptyStateSupport recyclerView;

    /**
     * Set only when the active circle arrives, before its events are added, so group-type rows and
     * tracking lookups can read it during binding.
     */
    private CircleModel circle;
    /**
     * Both subscriptions are kept only so onDestroy can unsubscribe them; readSubscription stays
     * null when no events were loaded.
     */
    private Subscription loadSubscription;
    private Subscription readSubscription;

    /**
     * A raw Adapter typed to EventViewHolder; every holder comes from onCreateViewHolder, which is
     * what makes the casts in binding hold.
     */
    private final RecyclerView.Adapter<EventViewHolder> adapter = new RecyclerView.Adapter() {
        @Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.item_notificationcenter, parent, false);
            return new EventViewHolder(itemView);
        }

        @Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Safe as a cast only because onCreateViewHolder is the single place holders are made.
            EventViewHolder viewHolder = (EventViewHolder) holder;
            EventModel event = sortedEvents.get(position);
            // With minResolution 0 and no flags, an event from 5 minutes before now renders, in
            // English, as "5 minutes ago"; the text is computed at bind time and does not refresh
            // by itself.
            CharSequence dateText = DateUtils.getRelativeTimeSpanString(event.getDatetime().getTime(), System.currentTimeMillis(), 0L, 0);

            viewHolder.dateView.setText(dateText);
            // A fresh listener is built on every bind, so a recycled row always routes clicks for
            // the event it currently shows.
            viewHolder.itemView.setOnClickListener(EventClickListener.create(NotificationcenterFragment.this, event));

            IconType iconType;
            String avatarId, title, text;

            // Each case must assign all of iconType, avatarId, title and text; an unknown type
            // throws, crashing the bind rather than showing a blank row.
            switch (event.getType()) {
                case CIRCLE_LEFT:
                    iconType = IconType.GROUP;
                    // Reads circle, which onActivityCreated set before the events were added; the
                    // event's own model only supplies the user's name.
                    avatarId = circle.getImg();
                    title = circle.getTitle();
                    UserModel circleLeftUser = (UserModel) event.getAssociatedModel();
                    text = getString(
                            R.string.message_event_type_circle_left, circleLeftUser.getName()
                    );
                    break;
                case CIRCLE_UPDATED:
                    iconType = IconType.GROUP;
                    avatarId = circle.getImg();
                    title = circle.getTitle();
                    UserModel changeMaker = event.getUser();
                    // A null event user is taken as a removed member, so the deleted-member string
                    // takes the place of the name in the same message.
                    if ( changeMaker != null ) {
                        text = getString(
                                R.string.message_event_type_group_renamed,
                                changeMaker.getName(), circle.getTitle()
                        );
                    } else {
                        text = getString(
                                R.string.message_event_type_group_renamed,
                                getString(R.string.member_model_deleted),
                                circle.getTitle()
                        );
                    }
                    break;
                case USER_DELETED:
                    UserModel deletedUser = (UserModel) event.getAssociatedModel();
                    iconType = IconType.GROUP;
                    avatarId = circle.getImg();
                    title = circle.getTitle();
                    text = getString(
                            R.string.message_event_type_user_deleted,
                            deletedUser.getName()
                    );
                    break;
                case USER_UPDATED:
                    UserModel u = (UserModel) event.getAssociatedModel();
                    iconType = IconType.USER;
                    avatarId = u.getAvatarId();
                    title = u.getName();
                    // The checks run in order name, avatar, tracking, so a change set with both
                    // "name" and "avatar" shows only the name message; a set with none of the
                    // three keys throws.
                    if ( event.getChanges().has("name") ) {
                        text = getString(R.string.message_event_type_user_updated);
                    } else if ( event.getChanges().has("avatar") ) {
                        text = getString(R.string.message_event_type_user_updated_avatar);
                    } else if ( event.getChanges().has("tracking") ) {
                        // The tracking change is keyed by circle id, so only the mode for the
                        // circle shown here is read.
                        UserModel.TrackingMode m = UserModel.TrackingMode.fromString(
                                event.getChanges().optJSONObject("tracking").optString(circle.getId())
                        );
                        String modeTitle;
                        switch( m ) {
                            case ANYTIME:
                                modeTitle = getString(R.string.tracking_mode_anytime_title);
                                break;
                            case PLACES:
                                modeTitle = getString(R.string.tracking_mode_places_title);
                                break;
                            case NEVER:
                                modeTitle = getString(R.string.tracking_mode_never_title);
                                break;
                            default:
                                // Reached only for a mode outside the three handled above.
                                throw new IllegalArgumentException("cannot render unknown trackingmode "+m);
                        }
                        text = getString(R.string.message_event_type_user_updated_location_mode,
                                modeTitle
                        );
                    } else {
                        throw new IllegalArgumentException("unexpected USER_UPDATED event:"+event.getChanges());
                    }
                    break;
                case ZONE_CREATED:
                    ZoneModel z = (ZoneModel) event.getAssociatedModel();
                    iconType = IconType.PLACE;
                    // Place rows never load a remote image; a null avatarId together with the
                    // PLACE icon type draws the tinted places icon.
                    avatarId = null;
                    title = z.getTitle();
                    UserModel creator = event.getUser();
                    if ( creator != null ) {
                        text = getString(
                                R.string.message_event_type_zone_created,
                                creator.getName(), z.getTitle()
                        );
                    } else {
                        text = getString(
                                R.string.message_event_type_zone_created,
                                getString(R.string.member_model_deleted),
                                z.getTitle()
                        );
                    }
                    break;
                case ZONE_DELETED:
                    ZoneModel zd = (ZoneModel) event.getAssociatedModel();
                    // Deleted zones are shown under the circle's image and title, because the zone
                    // itself is gone; its title appears only in the text.
                    iconType = IconType.GROUP;
                    avatarId = circle.getImg();
                    title = circle.getTitle();
                    UserModel deleter = event.getUser();
                    if ( deleter != null ) {
                        text = getString(
                                R.string.message_event_type_zone_deleted,
                                deleter.getName(), zd.getTitle()
                        );
                    } else {
                        text = getString(
                                R.string.message_event_type_zone_deleted,
                                getString(R.string.member_model_deleted),
                                zd.getTitle()
                        );
                    }
                    break;
                case ZONE_UPDATED:
                    ZoneModel zu = (ZoneModel) event.getAssociatedModel();
                    iconType = IconType.PLACE;
                    avatarId = null;
                    title = zu.getTitle();
                    UserModel updater = event.getUser();
                    if ( updater != null ) {
                        text = getString(
                                R.string.message_event_type_zone_updated_moved,
                                updater.getName(), zu.getTitle()
                        );
                    } else {
                        text = getString(
                                R.string.message_event_type_zone_updated_moved,
                                getString(R.string.member_model_deleted),
                                zu.getTitle()
                        );
                    }

                    break;
                case NOTICE:
                    // Notices carry no user, so the app name serves as the title and the notice's
                    // message as the text.
                    title = getString(R.string.app_name);
                    text = ((NoticeModel)event.getAssociatedModel()).getMessage();
                    iconType = IconType.SYSTEM;
                    avatarId = null;
                    break;
                default:
                    throw new IllegalArgumentException("unexpected event type " + event.getType());
            }

            viewHolder.titleView.setText(title);
            viewHolder.textView.setText(text);

            // A null avatarId shows the default drawable for the type at once; otherwise the image
            // loads asynchronously, with that same default as its placeholder.
            switch ( iconType ) {
                case USER:
                    if ( avatarId == null ) {
                        viewHolder.avatarView.setImageResource(R.drawable.default_avatar_user);
                    } else {
                        loadAvatar(viewHolder, avatarId, R.drawable.default_avatar_user);
                    }
                    break;
                case GROUP:
                    if ( avatarId == null ) {
                        viewHolder.avatarView.setImageResource(R.drawable.default_avatar_group);
                    } else {
                        loadAvatar(viewHolder, avatarId, R.drawable.default_avatar_group);
                    }
                    break;
                case SYSTEM:
                    viewHolder.avatarView.setImageResource(R.mipmap.ic_launcher);
                    break;
                case PLACE:
                    // Wrapping through DrawableCompat lets setTint work on older API levels as
                    // well as newer ones.
                    Drawable drawable= ContextCompat.getDrawable(viewHolder.avatarView.getContext(), R.drawable.ic_places);
                    drawable = DrawableCompat.wrap(drawable);
                    DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.mtrl_icon_color_light));
                    viewHolder.avatarView.setImageDrawable(drawable);
                    break;
            }
        }

        // Takes the same placeholder as the null-avatar case, so a failed or pending load looks
        // the same as a row that has no avatar.
        private void loadAvatar(EventViewHolder holder, String id, int placeholder) {
            ImageUtil.getInstance(getContext()).loadWithId(id)
                    .withDefault(placeholder)
                    .transformToRounded()
                    .into(holder.avatarView);
        }

        // Reads the SortedList directly, so positions here match sortedEvents.get in
        // onBindViewHolder.
        @Override public final int getItemCount() {
            return sortedEvents.size();
        }
    };

    /**
     * Keeps events ordered by datetime and forwards each change to the adapter. Package-private
     * because ClearEventsAction clears it on failure.
     */
    final SortedList<EventModel> sortedEvents = new SortedList<>(EventModel.class, new SortedList.Callback<EventModel>() {
        @Override public final boolean areContentsTheSame(EventModel underlyingItem, EventModel newItem) {
            // Both checks compare ids only, so a reloaded event that keeps its id and sorts to the
            // same place counts as unchanged, and its row is not rebound.
            return underlyingItem.getId().equals(newItem.getId());
        }

        @Override public final boolean areItemsTheSame(EventModel item1, EventModel item2) {
            return item1.getId().equals(item2.getId());
        }

        // Newest events first
        @Override public final int compare(EventModel o1, EventModel o2) {
            // Arguments are reversed for descending order: an event at 10:00 compares before one
            // at 09:00, so it lands at position 0.
            return o2.getDatetime().compareTo(o1.getDatetime());
        }

        @Override public final void onInserted(int position, int count) {
            // Insertions rebind every row instead of a range. The null check is needed because the
            // list exists from construction, before onCreateView sets recyclerView.
            adapter.notifyDataSetChanged();
            if( recyclerView != null ) {
                recyclerView.updateEmptyView();
            }
        }

        @Override public final void onRemoved(int position, int count) {
            // Removals, moves and changes notify only the affected range and leave the empty view
            // as it is.
            adapter.notifyItemRangeRemoved(position, count);
        }

        @Override public final void onMoved(int fromPosition, int toPosition) {
            adapter.notifyItemMoved(fromPosition, toPosition);
        }

        @Override public final void onChanged(int position, int count) {
            adapter.notifyItemRangeChanged(position, count);
        }
    });

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_center, container, false);

        // The empty view is attached before the adapter, so the widget can choose between list and
        // empty text from the first count.
        recyclerView = ButterKnife.findById(view, R.id.fragment_notification_center_recycler_view);
        recyclerView.setEmptyView(ButterKnife.findById(view, R.id.fragment_notification_center_empty_state_text_view));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        // Injection must happen here, before onActivityCreated uses eventRepository; the view is
        // returned afterwards so layout setup never depends on it.
        FamilonetApplication.from(getContext()).sessionManager.inject(this);

        return view;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The active circle is fetched first and handled inside doOnSuccess. The outer subscribe
        // has an empty success handler and exists to start the chain and to route its errors to
        // ClearEventsAction. A failure in either the circle or the events load therefore clears
        // the list.
        loadSubscription = eventRepository.getActiveCircle().doOnSuccess(activeCircle -> {
            AnalyticsTracker.getInstance(FamilonetApplication.from(getContext())).trackEvent(
                    "Notification center opened", new JSONObject(), activeCircle.getId()
            );
            // Assigned before getEvents is subscribed, so circle is set by the time any event is
            // added and bound.
            circle = activeCircle;
            eventRepository.getEvents(activeCircle.getId(), AccountUtils.getUserId(getActivity()))
                    .subscribe(list -> {
                        // A null or empty result leaves the list untouched and skips marking
                        // events read, so nothing is marked read unless something was shown.
                        if( !CollectionUtils2.isNullOrEmpty(list) ) {
                            sortedEvents.addAll(list);

                            // Mark the loaded events as read
                            readSubscription = DataStore
                                    .from(FamilonetApplication.from(getContext()))
                                    .setEventsReadCompletable(activeCircle.getId())
                                    .subscribe();
                        }
                    }, new ClearEventsAction(this));
        }).subscribe(activeCircle -> { }, new ClearEventsAction(this));
    }

    @Override public void onDestroy() {
        super.onDestroy();

        // Releases the stored load and read subscriptions when the fragment is destroyed, so
        // neither runs on into a dead fragment.
        SubscriptionUtils.unsubscribeAll(loadSubscription, readSubscription);
    }

    /**
     * Picks the avatar drawing strategy in onBindViewHolder, separately from the event type.
     */
    private enum IconType {
        USER, GROUP, PLACE, SYSTEM
    }

    /**
     * Looks up the row's four views once per holder, so binding only sets their content.
     */
    private static final class EventViewHolder extends RecyclerView.ViewHolder {
        private final ImageView avatarView;
        private final TextView titleView, textView, dateView;

        public EventViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.notificationcenter_image);
            titleView = (TextView) itemView.findViewById(R.id.notificationcenter_title);
            textView = (TextView) itemView.findViewById(R.id.notificationcenter_text);
            dateView = (TextView) itemView.findViewById(R.id.notificationcenter_datetime);
        }
    }

    /**
     * Activities that host this fragment must implement this interface
     * in order to handle clicks on this fragment.
     */
    public interface NotificationcenterListener {
        /**
         * The host activity is cast to this interface on every click, so each method must be
         * implemented even if it only ignores the event.
         */
        void onUserClicked(UserModel user);
        void onGroupClicked();
        void onGroupSettingsClicked();
        void onZoneClicked(ZoneModel zone);
        void onNoticeClicked(NoticeModel notice);
    }
}
