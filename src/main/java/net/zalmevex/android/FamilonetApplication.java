/*
 * Application entry point that builds the Dagger graph in onCreate, injects itself, sets up
 * logging, the Familonet API client and a font, and reacts to app updates and locale changes. It
 * also runs the account lifecycle. addAccount wipes old data, stores one new account and
 * reinitialises credentials. logout ends the session, stops services and alarms, and calls
 * clearAllData. As the client's server event listener, it logs out on invalid credentials and
 * re-authenticates on authentication failures. Other code reaches it through from(context) and the
 * static alarm helpers.
 */
package net.zalmevex.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import java.util.Locale;

import javax.inject.Inject;

import dagger.Lazy;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;

import net.zalmevex.android.logging.Logger;
import net.zalmevex.android.api.Familonet;
import net.zalmevex.android.api.FamilonetAuthenticationHelper;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.api.OnServerEventListener;
import net.zalmevex.android.d.AppConfig;
import net.zalmevex.android.d.ErrorReporter;
import net.zalmevex.android.logging.CrashlyticsTree;
import net.zalmevex.android.d.a.LeakWatcher;
import net.zalmevex.android.d.a.Services;
import net.zalmevex.android.di.ActivityModule;
import net.zalmevex.android.di.AppComponent;
import net.zalmevex.android.di.DaggerAppComponent;
import net.zalmevex.android.di.AppModule;
import net.zalmevex.android.di.ApplicationModule;
import net.zalmevex.android.di.AppModule3;
import net.zalmevex.android.di.NetworkModule;
import net.zalmevex.android.di.ResponseChecker;
import net.zalmevex.android.di.SchedulerModule;
import net.zalmevex.android.fence.SettingsRepository;
import net.zalmevex.android.geo.ZoneProcessor;
import net.zalmevex.android.gcm.GcmRegistrationIntentService;
import net.zalmevex.android.model.AuthenticationModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.FamilonetPreferences;
import net.zalmevex.android.service.GeoFenceUpdateService;
import net.zalmevex.android.service.LogCleanupService;
import net.zalmevex.android.service.ReceiveTransitionsIntentService;
import net.zalmevex.android.service.RefreshAccountService;
import net.zalmevex.android.service.UploadEventsService;
import net.zalmevex.android.service.UploadTrackingsService;
import net.zalmevex.android.service.ZoneProcessorService;
import net.zalmevex.android.service.websocket.WebSocketService;
import net.zalmevex.android.tracking.AnalyticsTracker;
import net.zalmevex.android.util.Preconditions;
import net.zalmevex.android.util.StackTraces;
import net.zalmevex.android.util.common.AccountUtils;

public class FamilonetApplication extends Application implements OnServerEventListener {

  /**
   * Filled by injection in onCreate, so these are null before that point; userSession receives
   * init, locale updates and log messages.
   */
  @Inject public ErrorReporter userSession;
  @Inject public AppConfig accountConfig;

  /**
   * The objects behind these Lazy wrappers are created on the first get(); eventsLazy is first
   * used on manual logout to delete the session.
   */
  @Inject /* package */ Lazy<LeakWatcher> trackingLazy;
  @Inject /* package */ Lazy<SettingsRepository> eventsLazy;
  @Inject /* package */ Lazy<Services> locationLazy;

  /**
   * Set through setLocaleChanged, which also pushes the new default locale to userSession.
   */
  public boolean localeChanged;

  /**
   * Registered for ACTION_LOCALE_CHANGED at the end of onCreate and unregistered in onTerminate.
   */
  private final BroadcastReceiver localeReceiver = new BroadcastReceiver() {

    @Override
    public final void onReceive(Context context, Intent intent) {
      setLocaleChanged(true);
    }
  };

  public static Typeface getLightTypeface() {
    return lightTypeface;
  }

  /**
   * Static and null until onCreate loads the asset, so getLightTypeface returns null before then.
   */
  private static Typeface lightTypeface;
  public Familonet familonet;
  public boolean didAppRestart = true;
  /**
   * Lives only on this Application instance; Navigator reads and clears it, so it resets when the
   * process restarts.
   */
  public boolean introDismissed;

  /**
   * The cast throws ClassCastException if the application context is not a FamilonetApplication.
   */
  public static FamilonetApplication from(Context context) {
    Preconditions.requireNonNull(context, "context is null");
    return Preconditions.requireNonNull((FamilonetApplication) context.getApplicationContext(), "application context is null");
  }

  /**
   * Cancels the zone alarm and log cleanup first, then schedules the heartbeat and cleanup and
   * starts the web socket service.
   */
  public static void startServiceAlarms(Context context) {
    stopServiceAlarms(context);
    Logger.debug("Starting service alarms");
    ZoneProcessorService.startHeartbeat(context);
    LogCleanupService.scheduleCleanup(context);
    WebSocketService.start(context);
  }

  /**
   * Unlike startServiceAlarms, this cancels nothing first and does not start the web socket
   * service.
   */
  public static void resumeServiceAlarms(Context context) {
    LogCleanupService.scheduleCleanupIfAbsent(context);
    ZoneProcessorService.ensureHeartbeat(context);
  }

