/*
 * Lists the members of the active circle on the myspin screen. The fragment is injected in
 * onCreate. onActivityCreated then subscribes to the active circle. Each non-null circle sets the
 * title and starts a members query delivered on the main thread, which replaces the list and
 * refreshes the adapter. Each row shows the avatar, the name, the latest location event with its
 * icon, its relative time and the tracking mode in the active circle. Tapping a row opens the
 * member detail through the host navigator. The group name asks the navigator to show the group
 * list. Both subscriptions are ended in onDestroy.
 */
package net.zalmevex.android.myspin;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.data.CircleDataSource;
import net.zalmevex.android.logging.Logger;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.data.Member;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.ui.member.TrackingModeIndicator;
import net.zalmevex.android.util.SubscriptionUtils;
import net.zalmevex.android.util.common.LocationNotificationHelper;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class MembersFragment extends ListFragment implements View.OnClickListener {

    // Data needed to display list of members in active group:
    @Inject
    CircleDataSource circleRepository;

    // Result of circleRepository, used to load group model to display group title
    private Subscription activeGroupSubscription;
    /**
     * Null until the first circle arrives, and set to null again after an error. It is passed to
     * getTrackingMode and showMemberDetail.
     */
    CircleModel activeGroup;

    // Result of circleRepository, used to load list of members in group
    private Subscription membersSubscription;
    /**
     * Starts empty, so the list has no rows until the members arrive. It is only swapped for a new
     * list, never changed in place.
     */
    List<Member> members = Collections.emptyList();

    final BaseAdapter adapter = new BaseAdapter() {

        @Override
        public final Object getItem(int position) {
            return getMember(position);
        }

        @Override
        public final int getCount() {
            return members.size();
        }

        private Member getMember(int position) {
            return members.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The ID is just the row position, so IDs are not stable across reloads.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            final View view;

            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myspin_item_member, parent, false);
            } else {
                view = convertView;
            }

            Member member = getMember(position);

            ImageView pictureView = (ImageView) view.findViewById(R.id.myspin_member_picture);

            // Without an avatar ID the default avatar is shown directly. With an ID, the same
            // default is used as a fallback while the image loads.
            if (member.userModel().getAvatarId() == null) {
                pictureView.setImageResource(R.drawable.default_avatar_user);
            } else {
                ImageUtil.getInstance(getContext())
                        .loadWithId(member.userModel().getAvatarId())
                        .transformToRounded()
                        .withDefault(R.drawable.default_avatar_user)
                        .into(pictureView);
            }

            TextView memberName = (TextView) view.findViewById(R.id.myspin_member_name);
            memberName.setText(member.userModel().getName());

            //set the text and the image from notification content
            Context context = getContext();
            LocationNotificationHelper.NotificationContent content =
                    LocationNotificationHelper.createNotificationContent(context, member.locationModel());
            String text = content.text;
            TextView memberlocationTxt = (TextView) view.findViewById(R.id.myspin_memberlocation);
            memberlocationTxt.setText(text);

            // The helper's icon is mapped to a myspin drawable, and any other icon maps to 0.
            // Example: ic_alarm becomes myspin_location_event_alarm on the right of the text. With
            // 0, the right-hand drawable is cleared.
            int compoundId = 0;
            if (content.iconResId == R.drawable.ic_alarm) {
                compoundId = R.drawable.myspin_location_event_alarm;
            } else if (content.iconResId == R.drawable.icon_tracking_location) {
                compoundId = R.drawable.myspin_location_event_checkin;
            } else if (content.iconResId == R.drawable.icn_zone_enter_transparent) {
                compoundId = R.drawable.myspin_location_event_enter;
            } else if (content.iconResId == R.drawable.icn_zone_exit_transparent) {
                compoundId = R.drawable.myspin_location_event_exit;
            }
            memberlocationTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, compoundId, 0);

            //set the text of the date
            TextView timestamp = (TextView) view.findViewById(R.id.myspin_memberlocation_time);
            // The time is left blank when there is no location or no measured time, so a recycled
            // row keeps no stale text.
            if (member.locationModel() != null && member.locationModel().getMeasured() != null) {
                timestamp.setText(DateUtils.getRelativeTimeSpanString(member.locationModel().getMeasured().getTime(),
                        System.currentTimeMillis(), 0L, 0));
            } else {
                timestamp.setText("");
            }

            /* Show tracking mode at current group */
            TrackingModeIndicator trackingModeIndicator = (TrackingModeIndicator) view.findViewById(R.id.myspin_members_trackingmode);
            // The tracking mode depends on the active circle, so rows bound before that circle
            // arrives get a null circle.
            UserModel.TrackingMode trackingmode = member.userModel().getTrackingMode(activeGroup);
            trackingModeIndicator.setTrackingMode(trackingmode);

            return view;
        }
    };

    /**
     * The host activity is set in onAttach and cleared in onDetach.
     */
    private MyspinNavigator listener; // Listener to show detail view if user clicks on members in list

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (MyspinNavigator) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(adapter);

        // Injection runs here so that circleRepository is ready before onActivityCreated
        // subscribes.
        FamilonetApplication.from(getActivity()).sessionManager.inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_myspin_members, container, false);

        View groupName = view.findViewById(R.id.myspin_group_name);
        groupName.setOnClickListener(this);

        View buttonScrollDown = view.findViewById(R.id.myspin_button_scroll_down);
        buttonScrollDown.setOnClickListener(this);

        View buttonScrollUp = view.findViewById(R.id.myspin_button_scroll_up);
        buttonScrollUp.setOnClickListener(this);

        // The list is moved with the up and down scroll buttons
        View listScroller = view;
        ListView groupList = (ListView) view.findViewById(android.R.id.list);
        // The whole fragment view serves as the scroller container for the list.
        new ScrollButtonsListener(listScroller, groupList);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every non-null active circle that is emitted sets the title and starts a new members
        // query for that circle.
        activeGroupSubscription = circleRepository.getActiveCircle()
                .subscribe(circle -> {
                    if (circle != null) {
                        activeGroup = circle;
                        // The view may already be gone when the circle arrives, so the title is
                        // set only while it exists.
                        if (activeGroup != null && getView() != null) {
                            ((TextView) getView().findViewById(R.id.myspin_group_name)).setText(activeGroup.getTitle());
                        }
                        membersSubscription = circleRepository.getMembers(circle.getCircleId())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(items -> {
                                    members = items;
                                    adapter.notifyDataSetChanged();
                                }, throwable -> {
                                    // On error the list is cleared rather than keeping the
                                    // previous members.
                                    members = Collections.emptyList();
                                    adapter.notifyDataSetChanged();
                                });
                    }

                }, throwable -> {
                    Logger.warn(throwable, "Error to load active group");
                    // After an error the active group is cleared. The members already shown are
                    // kept.
                    activeGroup = null;
                });

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes the list currently shown by the adapter, and the active group goes
        // along with the member.
        listener.showMemberDetail(members.get(position), activeGroup);
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both subscriptions are ended here. The listener has already been cleared in onDetach.
        SubscriptionUtils.unsubscribeQuietly(activeGroupSubscription);
        SubscriptionUtils.unsubscribeQuietly(membersSubscription);
    }

    @Override
    public void onClick(View v) {
        // The isAdded check avoids using listener once it has been cleared in onDetach.
        if (isAdded()) {
            listener.showGroups();
        }
    }

}
