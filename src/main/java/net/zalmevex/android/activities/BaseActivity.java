/*
 * Shared base for the app's activities. It routes intents from notifications into group selection
 * through handleIntent, installs an input-method leak workaround on API 19 to 22, and keeps a
 * listener for the "net.zalmevex.android.GCM_RECEIVED" broadcast registered between onStart and
 * onStop. A static counter of started activities lets onStart tell the first visible activity
 * apart, so app-start and onboarding events are tracked once per trip to the foreground.
 * onTrimMemory and onResume pass a restart flag through the application object so that app
 * launches get tracked too. Subclasses use hooks for auto logout and screen tracking.
 */
package net.zalmevex.android.activities;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bosch.myspin.serversdk.MySpinServerSDK;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.hockeyapp.android.UpdateManager;

import net.zalmevex.android.logging.Logger;
import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.debugdrawer.DebugDrawerController;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.myspin.MyspinActivity;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.FamilonetPreferences;
import net.zalmevex.android.tracking.AnalyticsTracker;
import net.zalmevex.android.tracking.ScreenTrackingSupport;
import net.zalmevex.android.ui.alarm.AlarmDialog;
import net.zalmevex.android.util.ErrorHandler;
import net.zalmevex.android.util.Preconditions;
import net.zalmevex.android.util.common.AccountUtils;
import net.zalmevex.android.workaround.leaks.InputMethodLeakFixer;

/**
 * Performs common behaviors for all activities
 */
public abstract class BaseActivity extends AppCompatActivity implements ScreenTrackingSupport {

    protected ErrorHandler activityHelper;
    @Deprecated
    public ActivityState lifecycleState;
    /**
     * Cancelled in onStop if set, so it does not outlive the visible activity.
     */
    AlarmDialog pendingTask;

    /**
     * Shared by all subclasses: incremented in every onStart and decremented in every onStop, so
     * zero means no activity of the app is started.
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    private static int startedCount = 0;

    protected String[] circleIds;
    /**
     * Read from a notification intent in handleIntent and consumed by the next onStart that finds
     * startedCount at zero, which then clears it.
     */
    private int[] modelIds;

    private DebugDrawerController contentBinder;

    public BaseActivity() {
        lifecycleState = ActivityState.NONE;
    }

    /**
     * Catches ActivityNotFoundException and retries through a chooser.
     */
    @Override
    public void startActivity(Intent i) {
        try {
            if (i != null) {
                // let the system resolve intents aimed at HTC's linkify dispatcher
                final ComponentName component = i.getComponent();
                if (component != null && ".HtcLinkifyDispatcherActivity".equals(component.getShortClassName())) {
                    // Clearing the component turns the intent into an implicit one for the system
                    // to resolve.
                    i.setComponent(null);
                }

                super.startActivity(i);
            } else {
                Logger.error("trying to start activity with null intent");
            }
        } catch (ActivityNotFoundException e) {
            // fall back to a chooser when no activity handles the intent
            super.startActivity(Intent.createChooser(i, null));
        }


    }

    /**
     * Starts GroupPickerActivity as a task root
     */
    protected final void openGroupPicker(final boolean animate) {
        final Intent i = new Intent(this, GroupPickerActivity.class);
        // CLEAR_TOP removes any activities stacked above an existing GroupPickerActivity instead
        // of adding a second one, and finish drops this activity too.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
        if (animate) {
            // The transition override runs after finish so it applies to this exit.
            overridePendingTransition(R.anim.activity_transition_in_from_left, R.anim.activity_transition_out_to_right);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FamilonetApplication app = FamilonetApplication.from(this);
        // on API 19-22 the InputMethodManager may keep references to views of finished activities
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT <= 22) {
            final InputMethodManager imm = (InputMethodManager) app.getSystemService(INPUT_METHOD_SERVICE);
            Field mServedViewField;
            Field nextServedViewField;
            Method mFinishInputLockedMethod;
            try {
                mServedViewField = InputMethodManager.class.getDeclaredField("mServedView");
                mServedViewField.setAccessible(true);
                nextServedViewField = InputMethodManager.class.getDeclaredField("mNextServedView");
                nextServedViewField.setAccessible(true);
                mFinishInputLockedMethod = InputMethodManager.class.getDeclaredMethod("finishInputLocked");
                mFinishInputLockedMethod.setAccessible(true);
                InputMethodManager.class.getDeclaredMethod("focusIn", View.class).setAccessible(true);
            } catch (Exception e) {
                Logger.tag("IMMLeaks").error("Unexpected reflection exception");
                mServedViewField = null;
                nextServedViewField = null;
                mFinishInputLockedMethod = null;
            }

            // the fix is only installed when all reflective lookups succeeded
            if (mFinishInputLockedMethod != null) {
                // Registered on the application, so the callbacks cover every activity and not
                // just this one.
                app.registerActivityLifecycleCallbacks(
                        new InputMethodLeakFixer(imm, nextServedViewField, mServedViewField, mFinishInputLockedMethod));
            }
        }
        activityHelper = new ErrorHandler();
        // Runs before lifecycleState becomes CREATED, and it may already have finished this
        // activity or opened the group picker.
        handleIntent(getIntent());
        lifecycleState = ActivityState.CREATED;
    }

    @Override
    public void setContentView(final int layoutResID) {
        super.setContentView(layoutResID);
        contentBinder = new DebugDrawerController(this);
    }

