/*
 * Shows the active circle's members, pending invitations, unread notification count and incoming
 * location requests in a swipe-to-refresh list, and handles taps, swipes and invitation resends.
 * Injection in onCreate must come first, ButterKnife binds the views in onCreateView, and
 * onViewCreated builds the MemberAdapter and starts the first loadMembers when an account exists.
 * loadMembers chains the active circle, its events, members and invitations, with each request
 * nested inside the previous result, and rebuilds the adapter at the end. Rx subscriptions live in
 * subscriptions2, which a reload or onDetach clears.
 */
package net.zalmevex.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import dagger.Lazy;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.activities.GroupActivity;
import net.zalmevex.android.activities.NewCircleActivity;
import net.zalmevex.android.activities.ProfileActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.data.CircleDataSource;
import net.zalmevex.android.fence.InvitationService;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.model.RequestModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.data.Member;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.ui.ModelClickViewHolder;
import net.zalmevex.android.ui.loading.ZalmevexSwipeRefreshLayout;
import net.zalmevex.android.ui.member.LocationRequestsViewHolder;
import net.zalmevex.android.ui.member.MemberAdapter;
import net.zalmevex.android.ui.member.MemberItem;
import net.zalmevex.android.ui.member.NotificationsViewHolder;
import net.zalmevex.android.ui.widget.TrackingModeSwitch;
import net.zalmevex.android.util.ErrorHandler;
import net.zalmevex.android.util.common.AccountUtils;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import timber.log.Timber;

public class MemberFragment extends LocationCheckInFragment {

    /**
     * Set in onAttach and set to null in onDetach, so it is only usable while the fragment is
     * attached.
     */
    private MemberListener listener;
    /**
     * Unread event count from the latest getEvents result; it reaches the adapter only after
     * members and invitations have also arrived.
     */
    private int unreadCount;
    /**
     * Size of the latest load: set to the member count, then the invitation count is added, e.g. 3
     * members and 2 invitations give 5.
     */
    private final AtomicInteger loadedCount = new AtomicInteger();

    /**
     * Lazy, so the InvitationService is only obtained at the first resend in resendInvitation.
     */
    @Inject
    Lazy<InvitationService> invitationResenderProvider;
    @Inject
    CircleDataSource memberRepository;

    @BindView(R.id.member_fragment_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.main_tracking_mode_switch)
    TrackingModeSwitch trackingModeSwitch;
    @BindView(R.id.member_fragment_swipe_refresh_layout)
    public ZalmevexSwipeRefreshLayout swipeRefreshLayout;
    MemberAdapter memberAdapter;
    /**
     * Holds the Rx subscriptions this fragment starts. clear() cancels and removes them but leaves
     * the composite usable, and loadMembers depends on that to add new subscriptions right after
     * clearing.
     */
    final CompositeSubscription subscriptions2 = new CompositeSubscription();
    private Unbinder unbinder;

