/*
 * Pulls the signed-in account's data from the remote API and mirrors it into the local DataStore.
 * A refresh starts either from an intent handled by the IntentService or from the static
 * refreshAccount helpers. Each refresh entry point builds a RefreshRequest and passes it to
 * startRefresh, which serializes refreshes on a static lock and runs an AccountLoader
 * synchronously. After the load it may start geofence work, reports to an optional ResultReceiver
 * (0 success, 1 failure) and broadcasts the ACCOUNT_REFRESHED action. AccountLoader authenticates
 * if needed, reads new events per circle into ChangeSets, then reconciles circles, images, users,
 * zones, trackings and invitations against the store, deleting local models the server no longer
 * lists. Its circleIds field is mutable state shared by those steps, so their call order matters.
 */
package net.zalmevex.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import dagger.Lazy;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.api.Familonet;
import net.zalmevex.android.api.FamilonetAuthenticationHelper;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.fence.CircleService;
import net.zalmevex.android.fence.SettingsRepository;
import net.zalmevex.android.fence.TrackingSync;
import net.zalmevex.android.geo.GeofenceManager;
import net.zalmevex.android.geo.Trigger;
import net.zalmevex.android.geo.ZoneProcessor;
import net.zalmevex.android.model.BaseModel;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.ConsistencyModel;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.model.ImageModelEmbedded;
import net.zalmevex.android.model.InvitationModel;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.SettingsModel;
import net.zalmevex.android.model.TrackingModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.persistance.ChatHelper;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.FamilonetPreferences;
import net.zalmevex.android.persistance.NotificationDataHelper;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.ui.album.AlbumUtils;
import net.zalmevex.android.util.common.AccountUtils;
import net.zalmevex.android.util.common.LocationStore;
import timber.log.Timber;

/**
 * Refresh the current account and stay in sync with the remote server by pulling data and saving
 * them in the {@link DataStore}
 */
public class RefreshAccountService extends IntentService {

  /**
   * Elapsed-realtime mark set each time a request passes the gate in startRefresh; the next
   * request compares its own timestamp against it.
   */
  private static long lastRefreshTime;
  /**
   * Elapsed-realtime timestamp of the latest startRefresh call, written just before requestLock is
   * taken.
   */
  private static long lastRequestTime;
  /**
   * Serializes whole refresh passes: a second caller blocks until the running load, geofence start
   * and broadcasts have finished.
   */
  private final static Object requestLock = new Object();
  /**
   * Number of startRefresh calls currently inside the method, whether waiting on the lock or
   * running; the in-flight list is emptied when it falls back to zero.
   */
  private final static AtomicInteger activeRequestCount = new AtomicInteger(0);
  /**
   * Requests admitted while at least one startRefresh call was active; isNewRequest looks for an
   * equal one here. Guarded by its own monitor, separate from requestLock.
   */
  private final static List<RefreshRequest> inFlightRequests = new ArrayList<>();

  /**
   * Refreshes the active circle with invitations and trackings enabled, on the caller's thread and
   * with no result receiver; the forceRefresh flag makes loadFromRemote do a full reload. A null
   * context does nothing.
   */
  public static void refreshAccount(final Context context, boolean forceRefresh) {
    if (context != null) {
      RefreshRequest request = new RefreshRequest(forceRefresh, new String[]{
              DataStore.from(context).getActiveGroupId()
      }, UpdateBehaviour.WITH_INVITATIONS_AND_STATUS, false, false);
      startRefresh(context, request, null);
    }
  }

  /**
   * Never forced; WITHOUT_INVITATIONS_AND_STATUS makes syncTrackings and syncInvitations return
   * early, so only events, circles, images, users and zones are synced.
   */
  public static void refreshAccountBasic(final Context context) {
    String activeCircle = DataStore.from(context).getActiveGroupId();
    UpdateBehaviour behavior = UpdateBehaviour.WITHOUT_INVITATIONS_AND_STATUS;
    if (context != null) {
      RefreshRequest request = new RefreshRequest(false, new String[]{
              activeCircle
      }, behavior, false, false);
      startRefresh(context, request, null);
    }
  }

  /**
   * Runs one refresh synchronously on the calling thread, including all network calls, while
   * holding requestLock. The receiver may be null; when set it gets result code 0 on success and 1
   * on failure.
   */
  private static void startRefresh(final Context context, final RefreshRequest request,
                                   final ResultReceiver receiver) {
    // Counted before the lock, so a caller still waiting on requestLock keeps a finishing caller
    // from clearing the in-flight list.
    activeRequestCount.incrementAndGet();
    lastRequestTime = SystemClock.elapsedRealtime();
    synchronized (requestLock) {

      // Admission gate. Example: lastRefreshTime 1000 and lastRequestTime 980 gives 980 > 950, so
      // the request runs. Otherwise it runs only when no equal request is in the in-flight list.
      if (lastRequestTime > lastRefreshTime - 50L || isNewRequest(request)) {
        lastRefreshTime = SystemClock.elapsedRealtime();

        // Recorded so that an equal request arriving while this one is active can be recognized by
        // isNewRequest.
        synchronized (inFlightRequests) {
          inFlightRequests.add(request);
        }

        // The constructor injects the loader's Lazy providers; api stays null when the application
        // holds no API instance, and then nothing is loaded.
        AccountLoader loader = new AccountLoader(context, request, receiver);
        if (loader.api == null) {
          Timber.tag("RefreshAccountService").i("... aboard. No Familonet API set in Application");
        } else {
          SyncResult syncResult = loader.load();
          // Also checked after a failed load. pendingCircleIds holds whatever loadFromRemote
          // reached, so the geofence service and zone processing start when some circle had zone
          // data or changes, or when geofences are not active.
          if (!loader.pendingCircleIds.isEmpty() || !GeofenceManager.areGeofencesActive(loader.context)) {
            Timber.tag("RefreshAccountService").i("Zones changed after refreshing account data. Start updating geo fences...");
            Intent intent = new Intent(loader.context, GeoFenceUpdateService.class);
            loader.context.startService(intent);
            Date created = new Date();
            String description = "zone changed";
            Trigger trigger = new Trigger.AppTrigger(created, description);
            ZoneProcessor.startProcessing(trigger, loader.context);
          }

          // A null result means every load attempt failed; the receiver gets code 1 and a failure
          // broadcast carries a generic exception.
          if (syncResult == null) {
            if (loader.resultReceiver != null) {
              loader.resultReceiver.send(1, new Bundle());
            }
            FamilonetException exception = new FamilonetException(
                    "Failed to SyncAccount in RefreshAccountService"
            );
            loader.notifyFailure(exception);
          } else {
            if (loader.resultReceiver != null) {
              loader.resultReceiver.send(0, new Bundle());
            }

            // Success broadcast: "request" tells whether another user's request was found, "alert"
            // carries an alert publisher id or null, "events" whether the events map has any
            // entry.
            Intent intent = new Intent("net.zalmevex.android.ACCOUNT_REFRESHED");
            intent.putExtra("success", true);
            intent.putExtra("request", syncResult.hasRequests);
            intent.putExtra("alert", syncResult.alertId);
            // The events map gets one entry per circle queried in storeEvents, so this is true
            // whenever at least one circle was queried, even with no new events.
            intent.putExtra("events", !syncResult.events.isEmpty());

            Timber.tag("RefreshAccountService").i("Account successfully loaded");
            loader.context.sendBroadcast(intent);
          }
        }

        // The flag is set true only in onHandleIntent, so only intent-driven refreshes start the
        // queued tracking upload; it is reset after each admitted pass.
        if (uploadTrackingsPending) {
          UploadTrackingsService.startIfQueued(loader.context);
        }
        uploadTrackingsPending = false;
      }
    }
    // The last caller out clears the list, so duplicate detection only spans overlapping calls;
    // once all calls have returned, an equal request is admitted again.
    if (activeRequestCount.decrementAndGet() == 0) {
      synchronized (inFlightRequests) {
        inFlightRequests.clear();
      }
    }
  }

