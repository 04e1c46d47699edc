/*
 * Runs the main group screen: a four-page ViewPager managed by MainTabAdapter, a toolbar showing
 * the active group, a check-in button, and a chat write bar with emoji, picture and send actions.
 * onCreate binds views, injects dependencies, wires listeners and animators, handles the launch
 * intent and may show one location-services dialog. onNewIntent passes later intents through the
 * same handleIntent. A check-in either sends the last known location through CheckinTask when the
 * user's alert flag is set, or opens the place picker of the current tab's fragment, which sets
 * suppressRefresh to false until the next onResume. Account refresh broadcasts reach
 * AccountRefreshReceiver, which redraws indicators, content and badges; onTrimMemory may drop the
 * map page and onResume restores it.
 */
package net.zalmevex.android.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;

import dagger.Lazy;

import java.io.File;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import net.hockeyapp.android.UpdateManager;

import net.zalmevex.android.Navigator;
import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.d.AppConfig;
import net.zalmevex.android.fence.InvitationService;
import net.zalmevex.android.fragments.AvatarPickerFragment;
import net.zalmevex.android.fragments.EventListFragment;
import net.zalmevex.android.fragments.FamilyMapHostFragment;
import net.zalmevex.android.fragments.LocationCheckInFragment;
import net.zalmevex.android.fragments.MemberFragment;
import net.zalmevex.android.gcm.GcmRegistrationIntentService;
import net.zalmevex.android.geo.Trigger;
import net.zalmevex.android.geo.ZoneProcessor;
import net.zalmevex.android.group.detail.GroupDetailsActivity;
import net.zalmevex.android.location.LocationSource;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.notificationcenter.NotificationcenterActivity;
import net.zalmevex.android.persistance.ChatHelper;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.FamilonetPreferences;
import net.zalmevex.android.persistance.NotificationDataHelper;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.receiver.RefreshedAccountReceiver;
import net.zalmevex.android.service.GeoFenceUpdateService;
import net.zalmevex.android.service.RefreshAccountService;
import net.zalmevex.android.share.Sharing;
import net.zalmevex.android.ui.DialogHelper;
import net.zalmevex.android.ui.LocationSourceClickListener;
import net.zalmevex.android.ui.MainDialogToggleListener;
import net.zalmevex.android.ui.PreciseDialogToggleListener;
import net.zalmevex.android.ui.PreciseLocationSourceClickListener;
import net.zalmevex.android.ui.alarm.AlarmDialog;
import net.zalmevex.android.ui.checkin.RequestPopupDialog;
import net.zalmevex.android.ui.event.EventAdapter;
import net.zalmevex.android.ui.gallery.MainTabAdapter;
import net.zalmevex.android.ui.gallery.FadePageTransformer;
import net.zalmevex.android.ui.loading.ZalmevexSwipeRefreshLayout;
import net.zalmevex.android.ui.loading.LoadingDialog;
import net.zalmevex.android.ui.loading.MessageDialog;
import net.zalmevex.android.ui.LocationServiceHelper.AnyOffRule;
import net.zalmevex.android.ui.LocationServiceHelper.BothOffRule;
import net.zalmevex.android.ui.LocationServiceHelper.LocationState;
import net.zalmevex.android.ui.widget.SimpleTextWatcher;
import net.zalmevex.android.ui.widget.TabBar;
import net.zalmevex.android.util.AnimationHelper;
import net.zalmevex.android.util.ErrorHandler;
import net.zalmevex.android.util.KeyboardUtils;
import net.zalmevex.android.util.TrackingModeUpdateTask;
import net.zalmevex.android.util.ViewUtils;
import net.zalmevex.android.util.common.AccountUtils;
import net.zalmevex.android.util.common.AppUtils;
import net.zalmevex.android.util.common.NetworkUtils;
import rx.subscriptions.CompositeSubscription;
import timber.log.Timber;

public class GroupActivity extends BaseActivity implements MemberFragment.MemberListener, AvatarPickerFragment.ImageCallback, EventAdapter.EventHost {

    /**
     * Resolved only when a resendinvitations link arrives while outgoing invitations exist.
     */
    @Inject Lazy<InvitationService> invitationSenderProvider;

    @BindView(R.id.main_coordinator_layout) CoordinatorLayout coordinatorLayout;
    @BindView(R.id.bottom_bar_button_checkin) FloatingActionButton buttonCheckin;

    @BindView(R.id.chat_bottom_message_bar) View writeMessageBar;
    @BindView(R.id.chat_bottom_message_bar_emoji) ImageView writeMessageEmojiButton;
    @BindView(R.id.chat_bottom_message_edittext) EmojiEditText writeMessageEdittext;

    @BindView(R.id.main_nointernet_indicator) View indicatorNoInternet;
    @BindView(R.id.main_loggin_indicator) View indicatorLogging;
    @BindView(R.id.main_auth_failed_indicator) View indicatorAuthFailed;

    @BindView(R.id.main_viewpager) ViewPager viewPager;
    @BindView(R.id.main_tabbar) public TabBar tabbar;
    /**
     * Created in onCreate after binding; onPrepareOptionsMenu and onBackPressed treat null as not
     * yet set up.
     */
    public MainTabAdapter pagerAdapter;

    @BindView(R.id.toolbar) Toolbar toolbar;

    AvatarPickerFragment pickPictureFragment;
    EmojiPopup emojiPopup;
    /**
     * sendIconAnimator swaps the check-in icon for the send icon and checkinIconAnimator swaps
     * them back. Both drive the same two icon views, so callers cancel both before starting one.
     */
    AnimatorSet sendIconAnimator, checkinIconAnimator;
    /**
     * Trimmed length of the message text just before the latest edit; afterTextChanged compares it
     * with the new length to detect a change between empty and non-empty.
     */
    int previousTextLength;

    @Inject Lazy<LocationSource> locationProvider;
    /**
     * Its isBeta result decides whether the debug menu items are visible.
     */
    @Inject AppConfig debugMenuPolicy;

    private LoadingDialog loadingDialog;

    /**
     * Both animate writeMessageBar's translationY and share writeBarAnimationListener, which sets
     * the bar's visibility at their start and end.
     */
    private ObjectAnimator hideWriteBarAnimator, showWriteBarAnimator;

    private BroadcastReceiver accountRefreshReceiver;

    /**
     * True except while a place picker opened by checkInFromFragment is in use, and set back to
     * true at the end of every onResume. While it is false, onTrimMemory keeps the map page.
     */
    private boolean suppressRefresh = true;
    /**
     * When onTrimMemory drops the map page, this records whether the map was the selected page, so
     * onResume can ask for page 3 again.
     */
    private boolean alarmWasActive;

    private Snackbar alarmSnackbar;

    /**
     * Holds the location lookup started by performCheckIn; onDestroy clears it so its callbacks
     * stop after the activity is gone.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /*============================================================================================*/
    /* Lifecycle                                                                                  */
    /*============================================================================================*/