  /**
   * Leaves the web socket service running; logout stops that separately.
   */
  private static void stopServiceAlarms(Context context) {
    Logger.debug("Stopping service alarms");
    ZoneProcessorService.cancelAlarm(context);
    LogCleanupService.cancelCleanup(context);
  }

  /**
   * Built in onCreate and null before it.
   */
  public AppComponent sessionManager;

  @Override
  public void onCreate() {
    super.onCreate();
    EmojiManager.install(new EmojiOneProvider());

    // Build the dependency graph; modules that were not set get their defaults
    DaggerAppComponent.Builder builder = DaggerAppComponent.builder();
    builder.applicationModule = dagger.internal.Preconditions.checkNotNull(new ApplicationModule(this));
    if (builder.applicationModule == null) {
      throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
    }
    // Each module still null on the builder gets a default instance before the component is
    // created.
    if (builder.networkModule == null) {
      builder.networkModule = new NetworkModule();
    }
    if (builder.schedulerModule == null) {
      builder.schedulerModule = new SchedulerModule();
    }
    if (builder.activityModule == null) {
      builder.activityModule = new ActivityModule();
    }
    if (builder.appModule == null) {
      builder.appModule = new AppModule();
    }
    if (builder.appModule3 == null) {
      builder.appModule3 = new AppModule3();
    }
    if (builder.responseChecker == null) {
      builder.responseChecker = new ResponseChecker();
    }
    // Injection right after building fills userSession and accountConfig, which the following
    // lines use at once.
    sessionManager = new DaggerAppComponent(builder, (byte) 0);
    sessionManager.inject(this);

    userSession.init();

    // userSession is initialised first because the Crashlytics tree is built on it.
    Logger.addTree(new CrashlyticsTree(userSession));
    Logger.addTree(sessionManager.getFileLogTree());

    // The client must exist before initialize, which sets or resets its credentials.
    familonet = new Familonet(this, AnalyticsTracker.getInstance(this));
    familonet.setOnServerEventListener(this);
    initialize();

    userSession.setLocale(Locale.getDefault());
    userSession.logMessage(DataStore.from(this).getUniqueUserIdentifier());

    lightTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf");

    // A stored version other than "335", or none at all as on a fresh install, counts as updated.
    // That case stores "335" and starts GeoFenceUpdateService, so the next start with the same
    // stored value skips this.
    boolean appUpdated = !TextUtils.equals("335", FamilonetPreferences.getSharedPreferences(this).getString("Last_App_Version", null));

    if (appUpdated) {
      FamilonetPreferences.getSharedPreferences(this).edit().putString("Last_App_Version", "335").apply();

      //After an app update, refresh the geofences
      Intent intent = new Intent(this, GeoFenceUpdateService.class);
      startService(intent);
    }

    IntentFilter localeFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
    registerReceiver(localeReceiver, localeFilter);
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    // Android does not call onTerminate on production devices, so in practice the receiver stays
    // registered for the life of the process.
    unregisterReceiver(localeReceiver);
  }

  @SuppressWarnings("MissingPermission")
  public final void addAccount(String number, String userId, String pass) {
    // Order matters: old accounts are removed and all models and settings deleted before the new
    // account is added, then initialize reloads credentials for it.
    removeAccounts();

    DataStore dataStore = DataStore.from(this);
    dataStore.deleteAllModels();
    dataStore.deleteAllSettings();

    // The account type is accountConfig's package name, the same type removeAccounts looks up, so
    // a later call finds this account.
    Account account = new Account(number, accountConfig.getPackageName());

    AccountManager accountManager = AccountManager.get(this);
    Bundle userData = new Bundle(1);
    // The password is stored both as the account password and under key_account_extra, with the
    // user id under userid.
    userData.putString("key_account_extra", pass);
    userData.putString("userid", userId);

    accountManager.addAccountExplicitly(account, pass, userData);

    initialize();
  }

  private void initialize() {
    // Runs on every start and after addAccount: GCM registration first, then credentials, then a
    // one-time data migration.
    GcmRegistrationIntentService.startRegistration(this, false);

    AuthenticationModel model = AccountUtils.getAuthenticationModel(this);

    // Credentials are set only when the model exists and both user and auth id are non-empty;
    // otherwise the client's credentials are reset.
    if (model != null && !TextUtils.isEmpty(model.getUser())
        && !TextUtils.isEmpty(model.getAuthId())) {
      familonet.setCredentials(model.getUser(), model.getAuthId());
    } else {
      // Remove credentials if we don't have an account
      familonet.resetCredentials();
    }

    if (AccountUtils.hasAccount(this)) {
      int oldVersionCode = FamilonetPreferences.getOldAppVersion(this);
      // Migration runs only while an account exists. Take a stored old version of 150 and a
      // current user: the data store is cleared, then 335 is saved. From 250 only the save
      // happens. Once 335 is stored, this block is skipped.
      if (oldVersionCode != 335) {
        DataStore dataStore = DataStore.from(this);
        UserModel userModel = dataStore.getCurrentUser();
        if (userModel != null && oldVersionCode < 200) {
          dataStore.clear();
        }
        FamilonetPreferences.saveCurrentAppVersion(this, 335);
      }
    }
  }

