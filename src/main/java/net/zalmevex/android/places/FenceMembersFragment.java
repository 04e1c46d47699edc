/*
 * Shows the settings screen for one zone: a static map centred on the zone, and a list of circle
 * members and pending invitations with one switch for entering and one for leaving the zone.
 * onCreateView reads the zone by the "ID" argument and sets up the map child fragment. It then
 * starts a chain of three subscriptions (active circle, its members, its invitations), and the
 * last one hands the combined list to the adapter built in onViewCreated. Switch changes come back
 * through onItemClick or onCheckedChanged and go to ZoneSubscriptionUpdater, with failures shown
 * through showError. refresh re-reads the zone and redraws the map after an edit.
 */
package net.zalmevex.android.places;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import dagger.Lazy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.data.CircleDataSource;
import net.zalmevex.android.fence.FenceInteractor;
import net.zalmevex.android.fence.ZoneSubscriptionUpdater;
import net.zalmevex.android.fragments.BaseTrackedFragment;
import net.zalmevex.android.fragments.LocationMapFragment;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.model.SettingsModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.model.data.Member;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.ui.ListDividerItemDecoration;
import net.zalmevex.android.ui.ModelClickViewHolder;
import net.zalmevex.android.ui.member.MemberItem;
import net.zalmevex.android.util.ErrorHandler;
import net.zalmevex.android.util.SubscriptionUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import timber.log.Timber;

/**
 * Receives the adapter's member-row callbacks through onItemClick and also implements the plain
 * switch listener handled in onCheckedChanged.
 */
public class FenceMembersFragment extends BaseTrackedFragment implements CompoundButton.OnCheckedChangeListener, ModelClickViewHolder.ItemClickListener {

    /**
     * Wrapped in Lazy, so the updater is obtained only when the first switch change is sent.
     */
    @Inject
    Lazy<ZoneSubscriptionUpdater> apiProvider;

    @Inject
    CircleDataSource circleDataSource;

    private String zoneId;
    /**
     * Package-visible and re-read from DataStore by refresh, so it can change after onCreateView.
     */
    ZoneModel zone;
    private View rootView;
    private FencesSettingsAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Keyed by member id; the first pair holds the in switch and its progress bar, the second the
     * out switch and its progress bar, and onCheckedChanged picks between them by comparing the
     * changed switch.
     */
    private HashMap<String, Pair<Pair<CompoundButton, ProgressBar>, Pair<CompoundButton, ProgressBar>>> switchPairs;

    /**
     * The three subscriptions are kept so unsubscribeAll can cancel them together.
     */
    private Subscription zoneSubscription;
    private Subscription invitationSubscription;
    private Subscription circleSubscription;

    /**
     * Ids toggled locally by onCheckedChanged: an id is added on one change and removed on the
     * next.
     */
    private final List<String> subscribedIn = new ArrayList<>();
    private final List<String> subscribedOut = new ArrayList<>();
    /**
     * Holds member items followed by invitation items and is guarded by synchronizing on the list
     * itself, the same pattern the adapter uses for its own copy.
     */
    private final List<MemberItem> members = new ArrayList<>(20);

    /**
     * Called by MemberViewHolder after it has already written the new switch state into the item,
     * so the checked state read below matches the item.
     */
    @Override
    public void onItemClick(final Object o, final View v) {
        MemberItem item = (MemberItem) o;
        if (item != null) {
            // Invitations are keyed by invitation id and members by user id, the same ids the
            // stored subscription arrays are checked against.
            String id = item.invitation != null ? item.invitation.getId() : item.user.getId();

            // set text
            boolean active = ((CompoundButton) v).isChecked();

            // Any view other than the in switch counts as the out switch.
            boolean isInZone = v.getId() == R.id.fences_settings_element_switch;
            // showError is passed as the failure callback, so errors surface only while the
            // fragment is attached.
            apiProvider.get().updateZoneSubscription(id, active, isInZone, zone.getCircleId(), zone.getId(), this::showError);
        }
    }

    @Override
    public android.view.View onCreateView(final android.view.LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // inflate views
        rootView = inflater.inflate(R.layout.fences_settings, container, false);
        // enable injections
        FamilonetApplication.from(getContext()).sessionManager.inject(this);

        // load zone
        zoneId = getArguments().getString("ID");
        // The id is the one FencesSettingsActivity put into the arguments under the same "ID" key.
        zone = getDataStore().getModel(zoneId, ZoneModel.class);

        // init vars
        switchPairs = new HashMap<>();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ListDividerItemDecoration(getActivity()));