    public static void launch(Context context) {
        context.startActivity(new Intent(context, GroupActivity.class));
    }

    public static void launchWithSharing(Context context, Sharing sharing) {
        // handleIntent reads this Sharing extra back, opens page 1 and prefills the text and the
        // image.
        context.startActivity(new Intent(context, GroupActivity.class).putExtra("extra-sharing", sharing));
    }

    public static void launchThirdPage(Context context) {
        launchPage(context, 3);
    }

    public static void launchSecondPage(Context context) {
        launchPage(context, 2);
    }

    public static void launchFirstPage(Context context) {
        launchPage(context, 0);
    }

    public static void launchPageOne(Context context) {
        launchPage(context, 1);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the task and removes the activities
     * above it, and handleIntent then applies the page index. Elsewhere in this class, index 1 is
     * handled as the chat page and 3 as the map page.
     */
    private static void launchPage(Context context, int page) {
        Intent intent = new Intent(context, GroupActivity.class);
        intent.putExtra("active_page", page);
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Unlike launchPage, no flags are set, so the start follows the activity's declared launch
     * mode.
     */
    public static void launchChatPage(Context context) {
        Intent intent = new Intent(context, GroupActivity.class);
        intent.putExtra("active_page", 1);
        context.startActivity(intent);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish if this instance was only brought to the front and not started from a notification
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 &&
                !getIntent().getBooleanExtra("start_from_notification", false)) {
            finish();
        }

        overridePendingTransition(R.anim.activity_transition_in_from_right, R.anim.activity_transition_out_to_left);
        setContentView(R.layout.main);
        // Binding must come before every use of the @BindView fields below.
        ButterKnife.bind(this);
        FamilonetApplication.from(this).sessionManager.inject(this);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // setSupportActionBar has just installed the toolbar, so the action bar returned here
        // belongs to it.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        tabbar.setActiveTab(0);

        viewPager.setPageTransformer(false, new FadePageTransformer());
        // One page on each side of the current page is kept alive.
        viewPager.setOffscreenPageLimit(1);

        // pagerAdapter is created only here. Page indexes are read from viewPager directly, while
        // fragment lookups go through the adapter.
        pagerAdapter = new MainTabAdapter(this, DataStore.from(FamilonetApplication.from(this)), getSupportFragmentManager(), viewPager, tabbar);

        buttonCheckin.setOnClickListener(view -> performCheckIn());

        // Enter action send message
        writeMessageEdittext.setOnEditorActionListener(GroupEditorActionListener.create(this));
        writeMessageEdittext.setOnClickListener(view -> hideEmojiKeyboard());
        writeMessageEdittext.addTextChangedListener(new SimpleTextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Trimming means whitespace-only text counts as length 0. For example, "  a "
                // gives 1.
                previousTextLength = s.toString().trim().length();
            }

            @Override public void afterTextChanged(Editable s) {
                // Icons switch only when the text crosses between empty and non-empty. "" to "a"
                // starts sendIconAnimator, "a" to "" starts checkinIconAnimator, and "a" to "ab"
                // or "" to " " start nothing.
                if (previousTextLength > 0 && s.toString().trim().length() == 0) {
                    // Cancelling both first stops a swap that is halfway through from fighting the
                    // new one over the same scale properties.
                    checkinIconAnimator.cancel();
                    sendIconAnimator.cancel();
                    checkinIconAnimator.start();
                } else if (previousTextLength == 0 && s.toString().trim().length() > 0) {
                    checkinIconAnimator.cancel();
                    sendIconAnimator.cancel();
                    sendIconAnimator.start();
                }
            }
        });

        // These two icons are looked up by id rather than bound, because only the animators and
        // the color filter below use them.
        ImageView sendButton = (ImageView) ButterKnife.findById(this, R.id.chat_bottom_message_bar_send);
        ImageView checkinButton = (ImageView) ButterKnife.findById(this, R.id.chat_bottom_message_bar_checkin);
        checkinButton.setColorFilter(ContextCompat.getColor(this, R.color.write_message_icon_color));
        ButterKnife.findById(this, R.id.chat_bottom_message_bar_action).setOnClickListener(view -> {
            // an empty message checks in, otherwise the message is sent
            if (TextUtils.isEmpty(writeMessageEdittext.getText().toString().trim())) {
                performCheckIn();
            } else {
                sendPickedImage();
            }
        });

        // With profileImage false and listener set to this, picker callbacks such as onUriPicked
        // and onImageUploaded arrive in this activity.
        pickPictureFragment = AvatarPickerFragment.newInstance();
        pickPictureFragment.profileImage = false;
        pickPictureFragment.listener = this;
        // The picker is added as a UI-less fragment under a fixed tag. It receives results through
        // listener.
        getSupportFragmentManager().beginTransaction()
                .add(pickPictureFragment, "DistinctPickPictureFragment")
                .commit();
        ButterKnife.findById(this, R.id.chat_bottom_message_bar_add_picture).setOnClickListener(view -> pickPictureFragment.showPickerDialog());

        writeMessageEmojiButton.setColorFilter(ContextCompat.getColor(this, R.color.write_message_icon_color));
        writeMessageEmojiButton.setOnClickListener(view -> toggleEmojiPopup());

        // The show animation runs translationY from one bottom bar height down to 0, sliding the
        // bar up into place. With a 168 px height it goes from 168 to 0 over 200 ms.
        showWriteBarAnimator = ObjectAnimator.ofFloat(writeMessageBar, "translationY", getResources().getDimensionPixelSize(R.dimen.bottombar_height), 0);
        showWriteBarAnimator.setDuration(200);
        showWriteBarAnimator.addListener(writeBarAnimationListener);

        // With a single value, ObjectAnimator starts from the current translationY, so a hide that
        // interrupts a show continues from wherever the bar is.
        hideWriteBarAnimator = ObjectAnimator.ofFloat(writeMessageBar, "translationY", getResources().getDimensionPixelSize(R.dimen.bottombar_height));
        hideWriteBarAnimator.setDuration(200);
        hideWriteBarAnimator.addListener(writeBarAnimationListener);

        // Each "out" animator scales an icon from 1 to 0 and each "in" animator scales it from 0
        // to 1. Each set pairs the out of one icon with the in of the other.
        ObjectAnimator checkinScaleXOut = ObjectAnimator.ofFloat(checkinButton, "scaleX", 1, 0);
        ObjectAnimator checkinScaleYOut = ObjectAnimator.ofFloat(checkinButton, "scaleY", 1, 0);
        ObjectAnimator checkinScaleXIn = ObjectAnimator.ofFloat(checkinButton, "scaleX", 0, 1);
        ObjectAnimator checkinScaleYIn = ObjectAnimator.ofFloat(checkinButton, "scaleY", 0, 1);