    /**
     * Swipe-only touch callback: 0 drag directions, and swipes to the left or right.
     */
    private final ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
        @Override
        public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Dragging is never allowed, so rows are never reordered.
            return false;
        }

        @Override
        public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Swiping the notifications row marks the active group's events read, then zeroes the
            // adapter's unread count and redraws the list on the main thread.
            if (viewHolder instanceof NotificationsViewHolder) {
                DataStore dataStore = DataStore.from(FamilonetApplication.from(getContext()));
                subscriptions2.add(dataStore.setEventsReadCompletable(dataStore.getActiveGroupId()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                    memberAdapter.unreadNotificationCount = 0;
                    recyclerView.getAdapter().notifyDataSetChanged();
                }));
            } else if (viewHolder instanceof LocationRequestsViewHolder) {
                // Swiping the location requests row marks the requests read, then drops the
                // adapter's request list and redraws. Other rows never reach onSwiped, because
                // getSwipeDirs gives them 0.
                subscriptions2.add(memberRepository.markRequestsRead().observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                    memberAdapter.locationRequests = null;
                    recyclerView.getAdapter().notifyDataSetChanged();
                }));
            }
        }

        // 12 is ItemTouchHelper.LEFT | RIGHT (4 | 8); every other row gets 0 and cannot be swiped.
        @Override
        public final int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // notification and request rows can be swiped left or right
            return (
                    viewHolder instanceof LocationRequestsViewHolder ||
                            viewHolder instanceof NotificationsViewHolder) ? 12 : 0;
        }
    };
    /**
     * Tap handling for member rows; it is handed to the adapter only once members have loaded.
     */
    private final ModelClickViewHolder.ItemClickListener<MemberItem> itemClickListener = new MemberSelectListener(this);

    public static MemberFragment newInstance() {
        return new MemberFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement MemberListener, or this cast throws ClassCastException
        // during attach.
        listener = (MemberListener) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // set the current tracking mode
        TrackingModeSwitch trackingModeSwitch = this.trackingModeSwitch;
        UserModel.TrackingMode trackingMode = DataStore.from(trackingModeSwitch.context)
                .getTrackingModeForUserInActiveGroup();
        if (trackingMode != null) {
            // The old button is deselected first so only one stays selected; currentMode is null
            // before any mode has been shown.
            if (trackingModeSwitch.currentMode != null) {
                trackingModeSwitch.getButton(trackingModeSwitch.currentMode).deselect();
            }
            trackingModeSwitch.getButton(trackingMode).select();
            trackingModeSwitch.currentMode = trackingMode;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.member_fragment, container, false);
        // Fills the @BindView fields through MemberFragment$$ViewBinder; the returned Unbinder is
        // released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        RecyclerView memberList = recyclerView;
        memberList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Not fixed size, so RecyclerView allows for adapter changes that alter its size.
        memberList.setHasFixedSize(false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        memberAdapter = new MemberAdapter(getContext());
        memberAdapter.addElementListener = new MemberActionListener(this);
        // A tap on the notifications row first marks the active group's events read. Only when
        // that completes on the main thread does it zero the count and open the notification
        // center through the host. The subscription is in subscriptions2, so the clear in onDetach
        // cancels it before the listener can be used.
        memberAdapter.notificationsClickListener = () -> {
            DataStore dataStore = DataStore.from(FamilonetApplication.from(getContext()));
            subscriptions2.add(dataStore.setEventsReadCompletable(dataStore.getActiveGroupId()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                memberAdapter.unreadNotificationCount = 0;
                listener.openNotificationCenter();
            }));
        };
        // A tap on the request row drops the adapter's requests without a redraw, and starts a
        // check-in only when the host is a GroupActivity.
        memberAdapter.locationRequestsClickListener = () -> {
            FragmentActivity activity = getActivity();
            memberAdapter.locationRequests = null;
            if (activity instanceof GroupActivity) {
                ((GroupActivity) activity).performCheckIn();
            }
        };
        memberAdapter.clickListener = this::onResendInvitationClicked;
        RecyclerView memberList = recyclerView;
        memberList.setAdapter(memberAdapter);

        new ItemTouchHelper(swipeCallback).attachToRecyclerView(memberList);
        // Pull to refresh turns the spinner on and asks the host for a status refresh; the host
        // must be a GroupActivity, because the cast is made without a check.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(true);
            ((GroupActivity) getActivity()).requestStatusRefresh();
        });

        stateHolder = new ErrorHandler();

        ((GroupActivity) getActivity()).refreshAlarmState();
        // The pager adds this fragment only after onCreate, so the first load starts here.
        if (AccountUtils.hasAccount(getActivity())) {
            loadMembers();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound view fields to null, and a second call throws IllegalStateException. Load
        // callbacks that arrive after this see a null recyclerView, which loadMembers checks.
        unbinder.unbind();
    }

    /**
     * Resends an invitation while its button is replaced by progressBar. Both outcomes hide the
     * progress bar and show the button again before showing a Snackbar.
     */
    final void resendInvitation(View view, InvitationModel invitation, ProgressBar progressBar) {
        InvitationService resender = invitationResenderProvider.get();
        // The last argument is true only when the invitation has a phone array with at least one
        // element; a null or empty array gives false.
        resender.respondInvitation(invitation, () -> {
            progressBar.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
            Snackbar.make(getActivity().findViewById(R.id.main_coordinator_layout),
                    getActivity().getString(R.string.invitation_resent_success), Snackbar.LENGTH_LONG).show();
        }, () -> {
            progressBar.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
            // The failure Snackbar's action is built by InvitationClickListener from the same
            // view, invitation and progress bar.
            Snackbar.make(getActivity().findViewById(R.id.main_coordinator_layout),
                    getActivity().getString(R.string.invitation_resent_error), Snackbar.LENGTH_LONG)
                    .setAction(getActivity().getString(R.string.invitation_resent_error_action),
                            InvitationClickListener.create(MemberFragment.this, view, invitation, progressBar))
                    .show();
        }, !(invitation.getPhone() == null || invitation.getPhone().length <= 0));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injects memberRepository and invitationResenderProvider; this must run before the next
        // line and before onViewCreated uses them.
        FamilonetApplication.from(getContext()).sessionManager.inject(this);
        subscriptions2.add(memberRepository.markAlertsAndUpdatesRead().subscribe());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
        // Cancels all pending subscriptions, so no load, swipe or tap callback runs after detach.
        this.subscriptions2.clear();
    }

    public final void loadMembers() {
        // Loads only while the fragment is attached to an activity.
        if (!isDetached() && isAdded()) {
            // Cancels earlier loads so their callbacks can't overwrite the adapter after this
            // load. This also cancels any other subscription still pending in the composite.
            subscriptions2.clear();
            // Each step subscribes to the next inside its own callback and adds that subscription
            // to subscriptions2, so one clear() stops the whole chain. The work happens in
            // doOnSuccess; the final subscribe ignores the circle and only logs errors.
            subscriptions2.add(memberRepository.getActiveCircle()
                    .doOnSuccess(circle -> {
                        // A null circle ends the load without touching the adapter.
                        if (circle != null) {
                            final String activeGroupId = circle.getId();
                            final String userId = AccountUtils.getUserId(getActivity());
                            subscriptions2.add(memberRepository.getEvents(activeGroupId, userId)
                                    .subscribe(
                                            events -> {
                                                // Stops if the fragment was removed while events
                                                // were loading.
                                                if (isAdded()) {
                                                    // Counts the events not yet read, e.g. 5 events of
                                                    // which 2 are unread give 2.
                                                    int newUnreadEventsCount = 0;
                                                    for (EventModel event : events) {
                                                        if (!event.isRead()) {
                                                            newUnreadEventsCount++;
                                                        }
                                                    }
                                                    //load circle members
                                                    unreadCount = newUnreadEventsCount;
                                                    subscriptions2.add(memberRepository.getMembers(activeGroupId)
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribe(members -> {

                                                                // Member taps are wired only once members exist.
                                                                memberAdapter.memberClickListener = itemClickListener;
                                                                loadedCount.set(members.size());

                                                                subscriptions2.add(memberRepository.getInvitations(activeGroupId)
                                                                        .observeOn(AndroidSchedulers.mainThread())
                                                                        .subscribe(invitations -> {
                                                                            loadedCount.addAndGet(invitations.size());

                                                                            // Without a current user the adapter keeps its old
                                                                            // rows, even though loadedCount has already been
                                                                            // updated.
                                                                            UserModel currentUser = getDataStore().getCurrentUser();
                                                                            if (currentUser != null) {
                                                                                if (recyclerView != null) {
                                                                                    // recyclerView is null after onDestroyView, so views
                                                                                    // are removed only while the view exists.
                                                                                    recyclerView.removeAllViews();
                                                                                }
                                                                                MemberAdapter adapter = memberAdapter;
                                                                                int unread = unreadCount;
                                                                                List<RequestModel> incomingRequests = getDataStore().getIncomingRequests(true);
                                                                                adapter.unreadNotificationCount = unread;
                                                                                adapter.locationRequests = incomingRequests;
                                                                                // Clearing first keeps repeated loads from
                                                                                // duplicating rows. Members are added first, then
                                                                                // invitations, each in the order received.
                                                                                adapter.members.clear();
                                                                                for (Member member : members) {
                                                                                    adapter.members.add(new MemberItem(adapter.context, member.userModel(),
                                                                                            member.locationModel(), currentUser));
                                                                                }
                                                                                for (InvitationModel invitation : invitations) {
                                                                                    adapter.members.add(new MemberItem(invitation));
                                                                                }
                                                                                adapter.notifyDataSetChanged();
                                                                            }
                                                                        }, throwable -> Timber.w(throwable, throwable.getMessage()))
                                                                );

                                                            }, throwable -> Timber.w(throwable, throwable.getMessage())));
                                                }
                                            },
                                            throwable -> Timber.w(throwable, throwable.getMessage()))
                            );
                        }
                    })
                    .subscribe(circle -> { }, throwable -> Timber.w(throwable, throwable.getMessage())));
        }
    }

    public final void openNewCircle() {
        NewCircleActivity.start(getActivity(), getDataStore().getActiveGroupId(), 300);
    }

    // opens the profile of a member or of a pending invitation
    void openProfile(MemberItem item) {
        // Members open with request code 100 and their user id. Invitations open without a result
        // and pass the invitation id, with PROFILE_TYPE giving the simple class name of the kind
        // of id.
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        if (item.hasUserData) {
            intent.putExtra("USER_ID", item.user.getId());
            intent.putExtra("PROFILE_TYPE", UserModel.class.getSimpleName());
            startActivityForResult(intent, 100);
        } else {
            intent.putExtra("USER_ID", item.invitation.getId());
            intent.putExtra("PROFILE_TYPE", InvitationModel.class.getSimpleName());
            startActivity(intent);
        }
    }

    // shows the progress bar in place of the resend button and resends the tagged invitation
    private void onResendInvitationClicked(View view) {
        // The resend button carries its invitation as its tag, and the progress bar is found
        // through the button's parent view.
        InvitationModel invitation = (InvitationModel) view.getTag();
        ProgressBar progressBar = (ProgressBar) ((View) view.getParent()).findViewById(R.id.resend_invitation_progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
        if (invitation != null) {
            resendInvitation(view, invitation, progressBar);
        }
    }

    /**
     * Implemented by the host activity; the boolean result of openNotificationCenter is not used
     * here.
     */
    public interface MemberListener {
        boolean openNotificationCenter();
    }

}
