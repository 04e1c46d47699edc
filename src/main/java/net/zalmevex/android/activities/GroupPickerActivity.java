/*
 * Shows the user's circles and incoming invitations, plus contact suggestions, as the home list,
 * and keeps it in step with account refreshes. onCreate binds views, injects dependencies, checks
 * the account and Google Play services, starts the contact loaders and registers two broadcast
 * receivers. onResume and the swipe gesture call refreshAccount, and the refreshed-account
 * broadcast reaches AccountRefreshReceiver, which either opens pendingGroupId or redraws the list
 * with refreshGroupList. contactItems and recommendedItems are filled asynchronously and only
 * appear on the next refreshGroupList. All Rx work shares one CompositeSubscription that is
 * cancelled in onDestroy, and the splash flags pass state from onResume to onWindowFocusChanged
 * and showEmptyState.
 */
package net.zalmevex.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.zendesk.util.CollectionUtils;
import dagger.Lazy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.Navigator;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.contacts.ContactsLoader;
import net.zalmevex.android.c.c.FacebookInviteAction;
import net.zalmevex.android.navdrawer.ProfileDrawer;
import net.zalmevex.android.c.b.RecommendationShare;
import net.zalmevex.android.fence.CircleService;
import net.zalmevex.android.fence.InvitationService;
import net.zalmevex.android.fence.SettingsRepository;
import net.zalmevex.android.gcm.GcmRegistrationIntentService;
import net.zalmevex.android.group.picker.GroupPickerAdapter;
import net.zalmevex.android.group.picker.GroupPickerContactsDelegate;
import net.zalmevex.android.group.picker.GroupPickerContactsDelegate.GroupZalmevexContactsHolder;
import net.zalmevex.android.group.picker.GroupPickerEmptyStateView;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.FamilonetPreferences;
import net.zalmevex.android.persistance.NotificationDataHelper;
import net.zalmevex.android.receiver.RefreshedAccountReceiver;
import net.zalmevex.android.service.RefreshAccountService;
import net.zalmevex.android.service.UploadEventsService;
import net.zalmevex.android.service.websocket.WebSocketService;
import net.zalmevex.android.share.Sharing;
import net.zalmevex.android.tracking.localytics.LocalyticsTracker;
import net.zalmevex.android.tracking.ScreenTrackingSupport.ScreenTrackingUtils;
import net.zalmevex.android.ui.DialogHelper;
import net.zalmevex.android.ui.SplashView;
import net.zalmevex.android.ui.contact.Contact;
import net.zalmevex.android.ui.loading.ZalmevexSwipeRefreshLayout;
import net.zalmevex.android.util.AnimationHelper;
import net.zalmevex.android.util.CollectionUtils2;
import net.zalmevex.android.util.ErrorHandler;
import net.zalmevex.android.util.PhoneNumberRegionModel;
import net.zalmevex.android.util.PhoneRegionUtils;
import net.zalmevex.android.util.common.AccountUtils;
import net.zalmevex.android.util.common.LanguageUtils;

import onactivityresult.ActivityResult;
import onactivityresult.Extra;
import onactivityresult.OnActivityResult;
import org.apache.commons.lang3.StringUtils;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import timber.log.Timber;

/**
 * This Activities shows all available Groups. Clicking on a group will open the {@link GroupActivity}.
 */
public class GroupPickerActivity extends BaseActivity implements View.OnClickListener, GroupPickerContactsDelegate.ActionListener {

    /**
     * Event types that count as a circle's latest activity. refreshGroupList looks up one event of
     * these types per circle to order the list.
     */
    public static final int[] eventTypeIds = {
            EventModel.Type.ZONEACTION_CREATED.id, EventModel.Type.MESSAGE_CREATED.id, EventModel.Type.CHECKIN_CREATED.id,
            EventModel.Type.CIRCLE_JOINED.id, EventModel.Type.ALERT_CREATED.id,
            EventModel.Type.CIRCLE_UPDATED.id, EventModel.Type.REQUEST_CREATED.id};

    @BindView(R.id.group_picker_add_group)
    FloatingActionButton btnAddGroup;
    @BindView(R.id.group_picker_content)
    RelativeLayout content;

    /**
     * Each injected dependency is wrapped in Lazy, so it is only created on its first get() call.
     */
    @Inject
    Lazy<SettingsRepository> contactHashSyncerProvider;