        ObjectAnimator sendScaleXOut = ObjectAnimator.ofFloat(sendButton, "scaleX", 1, 0);
        ObjectAnimator sendScaleYOut = ObjectAnimator.ofFloat(sendButton, "scaleY", 1, 0);
        ObjectAnimator sendScaleXIn = ObjectAnimator.ofFloat(sendButton, "scaleX", 0, 1);
        ObjectAnimator sendScaleYIn = ObjectAnimator.ofFloat(sendButton, "scaleY", 0, 1);

        sendIconAnimator = new AnimatorSet();
        // The builder starts the send icon's X and Y scale-in after the check-in icon's X
        // scale-out. setDuration on a set applies that duration to every child animator, here 50
        // ms.
        sendIconAnimator.play(sendScaleXIn).with(sendScaleYIn)
                .after(checkinScaleXOut).with(checkinScaleYOut);
        sendIconAnimator.setDuration(50);

        checkinIconAnimator = new AnimatorSet();
        checkinIconAnimator.play(checkinScaleXIn).with(checkinScaleYIn)
                .after(sendScaleXOut).with(sendScaleYOut);
        // Running the check-in swap once with a 0 ms duration snaps the icons to the state for
        // empty text: send at scale 0 and check-in at full size. The duration is then set to 50 ms
        // for real swaps.
        checkinIconAnimator.setDuration(0);
        checkinIconAnimator.start();

        checkinIconAnimator.setDuration(50);

        pagerAdapter.updateFragments(true);

        // trigger a zone check when the main activity is created
        ZoneProcessor.startProcessing(new Trigger.AppTrigger(new Date(), "Main activity created"), this);

        if (getIntent() != null) {
            handleIntent(getIntent());
        }

        // The first launch only records the app_started_before setting. Later launches may show at
        // most one location-services dialog, and the first rule that is satisfied decides which
        // one.
        if (TextUtils.isEmpty(DataStore.from(FamilonetApplication.from(this)).loadSetting("app_started_before"))) {
            DataStore.from(FamilonetApplication.from(this)).saveSetting("app_started_before", "true");
        } else {
            // A missing setting parses as false, because Boolean.valueOf returns false for null.
            boolean locationDialogActivated = Boolean.valueOf(DataStore.from(FamilonetApplication.from(this)).loadSetting("location_dialog_activated_main"));
            boolean preciseDialogActivated = Boolean.valueOf(DataStore.from(FamilonetApplication.from(this)).loadSetting("location_precise_dialog_activated_main"));
            LocationState state = new LocationState(this);
            if (new BothOffRule().isSatisfied(state, locationDialogActivated)) {
                DataStore dataStore = DataStore.from(this);
                View locationServiceDialogView = View.inflate(this, R.layout.checkbox_view, null);
                CheckBox showAgainCheckbox = (CheckBox) locationServiceDialogView.findViewById(R.id.checkbox);
                // The checkbox listener writes the user's choice about showing this dialog again
                // to the data store.
                showAgainCheckbox.setOnCheckedChangeListener(MainDialogToggleListener.create(dataStore));
                showAgainCheckbox.setText(R.string.location_service_checkbox_text);

                AlertDialog.Builder builder = new AlertDialog.Builder(this, DialogHelper.getDialogTheme());
                builder.setTitle(R.string.location_service_deactivated_dialog_title)
                        .setMessage(R.string.location_service_deactivated_dialog_message)
                        .setCancelable(true)
                        .setPositiveButton(R.string.activate, LocationSourceClickListener.create(state, this))
                        .setNegativeButton(android.R.string.cancel, null);
                builder.setView(locationServiceDialogView);
                builder.show();
            } else if (new AnyOffRule().isSatisfied(state, preciseDialogActivated)) {
                View locationServiceDialogView = View.inflate(this, R.layout.location_service_dialog, null);
                ((CheckBox) locationServiceDialogView.findViewById(R.id.location_service_dialog_checkbox)).setOnCheckedChangeListener(PreciseDialogToggleListener.create(this));

                // Each location source row shows the on or off icon at its end, chosen from the
                // LocationState flags.
                Drawable on = ContextCompat.getDrawable(this, R.drawable.icn_location_service_dialog_on);
                Drawable off = ContextCompat.getDrawable(this, R.drawable.icn_location_service_dialog_off);
                ((TextView) locationServiceDialogView.findViewById(R.id.location_service_dialog_gps)).setCompoundDrawablesWithIntrinsicBounds(null, null, state.gpsDisabled ? off : on, null);
                ((TextView) locationServiceDialogView.findViewById(R.id.location_service_dialog_wifi)).setCompoundDrawablesWithIntrinsicBounds(null, null, state.wifiDisabled ? off : on, null);
                ((TextView) locationServiceDialogView.findViewById(R.id.location_service_dialog_network)).setCompoundDrawablesWithIntrinsicBounds(null, null, !state.networkDisabled ? on : off, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this, DialogHelper.getDialogTheme());
                builder.setTitle(R.string.location_service_precise_dialog_title)
                        .setCancelable(true)
                        .setPositiveButton(R.string.activate, PreciseLocationSourceClickListener.create(state, this))
                        .setNegativeButton(android.R.string.cancel, null);
                builder.setView(locationServiceDialogView);
                builder.show();
            }
        }