  /**
   * Linear scan with RefreshRequest.equals; returns false as soon as an equal request is found.
   */
  private static boolean isNewRequest(RefreshRequest request) {
    synchronized (inFlightRequests) {
      for (RefreshRequest alreadyRunningRequest : inFlightRequests) {
        if (request.equals(alreadyRunningRequest)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Selects the optional steps of a refresh: WITH_INVITATIONS_AND_STATUS runs syncTrackings and
   * syncInvitations, WITH_STATUS only syncTrackings, WITH_INVITATIONS only syncInvitations,
   * WITHOUT_INVITATIONS_AND_STATUS neither.
   */
  public enum UpdateBehaviour {
    WITHOUT_INVITATIONS_AND_STATUS, WITH_INVITATIONS_AND_STATUS, WITH_INVITATIONS, WITH_STATUS
  }

  /**
   * Parameters of one refresh; startRefresh and isNewRequest also use it as a value for spotting
   * duplicates.
   */
  private static final class RefreshRequest {
    public final boolean forceRefresh;
    public final String[] circleIds;
    public final UpdateBehaviour behaviour;
    public final boolean requestDialog;
    public final boolean alertDialog;

    public RefreshRequest(boolean forceRefresh, String[] circleIds, UpdateBehaviour behaviour, boolean requestDialog, boolean alertDialog) {
      this.forceRefresh = forceRefresh;
      // The array reference is kept as given; equals later sorts it in place.
      this.circleIds = circleIds;
      this.behaviour = behaviour;
      this.requestDialog = requestDialog;
      this.alertDialog = alertDialog;
    }

    /**
     * Two requests are equal when the three flags and the behaviour match and both hold the same
     * circle ids in any order. Example: {B, A} equals {A, B}, but {A} does not equal {A, A}.
     */
    @Override
    public final boolean equals(Object other) {
      if (other == null) {
        return false;
      }

      if (this == other) {
        return true;
      }

      if (!(other instanceof RefreshRequest)) {
        return false;
      }

      RefreshRequest that = (RefreshRequest) other;
      if (this.forceRefresh != that.forceRefresh || this.requestDialog != that.requestDialog || this.alertDialog != that.alertDialog) {
        return false;
      }

      if (!behaviour.equals(that.behaviour)) {
        return false;
      }

      if (this.circleIds.length != that.circleIds.length) {
        return false;
      }

      // Arrays.asList is backed by the array, so the sorts below reorder each request's own
      // circleIds array.
      List<String> thisCircles = Arrays.asList(this.circleIds);
      List<String> thatCircles = Arrays.asList(that.circleIds);
      Collections.sort(thisCircles);
      Collections.sort(thatCircles);

      return thisCircles.equals(thatCircles);
    }

    /**
     * Combines only forceRefresh and the ordered array contents; behaviour and the dialog flags do
     * not contribute, and a null array adds nothing.
     */
    @Override
    public final int hashCode() {
      int hash = 0;
      hash += forceRefresh ? 1 : 0;
      if (circleIds != null) {
        hash += Arrays.hashCode(circleIds);
      }
      return hash;
    }
  }

  /**
   * Outcome of one completed loadFromRemote; startRefresh turns it into broadcast extras, and its
   * events and invitations are handed to RefreshAccountTask.
   */
  private static final class SyncResult {
    /**
     * New events per queried circle id, exactly as returned by queryEvents.
     */
    public final Map<String, List<EventModel>> events;
    public final List<InvitationModel> invitations;
    /**
     * Publisher id of another user's alert, or null when none was recorded.
     */
    public final String alertId;
    public final boolean hasRequests;

    private SyncResult(final Map<String, List<EventModel>> events, final List<InvitationModel> invitations, final boolean hasRequests, final String alertId) {
      super();
      this.events = events;
      this.invitations = invitations;
      this.alertId = alertId;
      this.hasRequests = hasRequests;
    }
  }

  /**
   * Receiver read from the last handled intent; passed on to startRefresh for that request.
   */
  private ResultReceiver resultReceiver;
  /**
   * Static so the flag set in onHandleIntent is seen by the static startRefresh, which consumes
   * and resets it.
   */
  private static boolean uploadTrackingsPending;

  public RefreshAccountService() {
    super("RefreshAccountService");
  }

  /**
   * Runs on the IntentService worker thread, one intent at a time, and ignores the intent when no
   * account exists. Defaults: behaviour WITHOUT_INVITATIONS_AND_STATUS, the active circle, and
   * both dialog flags false.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    if (AccountUtils.hasAccount(this) && intent != null) {
      this.resultReceiver = intent.getParcelableExtra("EXTRA_RECEIVER");
      String[] circleIds;
      UpdateBehaviour behaviour = UpdateBehaviour.WITHOUT_INVITATIONS_AND_STATUS;

      boolean requestDialog;
      boolean alertDialog;

      if (intent.hasExtra("extra_update_behaviour")) {
        // valueOf needs the exact constant name; any other string throws IllegalArgumentException.
        behaviour = UpdateBehaviour.valueOf(intent.getStringExtra("extra_update_behaviour"));
      }

      if (intent.hasExtra("extra_update_circle")) {
        // Ids given here are later filtered against the account's own circles in loadFromRemote.
        circleIds = intent.getStringArrayExtra("extra_update_circle");
      } else {
        circleIds = new String[]{DataStore.from(this).getActiveGroupId()};
      }

      requestDialog = intent.getBooleanExtra("extra_request_dialog", false);
      alertDialog = intent.getBooleanExtra("extra_alert_dialog", false);

      Context applicationContext = getApplicationContext();
      ResultReceiver receiver = this.resultReceiver;

      uploadTrackingsPending = true;

      // Intent-driven requests never force a full reload.
      RefreshRequest request = new RefreshRequest(false, circleIds, behaviour, requestDialog, alertDialog);
      startRefresh(applicationContext, request, receiver);
    }
  }

  /**
   * Reports failure through a broadcast with a GeneralException and stops the service; the result
   * receiver is not notified here.
   */
  @Override
  public void onLowMemory() {
    FamilonetException exception = new FamilonetException.GeneralException();
    sendBroadcast(buildFailureIntent(exception));
    stopSelf();
  }

  /**
   * Uses the same action as the success broadcast; listeners tell the two apart by the "success"
   * extra.
   */
  protected static Intent buildFailureIntent(FamilonetException exception) {
    Intent intent = new Intent("net.zalmevex.android.ACCOUNT_REFRESHED");
    intent.putExtra("success", false);
    intent.putExtra("exception", exception);
    return intent;
  }

  /**
   * Worker created by startRefresh for each admitted request, which then calls load once. It
   * copies the request fields and keeps its own working circleIds array.
   */
  public final static class AccountLoader {

    /**
     * Package-private so startRefresh can check it for null before calling load.
     */
    final Familonet api;
    private final FamilonetApplication app;
    private final DataStore store;
    final Context context;
    final ResultReceiver resultReceiver;
    private final boolean refreshAll;
    /**
     * Working set of circle ids, replaced several times during loadFromRemote; each sync step
     * reads whatever it holds at that moment.
     */
    private String[] circleIds;
    private final UpdateBehaviour behaviour;
    private final boolean requestDialog;
    private final boolean alertDialog;

    /**
     * Circles that need geofence work, read by startRefresh after load; stays empty unless
     * loadFromRemote reaches syncZones.
     */
    List<String> pendingCircleIds = new ArrayList<>();

    /**
     * Dagger Lazy: each service is created on its first get(), so a refresh that never reaches a
     * step does not create that step's service.
     */
    @Inject
    Lazy<TrackingSync> syncProvider;
    @Inject
    Lazy<CircleService> usersProvider;
    @Inject
    Lazy<SettingsRepository> settingsProvider;

    /**
     * The context's application context must be a FamilonetApplication, otherwise the cast throws
     * ClassCastException.
     */
    public AccountLoader(Context context, RefreshRequest request, ResultReceiver resultReceiver) {
      this.context = context;
      this.resultReceiver = resultReceiver;
      this.app = (FamilonetApplication) context.getApplicationContext();
      this.store = DataStore.from(app);
      this.api = app.familonet;

      this.refreshAll = request.forceRefresh;
      this.circleIds = request.circleIds;
      this.behaviour = request.behaviour;
      this.requestDialog = request.requestDialog;
      this.alertDialog = request.alertDialog;

      FamilonetApplication applicationFrom = FamilonetApplication.from(context);
      // Field injection fills the three Lazy providers; it has to happen before load, which may
      // call get() on them.
      applicationFrom.sessionManager.inject(this);
    }

    /**
     * Returns the sync result, or null after any failure. Authentication errors (AuthException or
     * E401) get exactly one retry through retryAuthenticated; every failure path reports via
     * notifyFailure.
     */
    final SyncResult load() {
      SyncResult result = null;
      try {
        result = loadFromRemote();
      } catch (FamilonetException.AuthException e) {
        Timber.tag("RefreshAccountService").i("AuthException. One retry...");
        try {
          // The retry re-authenticates and reruns the whole of loadFromRemote; if that also
          // throws, the failure is final.
          result = retryAuthenticated();
        } catch (FamilonetException ex) {
          notifyFailure(ex);
        }
      } catch (FamilonetException.E401 e401) {
        Timber.tag("RefreshAccountService").i("Authentication failed or missing. One retry...");
        try {
          result = retryAuthenticated();
        } catch (FamilonetException ex) {
          notifyFailure(ex);
        }
      } catch (FamilonetException e) {
        notifyFailure(e);
      } catch (Exception ex) {
        Timber.tag("RefreshAccountService").i("Some exception was thrown and catched");
        notifyFailure(new FamilonetException(ex));
        Timber.w(ex, ex.getMessage());
      }
      return result;
    }

    /**
     * Order: authenticate, pick circles, ensure account and settings, read events, then reconcile
     * circles, removed models, images, users and zones, then trackings and invitations, and
     * finally post RefreshAccountTask. Each step relies on circleIds as left by the previous one.
     */
    private SyncResult loadFromRemote() throws FamilonetException {
      Timber.tag("RefreshAccountService").i("Using familonet API to load account data from remote");
      boolean storedGroups;

      // Only authenticates when the API is not already authenticated; failures propagate to load,
      // which may retry.
      if (!api.authenticated()) {
        FamilonetAuthenticationHelper.AuthenticationBundle bundle =
                FamilonetAuthenticationHelper.AuthenticationBundle.build(app);
        FamilonetAuthenticationHelper.authenticate(bundle, api);
      }

      Map<String, List<EventModel>> newStoredEvents = new HashMap<>();
      List<InvitationModel> processedNewInvitations = new ArrayList<>();

      // && binds tighter than ||, so a null array is always replaced by the active group, while an
      // empty array is replaced only when an active group id is set.
      if (circleIds == null || circleIds.length == 0 && !TextUtils.isEmpty(
              this.store.getActiveGroupId())) {
        circleIds = new String[]{this.store.getActiveGroupId()};
      }

      boolean isDeprecatedState = FamilonetPreferences.getSharedPreferences(context).getBoolean("deprecated_state", false);
      // Full reload (all of the account's circles) when no circles are known, the request is
      // forced, an earlier pass left the deprecated_state flag set, or no active circle model is
      // stored.
      if (circleIds == null || circleIds.length == 0 || refreshAll || isDeprecatedState || this.store.getActiveGroup() == null) {
        storedGroups = true;
      } else {
        storedGroups = false;
      }

      // The flag is written before any work and cleared only after a complete pass, so a pass that
      // throws midway leaves it set and the next refresh reloads everything.
      if (storedGroups && !isDeprecatedState) {
        FamilonetPreferences.getSharedPreferences(context).edit().putBoolean("deprecated_state", true).commit();
      }

      UserModel account = this.store.getCurrentUser();

      // No local user forces a full reload; the account is fetched, stored, and its avatar image
      // is preloaded.
      if (account == null) {
        storedGroups = true;
        account = api.readAccount();
        account.setStore(this.store);
        this.store.storeModel(account);

        if (!TextUtils.isEmpty(account.getAvatarId())) {
          ImageUtil.getInstance(context).loadWithUrl(account.getAvatarId());
        }
      }

      final SyncResult syncResult;
      // Without an account id nothing is synced and an empty result is returned;
      // RefreshAccountTask is still posted below.
      if (account != null && !TextUtils.isEmpty(account.getId())) {

        // Settings are fetched remotely only when none are stored yet.
        SettingsModel settings = this.store.getSettingsModel();
        if (settings == null) {
          settings = settingsProvider.get().getSettings(api.getUserId());
          if (settings != null) {
            settings.setStore(this.store);
            this.store.storeModel(settings);
          }
        }

        // Drops requested ids the account is not a member of. Example: requested {A, X}, account
        // circles {A, B} leaves {A}.
        List<String> accountCircles = Arrays.asList(account.getCircles());
        List<String> tempCircles = new ArrayList<>(Arrays.asList(circleIds));
        for (String circle : circleIds) {
          if (!accountCircles.contains(circle)) {
            tempCircles.remove(circle);
          }
        }

        circleIds = tempCircles.toArray(new String[tempCircles.size()]);

        // May widen circleIds; the returned ids are the circles whose CircleModel storeCircles
        // must fetch.
        String[] newRemoteGroups = resolveCircleIds(storedGroups, account);

        // Snapshot taken before storeEvents narrows circleIds; syncTrackings and syncInvitations
        // use it.
        String[] circleIdsCopy = new String[circleIds.length];
        System.arraycopy(circleIds, 0, circleIdsCopy, 0, circleIds.length);

        Map<String, List<String>> storedImagesByGroup = new HashMap<>();
        Map<String, List<String>> storedFamilyAlbum = new HashMap<>();

        // Captured before events add images. The keys cover every circle syncImages visits later,
        // since that is either the same set (full reload) or a subset (deprecated circles only).
        for (int j = 0; j < circleIds.length; j++) {
          storedImagesByGroup.put(circleIds[j], store.getImageModelIdList(circleIds[j]));
          storedFamilyAlbum.put(circleIds[j], store.loadStringArray("family_album_" + circleIds[j]));
        }

        // storeEvents leaves circleIds holding only the circles the server marked as deprecated.
        Map<String, Pair<ChangeSet, Familonet.QueryEventsResult>> circleEvents =
                storeEvents(account.getId(), storedImagesByGroup, storedFamilyAlbum);

        // A full reload restores all account circles, so images, users and zones are synced for
        // every circle; otherwise only for the deprecated ones.
        if (storedGroups) {
          circleIds = account.getCircles();
        }

        // Stores newly fetched circles and deletes stored circles the account no longer lists.
        storeCircles(newRemoteGroups, Arrays.asList(account.getCircles()));
        deleteRemovedModels(circleEvents);
        syncImages(storedImagesByGroup);
        syncUsers();

        // Circles that currently have remote zones; extended below with circles whose events
        // changed zones.
        pendingCircleIds = syncZones();

        boolean notifyRequests = false;
        String alert = null;

        // Merges the per-circle change sets. HashMap iteration order is unspecified, so when
        // several circles have alerts, which circle's first publisher id ends up in alert is not
        // defined.
        for (Map.Entry<String, Pair<ChangeSet, Familonet.QueryEventsResult>> eo : circleEvents.entrySet()) {
          if (!eo.getValue().first.changedZoneIds.isEmpty() && !pendingCircleIds.contains(eo.getKey())) {
            pendingCircleIds.add(eo.getKey());
          }
          newStoredEvents.put(eo.getKey(), eo.getValue().second.events);
          notifyRequests = notifyRequests || !eo.getValue().first.requestIds.isEmpty();
          alert = !eo.getValue().first.alertPublisherIds.isEmpty() ? eo.getValue().first.alertPublisherIds.get(0) : alert;
        }

        syncTrackings(circleIdsCopy);
        syncInvitations(circleIdsCopy, account.getId(), processedNewInvitations);
        // Clears the full-reload marker only after every step above succeeded.
        FamilonetPreferences.getSharedPreferences(context).edit().putBoolean("deprecated_state", false).commit();

        syncResult = new SyncResult(newStoredEvents, processedNewInvitations,
                notifyRequests, alert);
      } else {
        Timber.tag("RefreshAccountService").i("Account is null, canceling Refresh");
        syncResult = new SyncResult(newStoredEvents, processedNewInvitations, false, null);
      }

      final Map<String, List<EventModel>> eventsToBeProcessed = syncResult.events;
      final List<InvitationModel> invitationsToBeProcessed = syncResult.invitations;
      // Posted to the main looper, so the task runs after this method has returned and outside the
      // worker thread.
      Handler handler = new Handler(context.getMainLooper());

      Runnable task =
              RefreshAccountTask.create(this, eventsToBeProcessed, invitationsToBeProcessed);
      handler.post(task);

      return syncResult;
    }

    /**
     * Authenticates again with the helper's three-argument form, then repeats the full load; any
     * exception goes back to load.
     */
    private SyncResult retryAuthenticated() throws FamilonetException {
      FamilonetAuthenticationHelper.AuthenticationBundle authenticationBundle =
              FamilonetAuthenticationHelper.AuthenticationBundle.build(app);
      FamilonetAuthenticationHelper.authenticate(authenticationBundle, api, true);

      return loadFromRemote();
    }

    /**
     * Sends result code 1 to the receiver when present, then broadcasts the failure intent built
     * from the exception.
     */
    final void notifyFailure(final FamilonetException exception) {
      Timber.tag("RefreshAccountService").i("Exception while loading the account");
      if (resultReceiver != null) {
        Bundle resultData = new Bundle();
        resultReceiver.send(1, resultData);
      }

      Intent intent = buildFailureIntent(exception);
      context.sendBroadcast(intent);
    }

    /**
     * Deletes by id the models and invitations that events reported as removed; it needs the
     * change sets filled by storeEvents.
     */
    private void deleteRemovedModels(Map<String, Pair<ChangeSet, Familonet.QueryEventsResult>> circleEvents) {
      for (Map.Entry<String, Pair<ChangeSet, Familonet.QueryEventsResult>> eo : circleEvents.entrySet()) {
        for (String id : eo.getValue().first.deletedModelIds) {
          store.deleteModel(id);
        }

        for (String id : eo.getValue().first.deletedInvitationIds) {
          store.deleteModel(id);
        }
      }
    }

    /**
     * Fetches only the requested circles, then deletes any stored circle whose id is missing from
     * the account's list. Returns true when a query was made or a circle was deleted.
     */
    private boolean storeCircles(String[] groupsToLoad, List<String> remoteCircleModelIds) throws FamilonetException {
      List<CircleModel> circleModels;
      boolean removed = false;
      if (groupsToLoad != null && groupsToLoad.length > 0) {
        circleModels = api.queryCircles(groupsToLoad);
        removed = true;
      } else {
        circleModels = new ArrayList<>();
      }

      List<Pair<CircleModel, Integer>> circlePairs = new ArrayList<>();
      for (CircleModel model : circleModels) {
        circlePairs.add(new Pair<CircleModel, Integer>(model, 0));
      }

      store.storeModels(circlePairs);
      List<CircleModel> storedCircleModels = store.getCircleList();
      for (CircleModel model : storedCircleModels) {
        if (!remoteCircleModelIds.contains(model.getId())) {
          store.deleteModel(model);
          removed = true;
        }
      }
      return removed;
    }

    /**
     * Full mode: circleIds becomes a copy of all account circles, and all of them are returned for
     * fetching. Otherwise circles without a stored CircleModel are added to circleIds and
     * returned. Example: circleIds {A}, account {A, B}, B not stored gives circleIds {A, B} and
     * returns {B}.
     */
    private String[] resolveCircleIds(boolean loadRemoteGroups, UserModel account) {
      String[] newRemoteGroups;
      if (loadRemoteGroups) {
        circleIds = new String[account.getCircles().length];
        // In full mode newRemoteGroups and circleIds are the same array object.
        newRemoteGroups = circleIds;
        System.arraycopy(account.getCircles(), 0, newRemoteGroups, 0, newRemoteGroups.length);
      } else {
        List<String> tempGroups = new ArrayList<>(Arrays.asList(circleIds));
        List<String> newGroups = new ArrayList<>();

        for (int i = 0; i < account.getCircles().length; i++) {
          if (this.store.getModel(account.getCircles()[i], CircleModel.class) == null) {
            newGroups.add(account.getCircles()[i]);
            if (!tempGroups.contains(account.getCircles()[i])) {
              tempGroups.add(account.getCircles()[i]);
            }
          }
        }

        circleIds = tempGroups.toArray(new String[tempGroups.size()]);
        newRemoteGroups = newGroups.toArray(new String[newGroups.size()]);
      }
      return newRemoteGroups;
    }

    /**
     * Two phases: query and store every event for each circle, then walk each circle's events to
     * collect changed models, images, locations and ids into that circle's ChangeSet. Ends by
     * narrowing circleIds to the deprecated circles.
     */
    private Map<String, Pair<ChangeSet, Familonet.QueryEventsResult>> storeEvents(
            String accountId, Map<String, List<String>> storedImageIds,
            Map<String, List<String>> storedFamilyAlbumIds
    ) throws FamilonetException {

      // extract and store all events
      List<Pair<EventModel, Integer>> eventModels = new ArrayList<>();
      Map<String, Pair<ChangeSet, Familonet.QueryEventsResult>> eventsPerCircle = new HashMap<>();

      for (int i = 0; i < circleIds.length; i++) {
        // Only the circle id filter is set; events are queried starting after the last read index.
        // Example: last read index 41 queries from 42.
        int lastReadEventIndex = this.store.getLastReadEventIndex(null, false, null, false, null,
                false, circleIds[i]);

        Familonet.QueryEventsResult queryEvents =
                api.queryEvents(circleIds[i], lastReadEventIndex + 1);
        eventsPerCircle.put(circleIds[i],
                new Pair<>(new ChangeSet(), queryEvents));

        for (EventModel eventModel : queryEvents.events) {
          int uploaded = 0;
          if (TextUtils.equals(accountId, eventModel.getPublisherId())) {
            // For the account's own events the value returned by ChatHelper is kept as the pair's
            // second element when storing.
            uploaded = ChatHelper.removeUploadedEventModel(eventModel, context);
          }
          eventModel.setStore(this.store);
          eventModels.add(new Pair<>(eventModel, uploaded));
        }
      }

      // All events are stored before any of them is interpreted.
      store.storeModels(eventModels);
      // A forced refresh marks every event of the current circles as read.
      if (refreshAll) {
        markEventsRead(circleIds);
      }

      // process the event model list
      List<Pair<BaseModel, Integer>> modelList = new ArrayList<>();
      List<Pair<ImageModel, Integer>> imageList = new ArrayList<>();
      Map<String, List<String>> storedUserEvents = new HashMap<>();

      // One list per queried circle, so the lookup in the location step never returns null.
      for (Object id : eventsPerCircle.keySet()) {
        storedUserEvents.put((String) id, new ArrayList<String>());
      }

      List<String> deprecatedGroups = new ArrayList<>();

      for (Map.Entry<String, Pair<ChangeSet, Familonet.QueryEventsResult>> eventsInCircle : eventsPerCircle.entrySet()) {
        List<String> storedImages = storedImageIds.get(eventsInCircle.getKey());
        List<String> storedFamilyAlbumImages = storedFamilyAlbumIds.get(eventsInCircle.getKey());

        // Deprecated circles get a full follow-up sync in this pass, and their invitations are not
        // sorted into incoming and outgoing.
        if (eventsInCircle.getValue().second.deprecatedState) {
          deprecatedGroups.add(eventsInCircle.getKey());
        }

        // ids of the models already handled in this circle
        List<String> loadedModels = new ArrayList<>();
        // Lets only the first own alert met in the scan be saved per circle.
        boolean loadedAlertEvents = false;

        List<EventModel> events = eventsInCircle.getValue().second.events;
        // Walks from the last element to the first; because loadedModels is checked, each model id
        // in a circle is handled once, for the occurrence nearest the end of the list.
        for (int i = events.size() - 1; i >= 0; i--) {
          EventModel eventModel = events.get(i);

          BaseModel model = eventModel.getAssociatedModel();
          // Events without an associated model are skipped entirely.
          if (model == null) {
            continue;
          }

          // parsed the event depending on the type
          switch (eventModel.getType()) {
            // Changed models other than the account user are queued for storing the first time
            // they are met.
            case CIRCLE_UPDATED:
              if (!TextUtils.equals(accountId, model.getId()) && !loadedModels.contains(model.getId())) {
                modelList.add(new Pair<BaseModel, Integer>(model, 0));
              }
              break;
            case INVITATION_CREATED:
            case INVITATION_UPDATED:
              if (!TextUtils.equals(accountId, model.getId()) && !loadedModels.contains(model.getId())) {
                modelList.add(new Pair<BaseModel, Integer>(model, 0));
              }
              // Invitations addressed to the account user count as incoming, all others as
              // outgoing, each id listed once.
              if (model instanceof InvitationModel
                      && !eventsInCircle.getValue().second.deprecatedState) {
                if (TextUtils.equals(((InvitationModel) model).getUser(), accountId)) {
                  if (!eventsInCircle.getValue().first.incomingInvitationIds.contains(model.getId())) {
                    eventsInCircle.getValue().first.incomingInvitationIds.add(model.getId());
                  }
                } else {
                  if (!eventsInCircle.getValue().first.outgoingInvitationIds.contains(model.getId())) {
                    eventsInCircle.getValue().first.outgoingInvitationIds.add(model.getId());
                  }
                }
              }

              break;
            case ZONE_CREATED:
            case ZONE_UPDATED:
              if (!TextUtils.equals(accountId, model.getId()) && !loadedModels.contains(model.getId())) {
                modelList.add(new Pair<BaseModel, Integer>(model, 0));
                eventsInCircle.getValue().first.changedZoneIds.add(model.getId());
              }
              break;
            // Another user joining is queued as a user change; the account user's own join marks
            // that circle read. Deleted invitations carried by the event are collected either way.
            case CIRCLE_JOINED:
              if (!TextUtils.equals(accountId, model.getId())) {
                if (!loadedModels.contains(model.getId())) {
                  modelList.add(new Pair<BaseModel, Integer>(model, 0));
                  eventsInCircle.getValue().first.changedUserIds.add(model.getId());
                }
              } else {
                markEventsRead(new String[]{eventModel.getCircleId()});
              }
              if (!eventModel.getDeletedInvitations().isEmpty()) {
                eventsInCircle.getValue().first.deletedInvitationIds.addAll(eventModel.getDeletedInvitations());
              }
              break;
            case CIRCLE_LEFT:
              // update the user
            case USER_UPDATED:
              if (!TextUtils.equals(accountId, model.getId()) && !loadedModels.contains(model.getId())) {
                modelList.add(new Pair<BaseModel, Integer>(model, 0));
                eventsInCircle.getValue().first.changedUserIds.add(model.getId());
              }
              break;
            // Deletions are not queued for storing; their ids go to deletedModelIds, which
            // deleteRemovedModels removes after this method returns.
            case USER_DELETED:
              if (!TextUtils.equals(accountId, model.getId()) && !loadedModels.contains(model.getId())) {
                eventsInCircle.getValue().first.changedUserIds.add(model.getId());
                eventsInCircle.getValue().first.deletedModelIds.add(model.getId());
              }
              break;
            case ZONE_DELETED:
              if (!TextUtils.equals(accountId, model.getId()) && !loadedModels.contains(model.getId())) {
                eventsInCircle.getValue().first.changedZoneIds.add(model.getId());
                eventsInCircle.getValue().first.deletedModelIds.add(model.getId());
              }
              break;
            case INVITATION_REJECTED:
            case INVITATION_DELETED:
              if (!TextUtils.equals(accountId, model.getId()) && !loadedModels.contains(model.getId())) {
                eventsInCircle.getValue().first.deletedInvitationIds.add(model.getId());
              }
              break;
            // Other users' requests are recorded only when the request asked for the request
            // dialog; they drive hasRequests.
            case REQUEST_CREATED:
              if (requestDialog && !TextUtils
                      .equals(accountId, eventModel.getPublisherId())
                      && !loadedModels.contains(model.getId())) {
                eventsInCircle.getValue().first.requestIds.add(model.getId());
              }
              break;
            // The account user's own alert saves its id as the circle's last alert id once; other
            // users' alerts are recorded only when the alert dialog was requested.
            case ALERT_CREATED:
              if (TextUtils.equals(accountId, eventModel.getPublisherId())) {
                if (!loadedAlertEvents) {
                  store.saveSetting("key_last_alert_id_" + eventsInCircle.getKey(), model.getId());
                  loadedAlertEvents = true;
                }
              } else if (alertDialog) {
                eventsInCircle.getValue().first.alertPublisherIds.add(eventModel.getPublisherId());
              }
              break;
          }

          // Image and location handling runs once per model id in a circle.
          if (!loadedModels.contains(model.getId())) {
            loadedModels.add(model.getId());

            // If the parsed model has an image associated to it
            // add the image to the list of images so they can be saved later.
            // Only images that are not stored yet are saved
            if (model instanceof ImageModelEmbedded) {
              ImageModel imageModel = ((ImageModelEmbedded) model).getImage();
              if (imageModel != null && !storedImages.contains(imageModel.getId())) {
                // A new ImageModel built from the embedded one takes the event's datetime and
                // publisher as its creation date and creator.
                ImageModel imageModelWithDate = new ImageModel(imageModel);
                imageModelWithDate.setCreated(eventModel.getDatetime());
                imageModelWithDate.setCreatorId(eventModel.getPublisherId());
                imageList.add(new Pair<>(imageModelWithDate, 0));
              }
              if (imageModel != null && !storedFamilyAlbumImages
                      .contains(imageModel.getId())) {
                // Mutates the list held in storedFamilyAlbumIds, which AlbumUtils.addToAlbums
                // receives after the loop.
                storedFamilyAlbumImages.add(imageModel.getId());
              }
            }

            // Per circle each publisher contributes at most one location: the first LocationModel
            // met in the reverse scan.
            List<String> storedUsers = storedUserEvents.get(eventsInCircle.getKey());
            if (!storedUsers.contains(eventModel.getPublisherId())) {
              if (model instanceof LocationModel) {
                modelList.add(new Pair<BaseModel, Integer>(model, 0));
                LocationStore.saveLocationForKey(store, ((LocationModel) model),
                        eventsInCircle.getKey(), "location_event");
                LocationStore.saveLocation(store, ((LocationModel) model),
                        eventsInCircle.getKey());
                storedUsers.add(eventModel.getPublisherId());
              }
            }
          }
        }
      }
      // Adds the most recent images to albums.
      AlbumUtils.addToAlbums(storedFamilyAlbumIds, context);

      // saves the collected models and the new ImageModels
      store.storeModels(modelList);
      store.storeModels(imageList);

      // continue with the circles in deprecated state only
      circleIds = deprecatedGroups.toArray(new String[deprecatedGroups.size()]);
      return eventsPerCircle;
    }

    /**
     * Marks events read for the given circles in the store and saves last-read ids for each
     * notification type; the parameter shadows the field.
     */
    private void markEventsRead(String[] circleIds) {
      this.store.setEventsRead(circleIds);
      NotificationDataHelper.saveLastReadChatEventId(circleIds, context);
      NotificationDataHelper.saveLastReadAlertEventId(circleIds, context);
      NotificationDataHelper.saveLastReadZoneactionEventId(circleIds, context);
      NotificationDataHelper.saveLastReadRequestEventId(circleIds, context);
      NotificationDataHelper.saveLastReadNoticeEventId(circleIds, context);
      NotificationDataHelper.saveLastReadUserEventId(circleIds, context);
    }

    /**
     * Per circle, diffs stored image ids against the remote list, deletes stale images, fetches
     * missing ones in batches and adds them to albums. Example: stored {1, 2}, remote {2, 3}
     * deletes 1 and loads 3.
     */
    private void syncImages(Map<String, List<String>> storedImages) {
      boolean errorReported = false;
      for (int i = 0; i < circleIds.length; i++) {
        try {
          // update all images
          List<String> remoteImages = api.queryImageIds(new String[]{circleIds[i]});
          List<String> storedImageModels = storedImages.get(circleIds[i]);

          // remove the images that are not on the remote dataStore anymore
          Map<String, List<String>> imagesToRemoveByCircle = new HashMap<>();
          List<String> imagesToLoad = new ArrayList<>();
          for (String id : storedImageModels) {
            if (!remoteImages.contains(id)) {
              if (!imagesToRemoveByCircle.containsKey(circleIds[i])) {
                imagesToRemoveByCircle.put(circleIds[i], new ArrayList<String>());
              }
              imagesToRemoveByCircle.get(circleIds[i]).add(id);
            }
          }

          // mark the images that we don't have and need to query
          for (String id : remoteImages) {
            if (!storedImageModels.contains(id)) {
              imagesToLoad.add(id);
            }
          }

          // remove
          if (imagesToRemoveByCircle.containsKey(circleIds[i])) {
            for (String id : imagesToRemoveByCircle.get(circleIds[i])) {
              store.deleteModel(id);
            }
          }
          AlbumUtils.removeFromAlbums(imagesToRemoveByCircle, context);

          // query and store in batches of 50
          int total;
          total = imagesToLoad.size();
          List<String> fullImageModels;
          List<Pair<ImageModel, Integer>> newImages = new ArrayList<>();
          Map<String, List<ImageModel>> imageModelsByCircle = new HashMap<>();
          // Without stored settings (none cached and none fetched) no image counts as deleted.
          SettingsModel settingsModel = store.getSettingsModel();
          List<String> deletedImages = settingsModel != null ? settingsModel.getDeletedImages() : new ArrayList<String>();
          while (total > 0) {
            // Batches of at most 50. Example: 120 ids are queried as 50, 50, then 20.
            if (total > 50) {
              fullImageModels = new ArrayList<>(imagesToLoad.subList(0, 50));
              // removeAll drops every occurrence of the batch ids, duplicates included.
              imagesToLoad.removeAll(fullImageModels);
              total = imagesToLoad.size();
            } else {
              // The last batch is imagesToLoad itself rather than a sublist.
              fullImageModels = imagesToLoad;
              total = 0;
            }
            // remove deleted ids
            fullImageModels.removeAll(deletedImages);
            List<ImageModel> images = api.queryImages(
                    new String[]{circleIds[i]},
                    fullImageModels.toArray(new String[fullImageModels.size()])
            );
            for (ImageModel imageModel : images) {
              if (!imageModelsByCircle.containsKey(circleIds[i])) {
                imageModelsByCircle.put(circleIds[i], new ArrayList<ImageModel>());
              }
              imageModelsByCircle.get(circleIds[i]).add(imageModel);
            }
          }

          // store new images
          if (imageModelsByCircle.containsKey(circleIds[i])) {
            for (ImageModel image : imageModelsByCircle.get(circleIds[i])) {
              newImages.add(new Pair<>(image, 0));
            }
          }
          store.storeModels(newImages);

          AlbumUtils.addImages(imageModelsByCircle, context);
        } catch (FamilonetException e) {
          errorReported = true;
          Timber.w(e, e.getMessage());
        }
      }
      // The album counts as initialized only when every circle synced without an API error.
      if (!errorReported) {
        FamilonetPreferences.getSharedPreferences(context).edit().putBoolean("ALBUM_INITIALIZED", true).commit();
      }
    }

    /**
     * Loads the remote users of the current circles and stores them, then deletes stored users
     * that have no circles or that belong to a current circle but are missing from the remote
     * list. Returns every circle id the remote users belong to.
     */
    private List<String> syncUsers() throws FamilonetException {
      List<Pair<UserModel, Integer>> userModels = new ArrayList<>();
      List<String> circleIdsForModelsUpdate = new ArrayList<>();
      List<UserModel> remoteUserModels = new ArrayList<>();
      List<UserModel> storedUserModelsToRemove = new ArrayList<>();
      UserModel tempUserModel;

      if (circleIds != null && circleIds.length > 0) {
        remoteUserModels = usersProvider.get().loadUsers(circleIds);
      }

      for (Iterator<UserModel> iterator = remoteUserModels.iterator();
           iterator.hasNext(); ) {
        tempUserModel = iterator.next();
        userModels.add(new Pair<>(tempUserModel, 0));

        for (int j = 0; j < tempUserModel.getCircles().length; j++) {

          String circleId = tempUserModel.getCircles()[j];

          if (!circleIdsForModelsUpdate.contains(circleId)) {
            circleIdsForModelsUpdate.add(circleId);
          }
        }
      }
      store.storeModels(userModels);

      List<UserModel> storedUserModels = store.getUsers();
      HashMap<String, List<UserModel>> storedUserModelsMappedByCircle = new HashMap<>();

      for (Iterator<UserModel> iterator = storedUserModels.iterator();
           iterator.hasNext(); ) {
        tempUserModel = iterator.next();
        String usersCircles[] = tempUserModel.getCircles();
        // Stored users without any circle are deleted.
        if (usersCircles == null) {
          storedUserModelsToRemove.add(tempUserModel);
          continue;
        }

        for (int j = 0; j < tempUserModel.getCircles().length; j++) {

          String circleId = tempUserModel.getCircles()[j];

          if (!storedUserModelsMappedByCircle.containsKey(circleId)) {
            storedUserModelsMappedByCircle.put(circleId, new ArrayList<UserModel>());
          }

          storedUserModelsMappedByCircle.get(circleId).add(tempUserModel);
        }
      }

      // Example: stored users U1 and U2 in circle C, remote list has only U1, so U2 is deleted.
      for (int i = 0; i < circleIds.length; i++) {

        List<UserModel> users = storedUserModelsMappedByCircle.get(circleIds[i]);
        if (users == null || users.isEmpty()) {
          continue;
        }
        for (Iterator<UserModel> iterator1 = users.iterator(); iterator1.hasNext(); ) {

          UserModel user = iterator1.next();

          // Membership relies on UserModel.equals.
          if (!remoteUserModels.contains(user)) {
            storedUserModelsToRemove.add(user);
          }
        }
      }

      for (Iterator<UserModel> iterator = storedUserModelsToRemove.iterator(); iterator.hasNext(); ) {
        UserModel user = iterator.next();

        store.deleteModel(user);
      }

      return circleIdsForModelsUpdate;
    }

    /**
     * Queries the remote zones of the current circles, deletes stored zones of those circles that
     * the remote list lacks, then stores the remote ones. Returns the ids of circles that have at
     * least one remote zone.
     */
    private List<String> syncZones() throws FamilonetException {

      List<ZoneModel> tempZoneModels;
      List<String> circleIdsForModelsUpdate = new ArrayList<>();
      ZoneModel tempZoneModel;
      List<Pair<ZoneModel, Integer>> zoneModels = new ArrayList<>();

      if (circleIds == null || circleIds.length <= 0) {
        tempZoneModels = new ArrayList<>();
      } else {
        tempZoneModels = api.queryZones(circleIds);
      }

      for (Iterator<ZoneModel> iterator = tempZoneModels.iterator();
           iterator.hasNext(); ) {
        tempZoneModel = iterator.next();
        zoneModels.add(new Pair<>(tempZoneModel, 0));
        if (!circleIdsForModelsUpdate.contains(tempZoneModel.getCircleId())) {
          circleIdsForModelsUpdate.add(tempZoneModel.getCircleId());
        }
      }

      if (circleIds != null && circleIds.length > 0) {
        // Deletion runs before storing, so a zone present remotely survives; comparison relies on
        // ZoneModel.equals.
        List<ZoneModel> storedZoneModels = store.getZones(circleIds);
        for (Iterator<ZoneModel> iterator = storedZoneModels.iterator(); iterator
                .hasNext(); ) {
          tempZoneModel = iterator.next();
          if (!tempZoneModels.contains(tempZoneModel)) {
            store.deleteModel(tempZoneModel);
          }
        }
      }

      store.storeModels(zoneModels);
      return circleIdsForModelsUpdate;
    }

    /**
     * Runs only for WITH_INVITATIONS_AND_STATUS or WITH_STATUS and at least one circle.
     */
    private void syncTrackings(String[] groupIds) throws FamilonetException {
      if (!behaviour.equals(UpdateBehaviour.WITH_INVITATIONS_AND_STATUS) && !behaviour.equals(
              UpdateBehaviour.WITH_STATUS)) {
        return;
      }
      if (groupIds.length == 0) {
        return;
      }

      Map<String, List<TrackingModel>> trackings = new HashMap<>();
      Map<String, List<ConsistencyModel>> consistencies = new HashMap<>();
      // The two maps are filled by TrackingSync, keyed by circle id.
      syncProvider.get().storeSyncData(trackings, consistencies, groupIds);

      for (Map.Entry<String, List<TrackingModel>> tracking : trackings.entrySet()) {
        for (TrackingModel trackingModel : tracking.getValue()) {
          LocationStore.saveTracking(store, trackingModel, tracking.getKey());
        }
      }

      for (Map.Entry<String, List<ConsistencyModel>> consistency : consistencies.entrySet()) {
        for (ConsistencyModel model : consistency.getValue()) {
          store.storeModel(model);
          // The setting is keyed by creator, so a later consistency model from the same creator
          // overwrites the earlier id.
          store.saveSetting(model.getCreatorId() + "_consistency", model.getId());
        }
      }
    }

    /**
     * Runs only for WITH_INVITATIONS_AND_STATUS or WITH_INVITATIONS. Stores all remote
     * invitations, appends those not yet stored to newInvitations and deletes stored outgoing
     * invitations no longer listed remotely. Returns true when some invitation is addressed to the
     * account user.
     */
    private boolean syncInvitations(String[] circleIds, String accountUserId, List<InvitationModel> newInvitations) throws FamilonetException {
      boolean requestPending = false;

      if (!behaviour.equals(UpdateBehaviour.WITH_INVITATIONS_AND_STATUS) && !behaviour.equals(
              UpdateBehaviour.WITH_INVITATIONS)) {
        return requestPending;
      }

      List<InvitationModel> remoteInvitations = api.queryInvitations(circleIds);
      List<InvitationModel> storedInvitations = this.store.getInvitations();
      List<Pair<InvitationModel, Integer>> remoteInvitationPairs = new ArrayList<>();

      for (InvitationModel invitationModel : remoteInvitations) {

        // Check if the Invitation is for the current user
        if (TextUtils.equals(accountUserId, invitationModel.getUser())) {
          requestPending = true;
        }

        // check if the Invitation is new
        if (!storedInvitations.contains(invitationModel)) {
          // New means not contained in the stored list, by InvitationModel.equals.
          newInvitations.add(invitationModel);
        }

        remoteInvitationPairs.add(new Pair<>(invitationModel, 0));
      }

      if (!remoteInvitations.isEmpty()) {
        store.storeModels(remoteInvitationPairs);
      }

      // Only outgoing invitations are pruned, circle by circle.
      if (circleIds.length > 0) {
        // remove old invitations
        for (int i = 0; i < circleIds.length; i++) {
          List<InvitationModel> storedOutgoingInvitations = this.store
                  .getOutgoingInvitations(circleIds[i]);

          for (Iterator<InvitationModel> iterator = storedOutgoingInvitations.iterator(); iterator
                  .hasNext(); ) {
            InvitationModel invitationModel = iterator.next();
            if (!remoteInvitations.contains(invitationModel)) {
              store.deleteModel(invitationModel);
            }
          }
        }

      }

      return requestPending;
    }

    /**
     * Ids collected per circle while processing its events.
     */
    private static final class ChangeSet {
      final List<String> deletedInvitationIds = new ArrayList<>();
      /**
       * Ids that deleteRemovedModels deletes from the store.
       */
      final List<String> deletedModelIds = new ArrayList<>();
      /**
       * A non-empty list adds its circle to pendingCircleIds, which starts the geofence update.
       */
      final List<String> changedZoneIds = new ArrayList<>();
      final List<String> changedUserIds = new ArrayList<>();
      final List<String> outgoingInvitationIds = new ArrayList<>();
      final List<String> incomingInvitationIds = new ArrayList<>();
      /**
       * Any entry in any circle sets hasRequests in the result.
       */
      final List<String> requestIds = new ArrayList<>();
      /**
       * The first entry of a circle can become the result's alertId.
       */
      final List<String> alertPublisherIds = new ArrayList<>();

      private ChangeSet() {
      }
    }

  }

}