        // create map fragment
        LocationMapFragment mapFragment = LocationMapFragment.newInstance();
        // The map is kept static: no location updates, no own-location layer and no following,
        // with only this zone drawn.
        mapFragment.locationUpdatesEnabled = false;
        mapFragment.centerOnConnect = false;
        mapFragment.zoomLevel = 16.0F;
        mapFragment.myLocationEnabled = false;
        mapFragment.followLocationUpdates = false;
        mapFragment.singleZone = zone;

        // zoom to fence
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Zoom is chosen so the zone radius fits 40% of the map height; for example a 250 px map
        // passes 100 px, together with the zone latitude, radius and screen density.
        final float zoom = FenceEditFragment.zoomForRadius(
                (int) (getResources().getDimensionPixelSize(R.dimen.fences_settings_map_height) * .4),
                zone.getLatitude(),
                zone.getRadius(),
                metrics.densityDpi);

        // The camera is moved from the ready callback because the GoogleMap is only available once
        // the map fragment reports it.
        mapFragment.listener = new LocationMapFragment.FragmentListener() {
            @Override
            public void onMapReady(final GoogleMap map) {
                // move to zone position
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(zone.getLatitude(), zone.getLongitude()), zoom));
            }

            @Override
            public void onLocationChanged(final Location location) {
                // not used
            }
        };
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The "MemberFragment" tag is how refresh finds the map fragment again.
        transaction.replace(R.id.map_container, mapFragment, "MemberFragment");
        transaction.commit();

        // add listener to cover map for click events
        rootView.findViewById(R.id.map_click_target).setOnClickListener(MapClickListener.create(this));

        // The outer subscribe has an empty success handler and only triggers the chain; the work
        // runs in doOnSuccess, which nests the member and invitation subscriptions. Both nested
        // streams observe on the main thread, so the list and the adapter are changed from the UI
        // thread.
        zoneSubscription = circleDataSource.getActiveCircle().doOnSuccess(circle -> {
            // load active circle
            String circleId = circle.getCircleId();
            // Compared against each member id below to tell the local user from the others.
            String userId = getDataStore().getUserId();

            circleSubscription = circleDataSource.getMembers(circle.getCircleId()).observeOn(AndroidSchedulers.mainThread()).subscribe(circleMembers -> {
                // The settings map a zone id to arrays of subscribed ids, one map for entering and
                // one for leaving.
                SettingsModel settings = getDataStore().getSettingsModel();

                // zoneId -> subscription
                final String[] subscribedInZone = settings.getZoneSubscriptionsIn().get(zone.getId());
                Timber.i("loaded array in: \n%s", Arrays.toString(subscribedInZone));
                // A missing array for this zone is treated as an empty list, so nobody counts as
                // listed.
                final List<String> fencesIn = subscribedInZone == null ? Collections.emptyList() : Arrays.asList(subscribedInZone);
                final String[] subscribedOutZone = settings.getZoneSubscriptionsOut().get(zone.getId());
                Timber.i("loaded array out: \n%s", Arrays.toString(subscribedOutZone));
                final List<String> fencesOut = subscribedOutZone == null ? Collections.emptyList() : Arrays.asList(subscribedOutZone);

                // load local user
                UserModel user = DataStore.from(FamilonetApplication.from(getContext())).getCurrentUser();

                // Built in a separate list so members is replaced in one short locked step.
                final List<MemberItem> subs = new ArrayList<>();
                for (Member i : circleMembers) {
                    final MemberItem subscription = new MemberItem(getContext(),
                            i.userModel(), i.locationModel(),
                            user);
                    // The in flag is read the opposite way for the local user and for others: the
                    // local user is on when listed in fencesIn, any other member is on when not
                    // listed. For example, with fencesIn = [B] and local user A, A is off, B is
                    // off and C is on.
                    subscription.subscribedIn = (TextUtils.equals(i.userModel().getId(), userId) && fencesIn.contains(subscription.user.getId()))
                            || (!TextUtils.equals(i.userModel().getId(), userId) && !fencesIn.contains(subscription.user.getId()));
                    // The out flag is plain membership in fencesOut for every member.
                    subscription.subscribedOut = fencesOut.contains(subscription.user.getId());
                    subs.add(subscription);
                }

                synchronized (members) {
                    members.clear();
                    members.addAll(subs);
                }

                // load invitations and add to list
                invitationSubscription = circleDataSource.getInvitations(circleId).observeOn(AndroidSchedulers.mainThread()).subscribe(invitations -> {
                    final List<MemberItem> pendingInvites = new ArrayList<>();
                    for (InvitationModel invitation : invitations) {
                        final MemberItem item = new MemberItem(invitation);
                        // Invitations follow the rule for other members: on for entering unless
                        // listed.
                        item.subscribedIn = !fencesIn.contains(invitation.getId());
                        item.subscribedOut = fencesOut.contains(invitation.getId());
                        pendingInvites.add(item);
                    }

                    synchronized (members) {
                        members.addAll(pendingInvites);
                    }

                    Timber.i("loaded subs: \n%s", TextUtils.join("\n", members));

                    // The adapter copies the list into its own storage and recomputes its section
                    // headers.
                    adapter.setMembers(members);
                    FenceInteractor.logZoneSubscriptions(DataStore.from(FamilonetApplication.from(getContext())));
                }, InvitationErrorAction.getInstance());
            }, LogErrorAction.getInstance());
        }).subscribe(circle -> { }, LogErrorAction.getInstance());

        return rootView;
    }

    /**
     * Runs after onCreateView has returned, so recyclerView is already found and the adapter can
     * be attached here.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init adapter
        adapter = new FencesSettingsAdapter(getContext());
        // Member rows report switch changes to this fragment through onItemClick.
        adapter.checkListener = this; // register listener
        // set adapter to list
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Subscriptions are cancelled here and again in onDestroy; they are created only in
        // onCreateView.
        unsubscribeAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unsubscribeAll();
    }

    private void unsubscribeAll() {
        SubscriptionUtils.unsubscribeAll(zoneSubscription, circleSubscription, invitationSubscription);
    }

    /**
     * Called by FencesSettingsActivity after the zone was edited or a new intent arrived. It
     * re-reads the zone and computes the zoom the same way as onCreateView. If the map child
     * fragment is attached, it clears the map, redraws the single zone and moves the camera.
     */
    public final void refresh() {
        // reload zone
        zone = getDataStore().getModel(zoneId, ZoneModel.class);

        // zoom to fence
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final float zoom = FenceEditFragment.zoomForRadius(
                (int) (getResources().getDimensionPixelSize(R.dimen.fences_settings_map_height) * .4),
                zone.getLatitude(),
                zone.getRadius(),
                metrics.densityDpi);

        // The instanceof check also covers a null result when no fragment has that tag.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("MemberFragment");
        if (fragment instanceof LocationMapFragment) {
            // reload map
            LocationMapFragment mapFragment = (LocationMapFragment) fragment;
            mapFragment.singleZone = zone;
            mapFragment.getMap().clear();
            mapFragment.drawZones();
            mapFragment.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(zone.getLatitude(), zone.getLongitude()), zoom));
        }
    }

    /**
     * The switch's tag holds the member id set by the adapter, and the in or out direction is
     * decided by comparing the switch with the stored in switch.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // get state and member id
        String memberId = buttonView.getTag().toString();

        boolean isFenceIn;
        final Pair<Pair<CompoundButton, ProgressBar>, Pair<CompoundButton, ProgressBar>> switchPair = switchPairs.get(memberId);
        Pair<CompoundButton, ProgressBar> pair;
        if (switchPair.first.first == buttonView) {
            // in
            isFenceIn = true;
            // Each change toggles the id: present means remove, absent means add.
            if (subscribedIn.contains(memberId)) {
                subscribedIn.remove(memberId);
            } else {
                subscribedIn.add(memberId);
            }
            pair = switchPair.first;
        } else {
            // out
            isFenceIn = false;
            if (subscribedOut.contains(memberId)) {
                subscribedOut.remove(memberId);
            } else {
                subscribedOut.add(memberId);
            }
            pair = switchPair.second;
        }

        // show progress
        pair.second.setVisibility(View.VISIBLE);

        // update zone subscription
        apiProvider.get().updateZoneSubscription(memberId, isChecked, isFenceIn, zone.getCircleId(), zone.getId(), this::showError);
    }

    /**
     * Null errors and errors arriving after the fragment left its activity are ignored; the
     * application context is used for display.
     */
    private void showError(final Throwable error) {
        // show error if context is available
        if (error != null && getActivity() != null) {
            ErrorHandler.showError(getActivity().getApplicationContext(), error);
        }
    }
}