  public final void logout(boolean unregistered) {
    Logger.tag("User").debug("Logging out autoLogout %s", unregistered);

    // The user is read here, before clearAllData wipes the data store, so the event can carry the
    // user's circles.
    UserModel userModel = DataStore.from(this).getCurrentUser();
    if (userModel != null) {
      // The event name records the logout kind, for example "Logged out (manual)" when
      // unregistered is false.
      AnalyticsTracker.getInstance(this).trackEventWithGroups("Logged out ("
          + (unregistered ? "auto" : "manual") + ")", userModel.getCircles());
    }

    if (!unregistered) {
      // On a manual logout the server session is deleted, and credentials are reset in both the
      // success and the failure callback. An automatic logout resets them at once.
      eventsLazy.get().deleteSession(() -> {
        Logger.debug("FamilonetApplication - Session destroyed");
        familonet.resetCredentials();
      }, () -> {
        Logger.debug("FamilonetApplication - The session could not be destroyed");
        familonet.resetCredentials();
      });
    } else {
      familonet.resetCredentials();
    }

    // Pending analytics events are flushed before services stop and data is cleared.
    AnalyticsTracker.getInstance(this).backend.flush();

    stopServiceAlarms(this);

    stopService(new Intent(this, GeoFenceUpdateService.class));
    stopService(new Intent(this, ReceiveTransitionsIntentService.class));
    stopService(new Intent(this, RefreshAccountService.class));

    stopService(new Intent(this, UploadTrackingsService.class));

    WebSocketService.stop(this);
    UploadTrackingsService.cancelAlarm(this);
    ZoneProcessorService.cancelHeartbeat(this);
    ZoneProcessorService.cancelAlarm(this);
    ZoneProcessor.cancelProcessing();

    UploadEventsService.cancelUploadAlarm(false, this);
    // Data is wiped only after services and alarms are stopped; GeoFenceUpdateService is then
    // started again on the emptied state.
    clearAllData();

    Intent setupIntent = new Intent(getApplicationContext(), GeoFenceUpdateService.class);
    startService(setupIntent);
  }

  /**
   * Removes accounts, clears the data store and empties both preference stores. Because
   * Last_App_Version is one of those cleared preferences, the next onCreate treats the app as
   * updated again.
   */
  public final void clearAllData() {
    removeAccounts();
    DataStore.from(this).clear();
    FamilonetPreferences.getSharedPreferences(this).edit().clear().apply();
    PreferenceManager.getDefaultSharedPreferences(this).edit().clear().apply();
  }

  @SuppressWarnings("MissingPermission")
  public final void removeAccounts() {
    AccountManager accountManager = AccountManager.get(this);
    // Covers every account of this app's type; an empty array removes nothing.
    Account[] accounts = accountManager.getAccountsByType(accountConfig.getPackageName());
    for (int i = 0, count = accounts.length; i >= 0 && i < count; ++i) {
      Account account = accounts[i];

      // Removed at once where the platform allows it; otherwise the null callback means removal
      // is requested but not awaited.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
        accountManager.removeAccountExplicitly(account);
      } else {
        accountManager.removeAccount(account, null, null);
      }
    }
  }

  @Override
  public void onCredentialsInvalid() {
    // Logs out as manual, so server session deletion is attempted, then broadcasts the
    // credentials-invalid action.
    logout(false);
    sendBroadcast(new Intent("net.zalmevex.android.CREDENTIALS_INVALID"));
  }

  @Override
  public boolean onAuthenticationFailedException() {
    // Returns true when re-authentication completes and false when it throws FamilonetException,
    // which is logged; other exceptions propagate.
    boolean success = true;
    try {
      FamilonetAuthenticationHelper
          .authenticate(FamilonetAuthenticationHelper.AuthenticationBundle.build(this, true),
              familonet, true);
    } catch (FamilonetException exception) {
      Logger.error(exception, exception.getMessage());
      success = false;
    }
    return success;
  }


  /**
   * The SDK level as text, for example "21".
   */
  public static String getSdkVersion() {
    return String.valueOf(Build.VERSION.SDK_INT);
  }

  public final String getAndroidId() {
    return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    try {
      // MultiDex.install runs here, before onCreate, so classes from secondary dex files can load;
      // a RuntimeException is handed to StackTraces.rethrowUnlessRobolectric.
      MultiDex.install(this);
    } catch (RuntimeException e) {
      StackTraces.rethrowUnlessRobolectric(e);
    }
  }

  /**
   * @param localeChanged the localeChanged to set
   */
  public final void setLocaleChanged(boolean localeChanged) {
    // The locale receiver calls this with true, so each locale change also updates the reporter's
    // locale.
    userSession.setLocale(Locale.getDefault());
    this.localeChanged = localeChanged;
  }

}