    private BroadcastReceiver gcmReceiver;

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is built once per instance and reused, because onStart can run many times
        // between onStop calls.
        if (gcmReceiver == null) {
            gcmReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(final Context context, final Intent intent) {
                    final NotificationManager m = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    m.cancelAll();
                    if (intent.getBooleanExtra("auto_logout", false)) {
                        onAutoLogout();
                    }
                }
            };
        }
        registerReceiver(gcmReceiver, new IntentFilter("net.zalmevex.android.GCM_RECEIVED"));

        // Example: on the first start, startedCount goes from 0 to 1 and tracking runs. If a
        // second activity starts before the first stops, the count is already 1, so tracking is
        // skipped.
        if (startedCount == 0) {
            final String activeGroupId = DataStore.from(FamilonetApplication.from(this)).getActiveGroupId();
            // Stays null unless a notification intent supplied model ids.
            final EventModel.Type[] c = modelIds != null ? EventModel.Type.from(modelIds) : null;
            if (!shouldSkipTracking()) {
                AnalyticsTracker.getInstance(this).trackAppStart(activeGroupId, c);
            }
            // The "AlreadyOnboarded" preference makes sure the Onboarded event is sent at most
            // once, and only once the data store holds more than one user.
            if (DataStore.from((FamilonetApplication.from(this))).getAllUsers().size() > 1) {
                final AnalyticsTracker tracker = AnalyticsTracker.getInstance(this);
                if (!FamilonetPreferences.getBoolValue(tracker.context, "AlreadyOnboarded", false)) {
                    tracker.trackEvent("Onboarded", new String[0]);
                    FamilonetPreferences.getSharedPreferences(tracker.context).edit().putBoolean("AlreadyOnboarded", true).apply();
                }
            }
            modelIds = null;
        }
        startedCount++;
    }

    protected void onAutoLogout() {
        // empty. Can be overridden to subscribe for the auto logout event
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // after a locale change, restart from the group picker so the activities are recreated
        if (FamilonetApplication.from(this).localeChanged) {
            FamilonetApplication.from(this).setLocaleChanged(false);
            final Intent startActivityIntent = new Intent(this, GroupPickerActivity.class);
            startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startActivityIntent);
            finish();
        } else {
            final NotificationManager m = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            m.cancelAll();
            FamilonetPreferences.saveActivityState(this, true);
            lifecycleState = ActivityState.RESUMED;

            if (isTrackedOnResume()) {
                ScreenTrackingUtils.trackScreenView(getTrackingName(), this);
            }
            // Set in onTrimMemory when the UI was hidden, so a return to the foreground counts as
            // a launch.
            if (FamilonetApplication.from(this).didAppRestart) {
                AnalyticsTracker.getInstance(this).trackAppLaunch("Android App started");
                FamilonetApplication.from(this).didAppRestart = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UpdateManager.unregister();
        FamilonetPreferences.saveActivityState(this, false);
        FamilonetPreferences.savePausingTime(this);
        lifecycleState = ActivityState.PAUSED;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This pairs with the registerReceiver call in onStart, which runs on every start.
        unregisterReceiver(gcmReceiver);
        if (pendingTask != null) {
            pendingTask.cancel();
        }
        startedCount--;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lifecycleState = ActivityState.DESTROYED;
    }

    @Override
    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN means the app's UI went into the background.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            FamilonetApplication.from(this).didAppRestart = true;
        }
    }

    public boolean isTrackedOnResume() {
        return false;
    }

    public boolean shouldSkipTracking() {
        return false;
    }

    private void handleIntent(final Intent intent) {
        // Only intents with the start_from_notification flag are handled, and this runs for both
        // new and reused activities.
        if (intent != null && intent.getBooleanExtra("start_from_notification", false)) {
            if (MySpinServerSDK.sharedInstance().isConnected()) {
                finish();
                startActivity(new Intent(this, MyspinActivity.class));
            }
            // Stored for the next onStart with startedCount at zero.
            modelIds = intent.getIntArrayExtra("model_ids");
            circleIds = intent.getStringArrayExtra("circle");
            if (circleIds != null) {
                // With one circle the active group is set straight away. With two or more,
                // including an empty array, the user is sent to the group picker instead.
                if (circleIds.length == 1) {
                    // automatically select the group
                    DataStore.from(FamilonetApplication.from(this)).setActiveGroupId(circleIds[0]);
                } else {
                    // prompt user to select a group
                    openGroupPicker(false);
                }
            }
        }
    }

    /**
     * Returns null when there is no account or no DataStore.
     */
    protected final UserModel getCurrentUser2() {
        return AccountUtils.hasAccount(this) && DataStore.from(FamilonetApplication.from(this)) != null
                ? DataStore.from(FamilonetApplication.from(this)).getCurrentUser()
                : null;
    }

    @Override
    public ActionBar getSupportActionBar() {
        // Returns the superclass action bar, passed through Preconditions.requireNonNull with a
        // message for the null case.
        return Preconditions.requireNonNull(super.getSupportActionBar(), "SupportActionBar is null");
    }

    private String screenName;

    /**
     * The screen name is worked out from the runtime class on first use and then cached.
     */
    public final String getTrackingName() {
        if (TextUtils.isEmpty(screenName)) {
            screenName = ScreenTrackingUtils.screenName(getClass());
        }
        return screenName;
    }
}