        // Registered here and unregistered in onDestroy, so refresh broadcasts reach the activity
        // for its whole created lifetime, including while it is stopped.
        accountRefreshReceiver = new AccountRefreshReceiver();
        registerReceiver(accountRefreshReceiver, new IntentFilter("net.zalmevex.android.ACCOUNT_REFRESHED"));
    }

    /**
     * True only between checkInFromFragment opening a place picker and the next onResume.
     */
    public final boolean isPickingPlace() {
        return !suppressRefresh;
    }

    @Override public void onTrimMemory(int level) {
        // free memory by removing the map fragment while the UI is hidden
        if (level == TRIM_MEMORY_UI_HIDDEN && suppressRefresh) {

            // The map's selection state is saved before the page is dropped, so onResume can
            // reselect it.
            alarmWasActive = pagerAdapter.isMapSelected();
            MainTabAdapter adapter = pagerAdapter;
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Index 3 is the map page. Removing it and lowering tabCount drops that page from the
            // pager until onResume sets tabCount back to 4.
            Fragment mapFragment = adapter.getItem(3);
            if (mapFragment != null && mapFragment.isAdded()) {
                // commitAllowingStateLoss is used because this can run after the state has been
                // saved, when a plain commit would throw.
                fragmentManager.beginTransaction().remove(mapFragment).commitAllowingStateLoss();
                adapter.mapFragment = null;
                adapter.tabCount--;
                adapter.notifyDataSetChanged();
            }
        }
        super.onTrimMemory(level);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK goes to the base class, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 12:
                finish();
                return;
            // 100 is the request code that handleIntent uses to start ProfileActivity.
            case 100:
                checkLocationSettings();
                break;
            case 300:
                requestStatusRefresh();
                break;
            case 400:
                requestStatusRefresh();
                // Code 400 also selects page 1 after asking for a status refresh.
                pagerAdapter.onTabSelected(1);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            handleIntent(intent);
        }
    }

    /**
     * Reads, in order, the data uri's path, the active_page extra, and then either a delayed
     * check-in or the profile and sharing extras.
     */
    private void handleIntent(final Intent intent) {

        Uri data = intent.getData();
        // The first path segment chooses the action. For example, a uri with path
        // /resendinvitations/x yields "resendinvitations".
        if (data != null && data.getPathSegments().size() > 0) {
            String host = data.getPathSegments().get(0);
            if (TextUtils.equals(host, "resendinvitations")) {
                List invitations = DataStore.from(FamilonetApplication.from(this)).getOutgoingInvitations();
                // With outgoing invitations, they are passed to the service's cancelInvitations
                // along with two callbacks, one showing the success snackbar and one the error
                // snackbar. With none, the group fragment's openNewCircle runs instead.
                if (invitations.size() > 0) {
                    invitationSenderProvider.get().cancelInvitations(invitations, () -> Snackbar.make(coordinatorLayout, R.string.invitation_resent_success, Snackbar.LENGTH_LONG).show(), () -> Snackbar.make(coordinatorLayout, R.string.invitation_resent_error, Snackbar.LENGTH_LONG).show());
                } else {
                    pagerAdapter.getGroupFragment().openNewCircle();
                }
            } else if (TextUtils.equals(host, "resendinvitations")) {
                FencesEditActivity.startNewFence(this, "");
            }
        }

        // -1 means no page was requested; a negative value in the extra is ignored the same way.
        int activePage = -1;
        if (intent.hasExtra("active_page")) {
            activePage = intent.getIntExtra("active_page", -1);
        }
        if (activePage >= 0) {
            setActivePage(activePage);
            // A null circleIds or one holding a single entry counts as one circle. Only then does
            // opening page 1 mark the active group's chat as read.
            boolean singleCircle = circleIds == null || circleIds.length == 1;
            if (activePage == 1 && singleCircle) {
                NotificationDataHelper.saveLastReadChatEventId(new String[]{DataStore.from(this).getActiveGroupId()}, this);
            }
        }

        String action = intent.getStringExtra("start_activity");
        // The check-in is simulated by clicking buttonCheckin 900 ms later, so it goes through the
        // button's listener and the canCheckIn guard.
        if ("CheckIn".equals(action) && circleIds.length == 1) {
            new Handler().postDelayed(() -> buttonCheckin.performClick(), 900);
        } else {
            if ("ProfileFragment".equals(action)) {
                final String userId = intent.getStringExtra("USER_ID");
                UserModel user = DataStore.from(FamilonetApplication.from(this)).getModel(userId, UserModel.class);
                if (user != null) {
                    Intent profileIntent = new Intent(this, ProfileActivity.class);
                    profileIntent.putExtra("USER_ID", userId);
                    // Started for a result with code 100, which onActivityResult answers with
                    // checkLocationSettings.
                    startActivityForResult(profileIntent, 100);
                }
            }
            Sharing sharing = intent.getParcelableExtra("extra-sharing");
            if (sharing != null) {
                // Shared content always opens page 1 and forces the write bar to be visible.
                setActivePage(1);

                writeMessageBar.setVisibility(View.VISIBLE);
                writeMessageEdittext.requestFocus();

                String message = sharing.text();
                if (message != null) {
                    writeMessageEdittext.setText(message);
                    // Puts the cursor after the shared text.
                    writeMessageEdittext.setSelection(message.length());
                }
                // Any image left from before is dropped before the shared one is attached.
                pickPictureFragment.clearImage();

                // The soft keyboard is requested 200 ms later, and the image is attached after 250
                // ms; both are posted rather than run immediately.
                writeMessageEdittext.postDelayed(() -> ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(writeMessageEdittext, 0), 200);

                Uri image = sharing.image();
                if (image != null) {
                    new Handler().postDelayed(GroupActivityUriRunnable.create(this, image), 250);
                }
            }
            // After this, getIntent returns null. The check-in branch above leaves the intent in
            // place.
            setIntent(null);
        }
    }

    private void checkLocationSettings() {
        if (!Navigator.isIntroDismissed(this)) {
            Navigator.clearIntroDismissed(this);
        }
    }

    @Override protected final void onAutoLogout() {
        // An automatic logout is handled the same way as a RESULT_OK for request code 100.
        checkLocationSettings();
    }

    public final void performCheckIn() {
        // Without a long-lived token or a network connection nothing happens; updateIndicators
        // also disables the button in that case.
        if (!canCheckIn()) {
            return;
        }
        final UserModel currentUser = DataStore.from(FamilonetApplication.from(this)).getCurrentUser();
        if (currentUser != null) {
            // With the alert flag set, the user checks in at the last known location, and
            // CheckinTask then sets the flag to false. Otherwise the current tab's place picker is
            // used.
            if (currentUser.getAlert()) {
                subscriptions.add(locationProvider.get().lastKnownLocation(FamilonetApplication.from(this)).subscribe(location -> checkInAt(location),
                        throwable -> {
                            Timber.w(throwable, throwable.getMessage());
                            // A failed location lookup still checks in, only without coordinates.
                            checkInAt((Location) null);
                        }
                ));
            } else {
                checkInFromFragment();
            }
        }
    }

    /*============================================================================================*/
    /* Internal                                                                                   */
    /*============================================================================================*/

    private void updateToolbarTitle() {
        DataStore dataStore = DataStore.from(FamilonetApplication.from(this));
        CircleModel activeGroup = dataStore.getActiveGroup();

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The spinner layout is inflated into the toolbar only the first time. Later calls find it
        // and reuse it, so repeated refreshes do not stack copies.
        View rootView = toolbar.findViewById(R.id.toolbar_spinner_layout) != null ? toolbar : layoutInflater.inflate(R.layout.toolbar_spinner, toolbar, true);
        View spinner = rootView.findViewById(R.id.toolbar_spinner_layout);

        TextView title = (TextView) ButterKnife.findById(spinner, R.id.title_spinner);
        ImageView groupImage = (ImageView) ButterKnife.findById(spinner, R.id.title_group_image);
        // With no active group, the previous title and image stay as they are.
        if (activeGroup != null) {
            title.setText(dataStore.getGroupName(activeGroup));
            ImageUtil.getInstance(this).loadWithId(activeGroup.getImg()).thumbSize().transformToRounded().withDefault(R.drawable.default_avatar_group).into(groupImage);
        }
        spinner.setOnClickListener(view -> {
            // The group is read again at click time, so the details open for whichever group is
            // active then, not the one shown when the listener was set.
            CircleModel group = DataStore.from(FamilonetApplication.from(this)).getActiveGroup();
            if (group != null) {
                GroupDetailsActivity.start(this, group);
            }
        });
    }

    public final void refreshAlarmState() {
        boolean alarmState = isAlarmActive();
        // The alarm title is set only when the alarm is active. An inactive state leaves the title
        // as it is, while the snackbar below is dismissed.
        if (alarmState) {
            getSupportActionBar().setTitle(R.string.alert_title_send_text);
        }
        showAlarmSnackbar(alarmState);
    }

    private boolean isAlarmActive() {
        boolean alarmState = false;
        // Without an account or a stored current user, the alarm counts as inactive.
        if (AccountUtils.hasAccount(this)) {
            UserModel currentUser = DataStore.from(FamilonetApplication.from(this)).getCurrentUser();
            if (currentUser != null && currentUser.getAlert()) {
                alarmState = true;
            }
        }
        return alarmState;
    }

    private void showAlarmSnackbar(boolean alarmState) {
        // The snackbar is shown or dismissed only while page 0 is selected; on other pages nothing
        // changes here.
        if (getActivePageIndex() != 0) {
            return;
        }
        if (alarmState) {
            // The indefinite snackbar stays until it is dismissed here or in updateCheckInButton;
            // its action runs performCheckIn.
            alarmSnackbar = Snackbar.make(coordinatorLayout, R.string.actionbar_title_alarm, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.checkin_special_value_ok_again, view -> performCheckIn());
            alarmSnackbar.show();
            buttonCheckin.show();
        } else {
            if (alarmSnackbar != null) {
                alarmSnackbar.dismiss();
            }
        }
    }

    private void refreshContent(boolean silent) {
        supportInvalidateOptionsMenu();

        // silent is passed on unchanged to the adapter's fragment update.
        pagerAdapter.updateFragments(silent);
        // The unread count compares the active group's stored chat events with the last read event
        // id that saveLastReadChatEventId stored.
        String lastReadChatEventId = NotificationDataHelper.getLastReadEventId(DataStore.from(FamilonetApplication.from(this)).getActiveGroupId(),
                "_last_unread_event_id", this);
        if (getCurrentUser2() != null) {
            // chatBadgeListener ignores the count while page 1 is shown.
            chatBadgeListener.onBadgeCountChanged(NotificationDataHelper.getNewChatEventsCount(getCurrentUser2().getId(), lastReadChatEventId, DataStore.from(FamilonetApplication.from(this)).getActiveGroupId(), this));
        }
        updateToolbarTitle();
    }

    @Override protected void onStart() {
        super.onStart();
        // In silent mode the logging and auth-failed indicators are hidden, so only the offline
        // indicator can appear.
        updateIndicators(true);

        // Page 3 is the map page; its host fragment gets this activity again as its context.
        if (getActivePageIndex() == 3) {
            pagerAdapter.getMapFragment().setContext(this);
        }
    }

    @Override protected void onStop() {
        super.onStop();
        if (getActivePageIndex() == 3) {
            FamilyMapHostFragment mapHost = pagerAdapter.getMapFragment();
            // The map is detached only when its inner fragment exists.
            if (mapHost.familyMapFragment != null) {
                mapHost.familyMapFragment.detachMap(this);
            }
        } else if (getActivePageIndex() == 1) {
            // Leaving the activity while on page 1 marks the active group's chat as read.
            NotificationDataHelper.saveLastReadChatEventId(new String[]{DataStore.from(this).getActiveGroupId()}, this);
        }
    }

    // Updates the connection and login indicators and the check-in button state
    private void updateIndicators(boolean silent) {
        if (!NetworkUtils.isConnected(this)) {
            indicatorNoInternet.setVisibility(View.VISIBLE);
            indicatorLogging.setVisibility(View.GONE);
            indicatorAuthFailed.setVisibility(View.GONE);
        } else {
            indicatorNoInternet.setVisibility(View.GONE);
            // With silent true, both flags are false. With silent false, a running authentication
            // shows the logging indicator and suppresses auth-failed, which then appears only when
            // no long-lived token exists.
            boolean logging = !silent && FamilonetPreferences.isAuthenticating(this);
            boolean authFailed = !silent && !logging && !AccountUtils.hasLongLivedToken(this);
            indicatorLogging.setVisibility(logging ? View.VISIBLE : View.GONE);
            indicatorAuthFailed.setVisibility(authFailed ? View.VISIBLE : View.GONE);
        }

        // The button is enabled exactly when performCheckIn's guard would let a check-in through.
        buttonCheckin.setEnabled(canCheckIn());
    }

    final boolean canCheckIn() {
        return AccountUtils.hasLongLivedToken(this) && NetworkUtils.isConnected(this);
    }

    @Override protected void onResume() {
        super.onResume();
        updateToolbarTitle();
        refreshContent(true);
        // Elapsed realtime is compared with the stored pause time. For example, a pause at 100000
        // ms and a resume at 106000 ms gives 6000 ms, which is more than 5000, so the account
        // refresh starts. A resume at 103000 ms skips it.
        long pauseTime = FamilonetPreferences.getPausingTime(this);
        long pausedMillis = SystemClock.elapsedRealtime() - pauseTime;
        if (pausedMillis > (5 * DateUtils.SECOND_IN_MILLIS)) {
            supportInvalidateOptionsMenu();
            Intent updateAccountData = new Intent(this, RefreshAccountService.class);
            // Only the active group is refreshed, with invitations and status.
            updateAccountData.putExtra("extra_update_circle", new String[]{DataStore.from(FamilonetApplication.from(this)).getActiveGroupId()});
            updateAccountData.putExtra("extra_update_behaviour", RefreshAccountService.UpdateBehaviour.WITH_INVITATIONS_AND_STATUS.name());
            startService(updateAccountData);
        }
        refreshAlarmState();

        Resources resources = getResources();
        // check if new app version is available
        if (resources.getBoolean(R.bool.hockeyapp) && resources.getBoolean(R.bool.hockeyapp_check_update)) {
            UpdateManager.register(this, resources.getString(R.string.hockeyapp_appid));
        }

        // Restores the map page dropped in onTrimMemory, and sets pendingTab to 3 when
        // alarmWasActive recorded the map as selected.
        if (pagerAdapter.tabCount < 4) {
            pagerAdapter.tabCount = 4;
            pagerAdapter.notifyDataSetChanged();
            if (alarmWasActive) {
                pagerAdapter.pendingTab = 3;
            }
        }
        // Resetting here ends the place-picking window opened by checkInFromFragment.
        suppressRefresh = true;
    }

    @Override protected void onDestroy() {
        // The pending location lookup is dropped and the receiver registered in onCreate is
        // removed before the base class tears down.
        subscriptions.clear();
        unregisterReceiver(accountRefreshReceiver);
        super.onDestroy();
    }

    /**
     * getCurrentUser is used without a null check; performCheckIn reaches this only after seeing a
     * non-null user.
     */
    private void checkInAt(Location location) {
        LocationModel checkin = LocationModel.createCheckInModel(
                DataStore.from(FamilonetApplication.from(this)).getCurrentUser().getId(),
                DataStore.from(FamilonetApplication.from(this)).getCurrentUser().getName(),
                location != null ? location.getLongitude() : null,
                location != null ? location.getLatitude() : null,
                location != null ? location.getBearing() :  null,
                location != null ? location.getSpeed() :  null,
                location != null ? (int) location.getAccuracy() : null,
                getString(R.string.checkin_special_value_ok_again), null, null, new String[]{DataStore.from(FamilonetApplication.from(this)).getActiveGroupId()}
        );
        // The loading dialog is kept in a field so CheckinTask.onPostExecute can cancel it.
        loadingDialog = LoadingDialog.show(this);
        new CheckinTask().execute(new LocationModel[]{checkin});
    }

    @Override protected void onPause() {
        super.onPause();
        // A refresh spinner still running on the group fragment is stopped when the activity
        // pauses.
        ZalmevexSwipeRefreshLayout swipeLayout = pagerAdapter.getGroupFragment().swipeRefreshLayout;
        if (swipeLayout != null && swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
            swipeLayout.destroyDrawingCache();
            swipeLayout.clearAnimation();
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem item = menu.findItem(R.id.menu_alarm);
        ImageView view = new ImageView(this);
        // The theme's selectableItemBackground gives the custom icon the usual touch feedback; the
        // TypedArray is recycled right after the drawable is read.
        final TypedArray style = obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        Drawable selectableBackgroundDrawable = style.getDrawable(0);
        style.recycle();
        ViewUtils.setBackground(view, selectableBackgroundDrawable);
        view.setImageResource(R.drawable.action_bar_alarm_new);
        // The width is the touch-friendly minimum size and the height fills the action bar.
        view.setLayoutParams(new LinearLayoutCompat.LayoutParams(getResources().getDimensionPixelSize(R.dimen.touchfriendly_min_size), ViewGroup.LayoutParams.MATCH_PARENT));
        // -1 as an ARGB color int is 0xFFFFFFFF, opaque white.
        view.setColorFilter(-1);
        int padding = (int) AppUtils.dpToPixels(getResources(), 12);
        view.setPadding(0, padding, 0, padding);

        // setActionView returns the item, and getActionView returns the view just set. The
        // listeners go on that view because a custom action view does not pass its clicks to
        // onOptionsItemSelected.
        View actionView = MenuItemCompat.getActionView(MenuItemCompat.setActionView(item, view));
        actionView.setOnLongClickListener(this::showAlarmTooltip);
        actionView.setOnClickListener(clicked -> {
            // The alarm screen opens only when a check-in would be allowed; otherwise the click
            // does nothing.
            if (canCheckIn()) {
                AlarmActivity.start(this);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false before pagerAdapter exists keeps the menu from being shown.
        if (pagerAdapter == null) {
            return false;
        }

        // These debug items are visible only when the config reports a beta build.
        menu.findItem(R.id.menu_overflow).setVisible(debugMenuPolicy.isBeta());
        menu.findItem(R.id.refresh_gcm).setVisible(debugMenuPolicy.isBeta());
        menu.findItem(R.id.full_refresh).setVisible(debugMenuPolicy.isBeta());
        menu.findItem(R.id.run_geofence_service).setVisible(debugMenuPolicy.isBeta());
        menu.findItem(R.id.share_jwt).setVisible(debugMenuPolicy.isBeta());

        return super.onPrepareOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow opens the group picker, which is also where back leads unless a
                // page handles it first.
                openGroupPicker(true);
                break;
            case R.id.refresh_gcm:
                GcmRegistrationIntentService.startRegistration(this, true);
                break;
            case R.id.full_refresh:
                // Clears the local store off the main thread and then starts a full account
                // refresh.
                new ClearDataTask().execute();
                break;
            case R.id.run_geofence_service:
               startService(new Intent(getApplicationContext(), GeoFenceUpdateService.class));
                break;
            case R.id.share_jwt:
                // If optAuthToken returns null, String.valueOf makes the shared text "null".
                startActivity(Intent.createChooser(new Intent()
                                .setAction(Intent.ACTION_SEND)
                                .setType("text/plain")
                                .putExtra(Intent.EXTRA_TEXT, String.valueOf(FamilonetApplication.from(this).familonet.optAuthToken())),
                        "Share JWT"));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Handled items return true; unknown ids go to the base class.
        return true;
    }

    @Override public final boolean openNotificationCenter() {
        NotificationcenterActivity.start(this);
        return true;
    }

    /*============================================================================================*/
    /* Actions                                                                                    */
    /*============================================================================================*/

    public final void requestStatusRefresh() {
        // Unlike the refresh in onResume, no circle ids are passed and only status is requested.
        supportInvalidateOptionsMenu();
        Intent updateStatusData = new Intent(this, RefreshAccountService.class);
        updateStatusData.putExtra("extra_update_behaviour", RefreshAccountService.UpdateBehaviour.WITH_STATUS.name());
        startService(updateStatusData);
    }

    public final int getActivePageIndex() {
        // Returns -1 before the pager is bound, so page checks such as == 0 or == 3 then fail.
        return viewPager != null ? viewPager.getCurrentItem() : -1;
    }

    private void setActivePage(int index) {
        viewPager.setCurrentItem(index);
    }

    private void sendMessage(ImageModel image) {
        FamilonetApplication app = FamilonetApplication.from(this);
        // A picked image carries its own circle id, while a text-only message goes to the active
        // group. If createMessage returns null, the text and image are left untouched.
        EventModel message = ChatHelper.createMessage(image, writeMessageEdittext.getText().toString().trim(), image != null ? image.getCircleId() : DataStore.from(FamilonetApplication.from(this)).getActiveGroupId(), app);
        if (message != null) {
            ChatHelper.enqueueEventModel(message, app);
            writeMessageEdittext.setText("");
            pickPictureFragment.clearImage();
            EventListFragment chatFragment = pagerAdapter.getChatFragment();
            // The list is updated directly only when the chat fragment has an adapter; the message
            // is queued either way.
            if (chatFragment.adapter != null) {
                EventAdapter adapter = chatFragment.adapter;
                // The new event goes to index 0 of events, and displayItems is then rebuilt from
                // the whole list. Each list is locked while it changes.
                synchronized (adapter.events) {
                    adapter.events.add(0, message);
                }
                synchronized (adapter.displayItems) {
                    adapter.displayItems.clear();
                    adapter.displayItems.addAll(adapter.buildDisplayItems(adapter.events));
                }
                adapter.notifyDataSetChanged();
                // Scrolls the chat list to its last row.
                chatFragment.listView.setSelection(chatFragment.listView.getCount() - 1);
            }
            pagerAdapter.getChatFragment().updateEmptyView();
        }
    }

    void toggleEmojiPopup() {
        // The popup is built on first use, attached to the coordinator layout and the edit text.
        // Showing it switches the button to a keyboard icon, dismissing it restores the emoji icon
        // and its tint, and closing the soft keyboard dismisses it.
        if (emojiPopup == null) {
            emojiPopup = EmojiPopup.Builder.fromRootView(coordinatorLayout)
                    .setOnEmojiPopupShownListener(() -> writeMessageEmojiButton.setImageResource(R.drawable.hardware_keyboard))
                    .setOnEmojiPopupDismissListener(() -> {
                        writeMessageEmojiButton.setImageResource(R.drawable.emoji_category_people);
                        writeMessageEmojiButton.setColorFilter(ContextCompat.getColor(this, R.color.write_message_icon_color));
                    })
                    .setOnSoftKeyboardCloseListener(() -> emojiPopup.dismiss())
                    .build(writeMessageEdittext);
        }
        emojiPopup.toggle();
    }

    /**
     * Static entry point that forwards to the private showAlarmTooltip.
     */
    static boolean access$5000(GroupActivity activity, View view) {
        return activity.showAlarmTooltip(view);
    }

    private boolean showAlarmTooltip(View view) {
        String title = getString(R.string.actionbar_title_alarm);
        // Returns false when there is no title, so the long click is not consumed.
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        int[] location = new int[2];
        Rect displayFrame = new Rect();
        view.getLocationOnScreen(location);
        view.getWindowVisibleDisplayFrame(displayFrame);
        Context context = view.getContext();
        int width = view.getWidth();
        int height = view.getHeight();
        // For example, a 96 px wide view at x = 900 gives centerX 948. On a 1080 px screen, the
        // toast's x offset from the horizontal center is 948 - 540 = 408. At density 3, offset is
        // 144 px, so showBelow is true when the view's top is above y = 144.
        int centerX = width / 2 + location[0];
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int offset = (int) (48.0F * context.getResources().getDisplayMetrics().density);
        Toast toast = Toast.makeText(context, title, Toast.LENGTH_SHORT);
        // show the hint below the view when there is no room above it
        boolean showBelow = location[1] < offset;
        if (showBelow) {
            // The toast's y is measured from the visible frame's top. Below puts it one view
            // height under the view's top; above puts it offset pixels higher than the view's top.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, centerX - screenWidth / 2, location[1] - displayFrame.top + height);
        } else {
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, centerX - screenWidth / 2, location[1] - displayFrame.top - offset);
        }
        toast.show();
        return true;
    }

    /**
     * Static entry point that forwards to the private attachSharedImage.
     */
    static void access$5200(GroupActivity activity, Uri uri) {
        activity.attachSharedImage(uri);
    }

    private void attachSharedImage(Uri uri) {
        try {
            // If the path lookup throws, the exception is logged and the original uri is handed on
            // unchanged.
            String path = AppUtils.getRealPathFromUri(getContentResolver(), uri);
            // A web path is no local file, so the content uri is kept.
            if (!path.startsWith("http")) {
                uri = Uri.fromFile(new File(path));
            }
        } catch (Exception e) {
            Timber.w(e, e.getMessage());
        }
        pickPictureFragment.handleUri(uri);
    }

    /*============================================================================================*/
    /* Callbacks                                                                                  */
    /*============================================================================================*/

    @Override public final void startIntent(Intent intent) {
        startActivity(intent);
    }

    @Override public final void onEmptyStateChanged(boolean wasEmpty) {
        // Any change to the chat list's empty state refreshes the chat fragment's empty view.
        pagerAdapter.getChatFragment().updateEmptyView();
    }

    @Override public final void onRequestClicked() {
        checkInFromFragment();
    }

    public final void onAlarmChanged(boolean alarm) {
    }

    public final void checkInFromFragment() {
        // Only a current page whose fragment is a LocationCheckInFragment can open the picker; on
        // other pages the request does nothing.
        Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof LocationCheckInFragment) {
            // Set before opening the picker, so onTrimMemory keeps the map page until the next
            // onResume.
            suppressRefresh = false;
            ((LocationCheckInFragment) fragment).openPlacePicker();

        }
    }

    @Override public final void onUriPicked(Uri uri) {
        sendPickedImage();
    }

    @Override public final void onImageUploaded(ImageModel image, FamilonetException error) {
    }

    @Override public Context getContext() {
        return this;
    }

    final boolean handleEditorAction(int actionId) {
        // Only the send action sends, and the method returns false for every action.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendPickedImage();
        }
        return false;
    }

    final void sendPickedImage() {
        // With a picked image, nothing is sent if createImageModel returns null, so the text stays
        // in place.
        if (pickPictureFragment.getImageUri() != null) {
            ImageModel image = ChatHelper.createImageModel(this, pickPictureFragment.getImageUri(), DataStore.from(FamilonetApplication.from(this)).getActiveGroupId());
            if (image != null) {
                sendMessage(image);
            }
        } else {
            sendMessage(null);
        }
    }

    public final void updateCheckInButton(boolean fromUserAction) {
        // A user action shows the button and updates the alarm snackbar from the current alert
        // state. Otherwise the button is hidden and any snackbar is dismissed.
        if (fromUserAction) {
            showAlarmSnackbar(isAlarmActive());
            buttonCheckin.show();
        } else {
            if (alarmSnackbar != null) {
                alarmSnackbar.dismiss();
            }
            buttonCheckin.hide();
        }
    }

    /*============================================================================================*/
    /* Write Message Bar                                                                          */
    /*============================================================================================*/

    private final AnimationHelper.NoOpAnimatorListener writeBarAnimationListener = new AnimationHelper.NoOpAnimatorListener(){
        @Override public final void onAnimationStart(Animator animator) {
            // Only the show animation makes the bar visible at its start, so it can slide in from
            // below.
            if (animator == showWriteBarAnimator){
                View target = (View) ((ObjectAnimator) animator).getTarget();
                if (target != null) {
                    target.setVisibility(View.VISIBLE);
                }
            }
        }
        @Override public final void onAnimationEnd(Animator animator) {
            // cancel() also reaches onAnimationEnd, so a cancelled hide sets the bar to GONE
            // before the following show makes it visible again at its start.
            View target = (View) ((ObjectAnimator) animator).getTarget();
            target.clearAnimation();
            if (animator == hideWriteBarAnimator) {
                target.setVisibility(View.GONE);
            }
        }
    };

    /*============================================================================================*/
    /* Helper                                                                                     */
    /*============================================================================================*/

    public interface BadgeCountListener {
        /**
         * Receives an unread count for a tab badge; chatBadgeListener is the implementation used
         * here.
         */
        void onBadgeCountChanged(int count);
    }

    public final void setWriteBarVisible(boolean visible) {
        if (!visible) {
            // Hiding the bar closes both the soft keyboard and the emoji popup first.
            KeyboardUtils.hideKeyboard(writeMessageEdittext);
            hideEmojiKeyboard();
        }
        // A show starts only if the bar is not yet visible or a hide is still running. For
        // example, a second show on a visible, idle bar is ignored, while a bar in the middle of
        // hiding is reversed.
        if (visible && (writeMessageBar.getVisibility() != View.VISIBLE || hideWriteBarAnimator.isRunning())) {
            hideWriteBarAnimator.cancel();
            showWriteBarAnimator.start();
        } else if (!visible && (writeMessageBar.getVisibility() == View.VISIBLE || showWriteBarAnimator.isRunning())) {
            showWriteBarAnimator.cancel();
            hideWriteBarAnimator.start();
        }
    }

    @Override public void onBackPressed() {
        if (pagerAdapter != null) {
            int activePage = getActivePageIndex();
            // On page 1 with the emoji popup open, back closes the keyboards and goes no further.
            if (activePage == 1 && emojiPopup != null && emojiPopup.isShowing()) {
                KeyboardUtils.hideKeyboard(writeMessageEdittext);
                hideEmojiKeyboard();
                return;
            }
            if (activePage == 3) {
                FamilyMapHostFragment mapFragment = pagerAdapter.getMapFragment();
                // On page 3, the map host can consume back, for example to close its own state.
                if (mapFragment.handleBackPressed(false)) {
                    return;
                }
            }
        }
        // In every other case back opens the group picker instead of leaving the activity.
        openGroupPicker(true);
    }

    final void hideEmojiKeyboard() {
        if (emojiPopup != null) {
            emojiPopup.dismiss();
        }
    }

    private final BadgeCountListener chatBadgeListener = new BadgeCountListener() {
        @Override
        public final void onBadgeCountChanged(final int count) {
            // The badge is updated only while page 1 is not shown. 0 clears it, 11 or more shows
            // "10+", and 1 to 10 are formatted in the current locale, so 10 shows "10".
            if (viewPager.getCurrentItem() != 1) {
                if (count == 0) {
                    tabbar.setEventBadgeCount(null);
                } else if (count > 10) {
                    tabbar.setEventBadgeCount("10+");
                } else {
                    tabbar.setEventBadgeCount(NumberFormat.getIntegerInstance().format(count));
                }
            }
        }
    };

    /**
     * doInBackground clears the data store and asks for a full account refresh, returning true or
     * false. onPostExecute ignores that result and only rebuilds the menu.
     */
    private final class ClearDataTask extends AsyncTask {
        @Override protected final void onPreExecute() {
            supportInvalidateOptionsMenu();
        }

        @Override protected final Object doInBackground(final Object[] args) {
            return clearLocalData();
        }

        @Override protected final void onPostExecute(final Object result) {
            supportInvalidateOptionsMenu();
        }

        /**
         * Any exception is logged and turned into false.
         */
        private Boolean clearLocalData() {
            try {
                DataStore.from(FamilonetApplication.from(GroupActivity.this)).clear();
                RefreshAccountService.refreshAccount(GroupActivity.this, true);
                return true;
            } catch (Exception e) {
                Timber.w(e, e.getMessage());
                return false;
            }
        }
    }

    private final class AccountRefreshReceiver extends RefreshedAccountReceiver {
        @Override public final void onRefreshed(boolean silent, boolean alarmChanged, String message) {
            // Indicators are updated silently here even when the refresh itself was not silent.
            updateIndicators(true);
            supportInvalidateOptionsMenu();
            refreshContent(silent);

            // A non-empty message replaces any pending task of the base activity with an alarm
            // dialog. Otherwise a changed alarm, unless the locale has just changed, shows the
            // request popup, whose callback runs checkInFromFragment.
            if (!TextUtils.isEmpty(message)) {
                BaseActivity activity = GroupActivity.this;
                if (activity.pendingTask != null) {
                    activity.pendingTask.cancel();
                }
                activity.pendingTask = AlarmDialog.create(activity, message);
            } else if (alarmChanged && !FamilonetApplication.from(GroupActivity.this).localeChanged) {
                RequestPopupDialog.show(getSupportFragmentManager(), GroupActivity.this::checkInFromFragment);
            }
            // Members are refreshed after both a successful and a failed refresh.
            pagerAdapter.refreshMembers();
        }

        @Override public final void onRefreshFailed(FamilonetException error) {
            Timber.w(error, error.getMessage());
            supportInvalidateOptionsMenu();
            // A failure updates the indicators in non-silent mode, so the logging or auth-failed
            // indicator can appear.
            updateIndicators(false);
            ErrorHandler.showError(GroupActivity.this, error);
            pagerAdapter.refreshMembers();
        }
    }

    private final class CheckinTask extends AsyncTask {

        /**
         * Set by sendCheckIn on the background thread and read in onPostExecute on the main thread
         * when the result is false.
         */
        private FamilonetException lastError;

        @Override protected final Object doInBackground(Object[] locations) {
            return sendCheckIn((LocationModel[]) locations);
        }

        @Override protected final void onPostExecute(final Object result) {
            Boolean success = (Boolean) result;
            try {
                // A failure while cancelling the dialog is logged and does not stop the handling
                // of the result.
                loadingDialog.cancel();
                loadingDialog = null;
            } catch (Exception e) {
                Timber.w(e, e.getMessage());
            }
            // On success the alarm state is redrawn and a message reports that the alarm was
            // deactivated.
            if (success){
                refreshAlarmState();
                MessageDialog.showMessage(GroupActivity.this, getString(R.string.alarm_deactivated), "", "", null);
            } else {
                ErrorHandler.showError(GroupActivity.this, lastError);
            }
        }

        private Boolean sendCheckIn(LocationModel... locations) {
            try {
                // The steps run in order, and the first FamilonetException stops the rest: create
                // the check-in, clear the alert flag on the server, store the returned user,
                // restore tracking modes for the user's circles, then run a basic account refresh.
                // Only the first location is sent.
                FamilonetApplication.from(GroupActivity.this).familonet.createCheckin(locations[0]);
                // This partial UserModel carries only alert set to false for the update.
                UserModel update = new UserModel();
                update.setAlert(false);
                UserModel user = FamilonetApplication.from(GroupActivity.this).familonet.updateUser(update, true);
                DataStore.from(FamilonetApplication.from(GroupActivity.this)).storeModel(user);
                TrackingModeUpdateTask.restoreTrackingModes(FamilonetApplication.from(GroupActivity.this), Arrays.asList(DataStore.from(FamilonetApplication.from(GroupActivity.this)).getCurrentUser().getCircles()));
                RefreshAccountService.refreshAccountBasic(GroupActivity.this);
                return true;
            } catch (FamilonetException e) {
                lastError = e;
                return false;
            }
        }
    }
}