    @Inject
    public Lazy<InvitationService> contactUploaderProvider;
    @Inject
    Lazy<CircleService> circleCreatorProvider;
    @Inject
    Lazy<RecommendationShare> recommendServiceProvider;
    @Inject
    Lazy<FacebookInviteAction> inviteSenderProvider;
    @BindView(R.id.group_picker_list)
    RecyclerView listGroups;
    @Inject
    Lazy<LocalyticsTracker> trackingManagerProvider;
    /**
     * Holder expanded to add contact
     */
    GroupZalmevexContactsHolder selectedContactHolder;
    /**
     * Contains the Id of a group to be shown after the next account refresh
     */
    public String pendingGroupId;
    private BroadcastReceiver accountRefreshReceiver;
    private BroadcastReceiver credentialsInvalidReceiver;
    /**
     * Built in onCreate. Its callback opens the share bottom sheet.
     */
    private GroupPickerAdapter groupAdapter;
    /**
     * Set by loadContacts on the main thread. It is null until the first load finishes and is
     * passed to the adapter as is.
     */
    private List<Contact> contactItems;
    @BindView(R.id.group_picker_root)
    CoordinatorLayout root;
    /**
     * Set by loadGroups. It is only read when refreshGroupList next runs.
     */
    private List<Contact> recommendedItems;
    @BindView(R.id.group_picker_swipe_refresh_layout)
    ZalmevexSwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private ProfileDrawer navigationDrawer;
    private Sharing sharing;
    @BindView(R.id.group_picker_empty_state)
    GroupPickerEmptyStateView vwEmptyState;
    @BindView(R.id.group_picker_loading)
    ProgressBar vwLoading;
    /**
     * Created the first time the adapter asks for the share sheet and null until then, which
     * onBackPressed checks.
     */
    BottomSheetBehavior<View> bottomSheet;
    /**
     * The splash screen view
     */
    SplashView splashView;
    /**
     * True from the moment onResume adds the splash view until onWindowFocusChanged starts its
     * animation. While true, showEmptyState leaves the status bar color to the splash listener.
     */
    private boolean splashPending;
    /**
     * Keeps the splash from being added again when the same instance resumes later.
     */
    private boolean splashStarted;
    /**
     * Set when the pending group id should be opened after the next account refresh
     */
    public final AtomicBoolean refreshPending = new AtomicBoolean(false);
    /**
     * Holds every Rx subscription the activity starts. It is unsubscribed once in onDestroy, and
     * anything added after that is cancelled immediately.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();


    /**
     * Load the starred contacts as recommendations
     */
    private void loadGroups() {
        // The filtered starred contacts only replace recommendedItems and do not redraw the list.
        // They show up when refreshGroupList next runs.
        subscriptions.add(ContactsLoader.loadStarredContacts(getApplicationContext())
                .map(this::filterExcludedContacts)
                .subscribe(s -> {
                    recommendedItems = s;
                })
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks up every bound view.
        // Injection comes next because loadContacts and the account check below use the injected
        // providers.
        setContentView(R.layout.activity_group_picker);
        ButterKnife.bind(this);
        FamilonetApplication.from(this).sessionManager.inject(this);
        FamilonetApplication.resumeServiceAlarms(this);
        loadGroups();
        final GroupPickerActivity activity = GroupPickerActivity.this;
        // The adapter's callback expands the share bottom sheet and creates its behavior on first
        // use. Each call sets both button listeners again, and either button starts its share
        // action and then collapses the sheet.
        groupAdapter = new GroupPickerAdapter(GroupPickerActivity.this, () -> {
            View view = ButterKnife.findById(activity, R.id.group_picker_bottom_sheet_layout);
            if (activity.bottomSheet == null) {
                activity.bottomSheet = BottomSheetBehavior.from(view);
            }
            activity.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            ButterKnife.findById(view, R.id.bottom_sheet_share_facebook).setOnClickListener(v -> {
                activity.inviteSenderProvider.get().launchInvite(activity);
                activity.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            });
            ButterKnife.findById(view, R.id.bottom_sheet_share_others).setOnClickListener(v -> {
                activity.recommendServiceProvider.get().share(activity);
                activity.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            });
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //navigation drawer
        navigationDrawer = new ProfileDrawer(this);
        // syncState puts the drawer toggle icon into the toolbar.
        new ActionBarDrawerToggle(this, navigationDrawer.drawer.getDrawerLayout(), toolbar, 0, 0).syncState();

        // The adapter filter is only set here when a user id is stored. AccountRefreshReceiver can
        // set it later, after a refresh.
        if (!TextUtils.isEmpty(AccountUtils.getUserId(this))) {
            groupAdapter.setFilter(AccountUtils.getUserId(this));
        }

        listGroups.setLayoutManager(new LinearLayoutManager(GroupPickerActivity.this));
        listGroups.setAdapter(groupAdapter);

        btnAddGroup.setOnClickListener(this);
        vwEmptyState.setOnClickListener(this);

        // The add button starts invisible and is faded in by refreshGroupList once there are
        // circles or invitations.
        btnAddGroup.setAlpha(0);
        //check if we already registered the device
        if (AccountUtils.hasAccount(this)) {
            // Without a long-lived token, the settings update runs first. On success the current
            // user gets the store attached, the menu is rebuilt, the websocket and any queued
            // event uploads start, and an account refresh is requested. On a credentials or
            // simultaneous-login error the user is signed out. Any other error only rebuilds the
            // menu after the error is shown.
            if (!AccountUtils.hasLongLivedToken(this)) {
                this.contactHashSyncerProvider.get().updateSettings(AccountUtils.getUserId(this), null, true,
                        () -> {
                            final DataStore dataStore = DataStore.from(FamilonetApplication.from(activity));
                            final UserModel user = (dataStore.getCurrentUser());
                            if (user != null) {
                                user.setStore(DataStore.from(FamilonetApplication.from(activity)));
                            }
                            activity.supportInvalidateOptionsMenu();
                            FamilonetApplication application = FamilonetApplication.from(activity);
                            WebSocketService.start(application);
                            UploadEventsService.startIfQueued(application);
                            activity.refreshAccount(activity);
                        },
                        e -> {
                            ErrorHandler.showError(activity, e, ErrorHandler.ErrorAction.INITAL_AUTHENTICATE, null);
                            if (e instanceof FamilonetException.CredentialsException ||
                                    e instanceof FamilonetException.SimultaneousLoginException) {
                                activity.signOut();
                            } else {
                                activity.supportInvalidateOptionsMenu();
                            }
                        });
            }

            // Push registration starts for every launch with an account, whether or not the token
            // update above runs.
            GcmRegistrationIntentService.startRegistration(this, true);
        } else {
            // No account: clear all data and start over with the introduction
            FamilonetApplication.from(this).clearAllData();
            Navigator.showIntroduction(this);
        }

        // Not forced, so cached contact hashes are reused unless they are missing or older than a
        // week.
        loadContacts(false);

        // An invalid-credentials broadcast sends the user straight to the introduction. Both
        // receivers are unregistered in onDestroy.
        credentialsInvalidReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Navigator.showIntroduction(GroupPickerActivity.this);
            }
        };

        accountRefreshReceiver = new AccountRefreshReceiver();

        registerReceiver(accountRefreshReceiver, new IntentFilter("net.zalmevex.android.ACCOUNT_REFRESHED"));
        registerReceiver(credentialsInvalidReceiver, new IntentFilter("net.zalmevex.android.CREDENTIALS_INVALID"));

        // A recoverable Google Play services problem shows an error dialog with request code 11
        // that cannot be cancelled or closed by an outside touch. An unrecoverable one shows a
        // toast and finishes the activity.
        final int googlePlayStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (googlePlayStatus != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(googlePlayStatus)) {
                final Dialog googlePlayErrorDialog = GooglePlayServicesUtil.getErrorDialog(
                        googlePlayStatus, this, 11);
                googlePlayErrorDialog.setCancelable(false);
                googlePlayErrorDialog.setCanceledOnTouchOutside(false);
                googlePlayErrorDialog.show();
            } else {
                Toast.makeText(this, R.string.login_activity_errorMsg_google_play_services, Toast.LENGTH_LONG).show();
                finish();
            }
        }

        // Pull-to-refresh requests an account refresh, forces a refetch of the contact hashes and
        // reloads the starred recommendations. The spinner is stopped by hideRefreshing when the
        // account refresh answers or fails.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            activity.swipeRefreshLayout.setRefreshing(true);
            activity.refreshAccount(activity);
            activity.loadContacts(true);
            activity.loadGroups();
        });

        if (getIntent() != null) {
            final Intent intent = getIntent();
            final Uri uri = intent.getData();

            // Only a data URI whose first path segment is exactly recommend opens the share flow.
            // The size check skips URIs with an empty path.
            if (uri != null && uri.getPathSegments().size() > 0 &&
                    TextUtils.equals(uri.getPathSegments().get(0), "recommend")) {
                recommendServiceProvider.get().share(this);
            }

            // After verification, a forced account refresh and a forced websocket start run 900 ms
            // later on this thread's handler.
            if (intent.hasExtra("EXTRA_KEY_VERIFICATED")
                    && intent.getBooleanExtra("EXTRA_KEY_VERIFICATED", false)) {
                new Handler().postDelayed(() -> {
                    RefreshAccountService.refreshAccount(activity, false);
                    WebSocketService.startForced(FamilonetApplication.from(activity));
                }, 900);
            }

            if (intent.hasExtra("from_trackings_notif")
                    && intent.getBooleanExtra("from_trackings_notif", false)) {
                // Boolean.valueOf is true only for the text true, in any letter case, so an empty
                // or missing setting skips the dialog. Saving empty strings afterwards keeps the
                // dialog from showing again.
                if (Boolean.valueOf(DataStore.from(FamilonetApplication.from(this)).loadSetting("critical_tracking_state"))) {
                    DialogHelper.showDismissableDialog(this, R.string.tracking_already_send_title, R.string.tracking_already_send_message, null);
                    DataStore.from(FamilonetApplication.from(this)).saveSetting("critical_tracking_state", "");
                    DataStore.from(FamilonetApplication.from(this)).saveSetting("critical_tracking_id", "");
                }
            }

            // Sharing data that names a circle opens that group at once, and openGroup then
            // launches it with the sharing payload.
            sharing = Sharing.fromIntent(intent);
            if (sharing != null && sharing.circleId() != null) {
                openGroup(sharing.circleId());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The splash is added only on API 21 and up, and only once per instance. It is added here
        // but animated from onWindowFocusChanged.
        if (getIntent().hasExtra("from_splash_screen") && !splashStarted) {
            if (Build.VERSION.SDK_INT >= 21) {
                splashView = new SplashView(this);
                splashView.setDuration(500);
                splashView.setBackgroundColor(ContextCompat.getColor(this, R.color.default_white_color));
                splashView.setIconColor(ContextCompat.getColor(this, R.color.zalmevex_red_4_base));
                splashView.setIconResource(R.drawable.zalmevex_splash2);
                splashView.setRemoveFromParentOnEnd(true);
                root.addView(splashView);
                splashPending = true;
                splashStarted = true;
            }
        }
        // Every resume redraws the list from the local store first and then requests a fresh
        // account.
        refreshGroupList();
        refreshAccount(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a spinner that is still refreshing is stopped, and its drawing cache and animation
        // are cleared.
        if (swipeRefreshLayout != null) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.destroyDrawingCache();
                swipeRefreshLayout.clearAnimation();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses a bottom sheet that is not collapsed, then lets the drawer consume
        // the press, and only then leaves the activity.
        if (bottomSheet != null && bottomSheet.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (!navigationDrawer.handleOnBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending Rx loads so that no loader result is delivered after destroy.
        subscriptions.unsubscribe();

        // unregisterReceiver throws if a receiver is not registered. The error is only logged so
        // that teardown goes on.
        try {
            unregisterReceiver(accountRefreshReceiver);
            unregisterReceiver(credentialsInvalidReceiver);
        } catch (Exception e) {
            Timber.w(e, e.getMessage());
        }
    }

    /**
     * Called when an account refresh answers or fails. The null check covers a call while the view
     * is not bound.
     */
    public final void hideRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Rebuilds the list from the local store. Each circle is paired with one event of the
     * eventTypeIds types, or null, the pairs are sorted, and the visible state is chosen by
     * whether any circles or invitations exist.
     */
    final void refreshGroupList() {
        final DataStore dataStore = DataStore.from(FamilonetApplication.from(this));

        final List<CircleModel> circles = dataStore.getCircleList();
        final List<InvitationModel> invitations = dataStore.getIncomingInvitations();
        final List<Pair<CircleModel, EventModel>> circleWithEvent = new ArrayList<>();
        for (CircleModel circle : circles) {
            // Only the first returned event is used. An empty result pairs the circle with null.
            List<EventModel> lastEventList = dataStore.getEventList(0, 1, null, eventTypeIds,
                    false, null, false, null, false, circle.getId());
            final EventModel lastEvent = (lastEventList.isEmpty() ? null : lastEventList.get(0));
            circleWithEvent.add(new Pair<>(circle, lastEvent));
        }
        Collections.sort(circleWithEvent, PairComparator.getInstance());
        final boolean emptyStateShown = vwEmptyState.getVisibility() == View.VISIBLE;

        // With data, the empty state is hidden, the add button fades in if it is still invisible,
        // and the adapter gets circles, invitations, contacts and recommendations. If the loading
        // indicator was showing, it fades out and the user is marked onboarded once the store
        // holds more than one user. For example, two users set the flag, while only the current
        // user leaves it untouched.
        if (!CollectionUtils.isEmpty(circles) || !CollectionUtils.isEmpty(invitations)) {
            if (emptyStateShown) {
                showEmptyState(false);
            }
            if (btnAddGroup.getAlpha() == 0f) {
                AnimationHelper.fadeInSlideUp(btnAddGroup, 300, 600);
            }
            groupAdapter.setData(circleWithEvent, invitations, contactItems, recommendedItems);
            if (vwLoading.getVisibility() == View.VISIBLE) {
                AnimationHelper.fadeOut(vwLoading);
                final List<UserModel> allUsers = dataStore.getAllUsers();
                if (allUsers.size() > 1) {
                    FamilonetPreferences.getSharedPreferences(this).edit()
                            .putBoolean("AlreadyOnboarded", true)
                            .apply();
                }
            }

        } else if (!emptyStateShown) {
            // Without data and with no empty state yet, a user whose model reports circles is
            // still waiting for them, so the loading indicator fades in; otherwise the empty state
            // shows. If the empty state is already visible, nothing changes.
            UserModel userModel = dataStore.getCurrentUser();
            if (userModel != null && userModel.hasCircles()) {
                AnimationHelper.scaleFadeIn(vwLoading, 800, 200);
            } else {
                showEmptyState(true);
            }
        }
    }

    // circles without events first, then the most recent event first
    static int comparePairs(Pair left, Pair right) {
        // Newer events sort first because right is compared with left. Example: events at 10:00
        // and 12:00 give a positive result for left = 10:00, so the 12:00 circle comes first. Two
        // circles without events compare as equal.
        return left.second == null && right.second == null ? 0
                : left.second == null ? -1
                : right.second == null ? 1
                : ((EventModel) right.second).getDatetime().compareTo(((EventModel) left.second).getDatetime());
    }

    /**
     * Static entry point that redraws the list from the store.
     */
    static void reload(GroupPickerActivity activity) {
        activity.refreshGroupList();
    }

    /**
     * Acts as a tap on the add button, which starts NewCircleActivity for request code 600.
     */
    static void addGroup(GroupPickerActivity activity) {
        activity.onClick(activity.btnAddGroup);
    }

    /**
     * Load the contacts to get suggestions for zalmevex groups
     */
    private void loadContacts(boolean forceLoad) {
        final GroupPickerActivity activity = this;

        subscriptions.add(ContactsLoader.loadContacts(FamilonetApplication.from(this))
                .flatMap(ContactsLoader::hashContacts)
                .map((map) -> {
                    // The contact hashes are cached and only requested from the server again
                    // after a week, on a forced load or when nothing is cached
                    final Set<String> contacts = FamilonetPreferences.getContactsHashes(getApplicationContext());
                    final long lastUpdate = FamilonetPreferences.getLastUpdateContactsHashes(getApplicationContext());
                    // -1 means the hashes were never fetched. Example: a last update 8 days ago
                    // exceeds 7 × 86,400,000 = 604,800,000 ms and forces a server lookup.
                    final boolean updateRequired = (lastUpdate == -1 || System.currentTimeMillis() - lastUpdate > TimeUnit.DAYS.toMillis(7));
                    Set<String> filteredContacts;
                    if (updateRequired || forceLoad || CollectionUtils2.isNullOrEmpty(contacts)) {
                        // The server-filtered hashes and the current time are saved so the next
                        // non-forced load can reuse them.
                        filteredContacts = contactHashSyncerProvider.get().filterSubscriptions(map.keySet());
                        FamilonetPreferences.saveLastUpdateContactsHashes(getApplicationContext(), System.currentTimeMillis());
                        FamilonetPreferences.saveContactsHashes(getApplicationContext(), filteredContacts);
                    } else {
                        filteredContacts = contacts;
                    }
                    // Hashes with no matching contact in the map are skipped, and the result is
                    // sorted by Contact's own ordering.
                    final List<Contact> subscribed = new ArrayList<>(filteredContacts.size());
                    if (!CollectionUtils2.isNullOrEmpty(filteredContacts)) {
                        for (String hash : filteredContacts) {
                            final Contact contact = map.get(hash);
                            if (contact != null) {
                                subscribed.add(contact);
                            }
                        }
                    }
                    Collections.sort(subscribed);
                    return subscribed;
                })
                .map(this::filterExcludedContacts)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contacts -> {
                    contactItems = contacts;
                    refreshGroupList();
                }));
    }

    /**
     * This methods filters all contacts list for which
     * the current user has already circles with only
     * one member
     */
    private List<Contact> filterExcludedContacts(List<Contact> contacts) {
        // Collects the phone of the single other party in each circle that has exactly one other
        // member or exactly one outgoing invitation. Example: a circle with one member and one
        // invitation counts two and is skipped.
        final DataStore dataStore = DataStore.from(FamilonetApplication.from(this));
        final List<CircleModel> allCircles = dataStore.getCircleList();
        final Set<String> lonelyPhones = new HashSet<>();

        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        final PhoneNumberRegionModel region = PhoneRegionUtils.getNetworkRegion(this);

        for (CircleModel circle : allCircles) {
            List<UserModel> circleUsers = dataStore.getUsersExcludingMyself(circle.getId());
            List<InvitationModel> invitationModels = dataStore.getOutgoingInvitations(circle.getId());
            if (circleUsers.size() + invitationModels.size() == 1) {

                // With no other member, the single party is the outgoing invitation, and its phone
                // is added.
                if (CollectionUtils2.isNullOrEmpty(circleUsers)) {
                    lonelyPhones.addAll(Arrays.asList(invitationModels.get(0).getPhone()));
                } else {

                    lonelyPhones.add(circleUsers.get(0).getPhone());
                }
            }
        }
        // When no phone was collected, the input list is returned unchanged. Otherwise matching
        // contacts are removed from that same list, which is then returned.
        if (!CollectionUtils2.isNullOrEmpty(lonelyPhones)) {
            List<Contact> subscribedAndExisting = new ArrayList<>();

            for (Contact contact : contacts) {
                // Contact information is built with the phone-number utility and the network
                // region before its phone entries are compared with the collected numbers.
                contact.buildInformations(phoneUtil, region, this);
                for (Contact.PhoneEntry phoneEntry : contact.phones) {
                    if (lonelyPhones.contains(phoneEntry.number)) {
                        subscribedAndExisting.add(contact);
                    }
                }
            }

            contacts.removeAll(subscribedAndExisting);
        }
        return contacts;
    }

    /**
     * Showing the empty state hides the action bar and makes the add button invisible again, so
     * refreshGroupList fades the button in when data arrives. Hiding the empty state only restores
     * the action bar.
     */
    private void showEmptyState(boolean show) {
        if (show) {
            vwEmptyState.showEmptyState();
            vwEmptyState.setVisibility(View.VISIBLE);
            btnAddGroup.setAlpha(0f);
            getSupportActionBar().hide();
        } else {
            vwEmptyState.setVisibility(View.GONE);
            getSupportActionBar().show();
        }
        // if splash screen is pending, then status bar color will be updated after splash animation ends
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !splashPending) {
            int color = show ? R.color.intro_pager_3 : android.R.color.transparent;
            getWindow().setStatusBarColor(ContextCompat.getColor(this, color));
        }
    }

    /**
     * Log user out and show the introduction.
     */
    private void signOut() {
        FamilonetApplication.from(this).logout(false);

        Navigator.showIntroduction(this);
    }

    /**
     * Rebuilds the options menu and starts RefreshAccountService with invitations and status. The
     * outcome arrives through the refreshed-account broadcast that AccountRefreshReceiver handles.
     * The argument is only used as the Intent's context.
     */
    final void refreshAccount(GroupPickerActivity activity) {
        supportInvalidateOptionsMenu();
        Intent service = new Intent(activity, RefreshAccountService.class);
        service.putExtra("extra_update_behaviour", RefreshAccountService.UpdateBehaviour.WITH_INVITATIONS_AND_STATUS.name());
        startService(service);
    }

    @Override
    public void onClick(View v) {
        // The add button and the empty state's button both start NewCircleActivity with request
        // code 600, whose OK result reaches onCreatedCircle. The drawer button opens the
        // navigation drawer, and other ids do nothing.
        switch (v.getId()) {
            case R.id.group_picker_add_group:
            case R.id.group_picker_empty_state_btn:
                Intent createCircle = new Intent(GroupPickerActivity.this, NewCircleActivity.class);
                startActivityForResult(createCircle, 600);
                break;
            case R.id.group_picker_empty_state_nav_drawer:
                navigationDrawer.drawer.openDrawer();
                break;
        }
    }

    @OnClick
    void onAlarmClicked() {
        // Ignored while the loading indicator is visible.
        if (vwLoading.getVisibility() != View.VISIBLE) {
            AlarmActivity.start(this);
        }
    }

    /**
     * Creates a new circle with an invitation for the given contact
     * and opens it once it was created.
     */
    public final void createCircleFor(final Contact contact) {
        // Contact information is built on the calling thread. The invitation is then created on
        // the computation scheduler, and the circle request is sent from the io scheduler.
        contact.buildInformations(PhoneNumberUtil.getInstance(), PhoneRegionUtils.getNetworkRegion(this), GroupPickerActivity.this);
        // The new circle takes the invitation's circle name and holds only this invitation. The
        // success callback opens the group only for a non-empty id. The two failure callbacks post
        // to the main looper so that their toast and row animation run on the main thread.
        subscriptions.add(Single.fromCallable(() -> createPickerItem(this, contact))
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io()).subscribe(model ->
                        subscriptions.add(circleCreatorProvider.get().createCircle(
                                new CircleModel(model.getCircleName(), true),
                                Collections.singletonList(model),
                                circleId -> {
                                    if (!TextUtils.isEmpty(circleId)) {
                                        openGroup(circleId);
                                    }
                                },
                                () -> new Handler(Looper.getMainLooper()).post(GroupPickerItemTaskRunnable.create(this, contact)),
                                () -> new Handler(Looper.getMainLooper()).post(GroupPickerItemRunnable.create(this, contact)))
                )));
    }

    /**
     * Builds the invitation from the current user and the contact: all of the contact's phones and
     * emails, the install id from the tracking manager, the default locale's country and the app
     * language. A current user must be stored. The circle name is the user's name, a comma and the
     * contact name, cut by StringUtils.abbreviate to at most 25 characters, so a 30-character text
     * becomes its first 22 characters plus three dots.
     */
    static InvitationModel createPickerItem(GroupPickerActivity activity, Contact contact) {
        UserModel currentUser = DataStore.from(FamilonetApplication.from(activity)).getCurrentUser();
        List<Contact.PhoneEntry> phones = new ArrayList<>(contact.phones);
        String[] phoneNumbers = new String[phones.size()];
        List<String> emails = contact.emails;
        for (int i = 0; i < phones.size(); i++) {
            phoneNumbers[i] = phones.get(i).number;
        }
        String circleName = StringUtils.abbreviate(currentUser.getName() + ", " + contact.displayName, 25);
        InvitationModel invitation = new InvitationModel(currentUser.getId(), currentUser.getName(),
                currentUser.getAvatarId(), currentUser.getEmail(), phoneNumbers,
                emails.toArray(new String[emails.size()]), contact.displayName, null, circleName, null,
                new ArrayList<>(), activity.trackingManagerProvider.get().getInstallId());
        invitation.setRegion(Locale.getDefault().getCountry());
        invitation.setLang(LanguageUtils.getLanguage());
        return invitation;
    }

    /**
     * Shows the invitations-not-sent message and restores the contact's row.
     */
    static void handlePickerItem(GroupPickerActivity activity, Contact contact) {
        Toast.makeText(activity, R.string.new_circle_invitations_not_sent, Toast.LENGTH_LONG).show();
        activity.finishContactAction(contact);
    }

    /**
     * Shows the cannot-create-circle message and restores the contact's row.
     */
    static void handlePickerItemTask(GroupPickerActivity activity, Contact contact) {
        Toast.makeText(activity, R.string.error_cannot_create_circle, Toast.LENGTH_LONG).show();
        activity.finishContactAction(contact);
    }

    /**
     * Toggles the contact's selection and, if a holder is selected, cross-swaps its progress bar
     * and action view.
     */
    private void finishContactAction(Contact contact) {
        contact.toggleSelected();
        if (selectedContactHolder != null) {
            final GroupZalmevexContactsHolder holder = selectedContactHolder;
            AnimationHelper.crossScaleSwap(holder.progressBar, holder.actionView);
        }
    }

    @Override
    public final void onActionClick(GroupZalmevexContactsHolder holder) {
        // Before a different holder becomes selected, the previous one is reset. Its action text
        // is chosen by its zalmevex flag and drawn red in normal style, and its phone line goes
        // back to the first phone of the Contact stored as the contactName tag, in grey. That tag
        // must hold a Contact with at least one phone.
        if (selectedContactHolder != null && selectedContactHolder != holder) {
            GroupZalmevexContactsHolder selectedHolder = selectedContactHolder;
            if (selectedHolder.zalmevex) {
                selectedHolder.actionView.setText(R.string.group_picker_connect_zalmevex_contact);
            } else {
                selectedHolder.actionView.setText(R.string.group_picker_invite_favorite_contact);
            }
            selectedHolder.actionView.setTextColor(ContextCompat.getColor(selectedHolder.actionView.getContext(), R.color.zalmevex_red_4_base));
            selectedHolder.actionView.setTypeface(null, Typeface.NORMAL);
            selectedHolder.phoneNumber.setText(((Contact.PhoneEntry) ((Contact) selectedHolder.contactName.getTag()).phones.toArray()[0]).number);
            selectedHolder.phoneNumber.setTextColor(ContextCompat.getColor(selectedHolder.actionView.getContext(), R.color.grey_5));
        }
        selectedContactHolder = holder;
    }

    public final void openGroup(final String circleId) {
        // The id is stored as the active group before launching. Sharing data takes precedence,
        // then a positive new-event count opens the chat page, and otherwise GroupActivity.launch
        // is used.
        final DataStore dataStore = DataStore.from(FamilonetApplication.from(this));
        dataStore.setActiveGroupId(circleId);

        if (sharing != null) {
            GroupActivity.launchWithSharing(this, sharing);
        } else {
            if (NotificationDataHelper.getNewEventCount(dataStore.getUserId(), circleId, this) > 0) {
                GroupActivity.launchChatPage(this);
            } else {
                GroupActivity.launch(this);
            }
        }
    }

    /**
     * An invitation was accepted (called off the main thread): the account refresh then opens the
     * pending group.
     */
    public final void onAccept() {
        runOnUiThread(GroupPickerRunnable.create(this));
    }

    /**
     * Requests an account refresh from a static context.
     */
    static void runRefresh(GroupPickerActivity activity) {
        activity.refreshAccount(activity);
    }

    /**
     * Accepting failed (called off the main thread): clears the pending group and runs callback.
     */
    public final void refresh(VoidCallback callback) {
        runOnUiThread(GroupPickerCallbackRefreshRunnable.create(this, callback));
    }

    /**
     * Clears both the pending flag and the group id, so the next refreshed-account broadcast only
     * redraws the list. Then it runs the callback.
     */
    static void handleCallbackRefresh(GroupPickerActivity activity, VoidCallback callback) {
        activity.refreshPending.set(false);
        activity.pendingGroupId = null;
        callback.call();
    }

    /**
     * An invitation was declined: the account refresh rebuilds the list, then callback runs.
     */
    public final void onDecline(VoidCallback callback) {
        runOnUiThread(GroupPickerCallbackRunnable.create(this, callback));
    }

    /**
     * Requests a refresh and runs the callback right away, without waiting for the refresh to
     * answer.
     */
    static void handleCallback(GroupPickerActivity activity, VoidCallback callback) {
        activity.refreshAccount(activity);
        callback.call();
    }

    /**
     * Declining failed: clears the pending flag and runs callback.
     */
    static void invokeCallback(GroupPickerActivity activity, VoidCallback callback) {
        activity.runOnUiThread(GroupPickerCallbackTaskRunnable.create(activity, callback));
    }

    /**
     * Unlike handleCallbackRefresh, this keeps pendingGroupId and clears only the flag.
     */
    static void handleCallbackTask(GroupPickerActivity activity, VoidCallback callback) {
        activity.refreshPending.set(false);
        callback.call();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Starts the splash once the window has focus, posted to the main looper so it runs after
        // this callback. The flags then stop any later focus change from starting it again.
        if (splashPending && splashView != null) {
            new Handler(Looper.getMainLooper()).post(() -> splashView.startSplashAnimation(new GroupPickerSplashListener(this)));
            splashPending = false;
            splashStarted = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ActivityResult returns false when no method annotated with OnActivityResult takes the
        // result, such as a non-OK result or request code 11. The base class then handles it.
        if (!ActivityResult.onResult(requestCode, resultCode, data).into(this)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected final void onAutoLogout() {
        // An automatic logout takes the same path as a verification result: it shows the
        // introduction unless it was dismissed.
        toVerification();
    }

    @OnActivityResult(requestCode = 100, resultCodes = Activity.RESULT_OK)
    void toVerification() {
        if (!Navigator.isIntroDismissed(this)) {
            Navigator.showIntroduction(this);
        }
    }

    @Override
    public final boolean isTrackedOnResume() {
        // The screen is tracked on resume only when tracking is enabled for this screen's tracking
        // name.
        return ScreenTrackingUtils.isScreenTrackingEnabled(this.getTrackingName(), this);
    }

    @OnActivityResult(requestCode = 600, resultCodes = Activity.RESULT_OK)
    void onCreatedCircle(@Extra String circleId) {
        // A missing extra arrives as an empty string and is ignored.
        if (!TextUtils.isEmpty(circleId)) {
            openGroup(circleId);
        }
    }

    private final class AccountRefreshReceiver extends RefreshedAccountReceiver {
        @Override
        public final void onRefreshed(boolean authenticationFailed, boolean tokenExpired, String error) {
            // getAndSet clears the flag in the same step, so one refresh opens the pending group
            // at most once. Without a pending group, the list is redrawn from the store.
            if (refreshPending.getAndSet(false) && !TextUtils.isEmpty(pendingGroupId)) {
                openGroup(pendingGroupId);
                pendingGroupId = null;
            } else {
                refreshGroupList();
            }
            // The adapter filter is set to the stored user id when the group delegate's title is
            // empty and the user id is not.
            if (TextUtils.isEmpty(groupAdapter.groupDelegate.title) &&
                    !TextUtils.equals(AccountUtils.getUserId(GroupPickerActivity.this), groupAdapter.groupDelegate.title)) {
                groupAdapter.setFilter(AccountUtils.getUserId(GroupPickerActivity.this));
            }
            hideRefreshing();
        }

        @Override
        public final void onRefreshFailed(FamilonetException e) {
            // On failure the menu is rebuilt and the spinner stopped. Credential and
            // simultaneous-login errors sign the user out, and other errors are only logged.
            supportInvalidateOptionsMenu();
            hideRefreshing();
            Timber.w(e, e.getMessage());
            if (e instanceof FamilonetException.CredentialsException ||
                    e instanceof FamilonetException.SimultaneousLoginException) {
                GroupPickerActivity.this.signOut();
            }
        }
    }
}
