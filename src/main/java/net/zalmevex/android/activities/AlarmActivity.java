/*
 * Alarm screen: when it starts and no alert is active yet, it runs a ten-second countdown with
 * vibration, then posts an alert to the server. A deactivate button ends the alert by posting a
 * check-in. LocationMapFragment delivers positions through onLocationChanged, which stores the
 * latest fix, runs a send or check-in that was left pending, and reverse-geocodes the position
 * into the displayed address. The flags alertActive, sending and countdownActive decide what the
 * screen shows, and updateViews checks them in that order. The countdown is a repeating
 * CountdownHandler loop. SendAlertTask and DeactivateTask do the network work in the background,
 * share progressDialog, and update the flags and the stored user when they finish.
 */
package net.zalmevex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.google.android.gms.maps.GoogleMap;

import timber.log.Timber;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.fragments.LocationMapFragment;
import net.zalmevex.android.geo.GeoUtils;
import net.zalmevex.android.geo.GeocodeTask;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.service.RefreshAccountService;
import net.zalmevex.android.ui.loading.LoadingDialog;
import net.zalmevex.android.ui.loading.MessageDialog;
import net.zalmevex.android.util.ActionBarHelper;
import net.zalmevex.android.util.ErrorHandler;
import net.zalmevex.android.util.PhoneDialer;
import net.zalmevex.android.util.TrackingModeUpdateTask;

public class AlarmActivity extends BaseActivity implements LocationMapFragment.FragmentListener {

   /**
    * 10 seconds, so 10000 ms. This is the delay before the alert is sent on its own.
    */
   private static final long COUNTDOWN_MILLIS = TimeUnit.SECONDS.toMillis(10);

   @BindView(R.id.alarm_send_countdown_layout) ViewGroup countdownLayout;
   @BindView(R.id.alarm_send_active_layout) ViewGroup alarmActiveLayout;
   @BindView(R.id.alarm_send_button_deactivate) Button buttonDeactivate;
   @BindView(R.id.alarm_send_button_resend) Button buttonRefresh;
   @BindView(R.id.alarm_send_countdown_text) TextView textCountdown;
   @BindView(R.id.alarm_send_countdown_location) TextView textLocation;
   @BindView(R.id.alarm_send_location_title) TextView locationTitle;

   private FamilonetApplication app;
   /**
    * True while the stored user has an alert active. It skips the countdown in onStart and gives
    * it top priority in updateViews.
    */
   public boolean alertActive;
   /**
    * Controls back and home behaviour and the countdown layout. countingDown, by contrast, keeps
    * the handler loop running. Both are set together in onStart and cleared together when the
    * countdown ends or is cancelled.
    */
   private boolean countdownActive;
   boolean countingDown;
   /**
    * Wall-clock start of the countdown in ms. The handler measures elapsed time against it.
    */
   private long countdownStart;
   /**
    * Starts at 0, so the first handler tick always vibrates.
    */
   private long lastVibrateTime;
   /**
    * True while a send is in flight. sendAlert ignores new requests until SendAlertTask clears it.
    */
   private boolean sending;
   private LoadingDialog progressDialog;
   private Location lastLocation;
   /**
    * Read and cleared on the next location update, which then runs sendAlert or, failing that,
    * sendCheckIn, at most one of them per update.
    */
   private boolean pendingSend;
   private boolean pendingCheckIn;
   /**
    * Readable address of the latest position. When it is empty, updateViews shows the location-off
    * text and hides the title.
    */
   String location;
   /**
    * Counts failed send attempts. It is reset on each new send and bounds the retry loop in
    * postAlert.
    */
   private int retryCount = 0;


   public static void start(Context context) {
      Intent intent = new Intent(context, AlarmActivity.class);
      context.startActivity(intent);
   }

   /**
    * A message dialog was cancelled: the alarm screen closes.
    */
   static void onDialogCancelled(AlarmActivity activity) {
      activity.finish();
   }

   @Override
   public void onCreate(Bundle savedState) {
      super.onCreate(savedState);
      setContentView(R.layout.alarm_send);
      ButterKnife.bind(this);
      setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

      app = ((FamilonetApplication) getApplication());
      MapsInitializer.initialize(getApplicationContext());
      // A stored alert means one is already running. The screen then opens in the active state
      // with no countdown.
      if (DataStore.from(app).getCurrentUser().getAlert()) {
         alertActive = true;
      }
      ActionBarHelper.setupActionBar(getSupportActionBar(), 0);

      final LocationMapFragment fragment = new LocationMapFragment();
      fragment.listener = this;

      // Asks the map fragment for location updates every second without moving the map to follow
      // them.
      fragment.locationIntervalSeconds = 1;
      fragment.followLocationUpdates = false;

      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.maps_container, fragment, "MemberFragment");
      transaction.commit();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
         case android.R.id.home:
            // During the countdown, home cancels it, which also closes the screen. Otherwise it
            // just closes.
            if (countdownActive) {
               cancelCountdown();
            } else {
               finish();
            }
            return true;
         default:
            return super.onOptionsItemSelected(item);
      }
   }

   /**
    * Picks one state in priority order: active alert, then sending, then countdown. If none
    * applies, the views stay as they are. While sending, both buttons are disabled so the user
    * cannot resend or deactivate mid-request.
    */
   private void updateViews() {
      if (alertActive) {
         alarmActiveLayout.setVisibility(View.VISIBLE);
         countdownLayout.setVisibility(View.GONE);

         if (TextUtils.isEmpty(location)) {
            locationTitle.setVisibility(View.GONE);
            textLocation.setText(R.string.location_service_deactivated_dialog_title);
         } else {
            locationTitle.setVisibility(View.VISIBLE);
            textLocation.setText(location);
         }
         buttonRefresh.setEnabled(true);
         buttonDeactivate.setEnabled(true);
         getSupportActionBar().setTitle(R.string.alert_title_send_text);

      } else if (sending) {
         alarmActiveLayout.setVisibility(View.VISIBLE);
         countdownLayout.setVisibility(View.GONE);
         buttonRefresh.setEnabled(false);
         buttonDeactivate.setEnabled(false);
         if (TextUtils.isEmpty(location)) {
            locationTitle.setVisibility(View.GONE);
            textLocation.setText(R.string.location_service_deactivated_dialog_title);
         } else {
            locationTitle.setVisibility(View.VISIBLE);
            textLocation.setText(location);
         }
         getSupportActionBar().setTitle(R.string.alert_title_sending_text);

      } else if (countdownActive) {
         alarmActiveLayout.setVisibility(View.GONE);
         countdownLayout.setVisibility(View.VISIBLE);
      }
   }

   @Override
   protected void onStart() {
      super.onStart();
      // The countdown restarts from its full 10 seconds each time the screen becomes visible
      // without an active alert, because countdownStart is reset here. The empty message starts
      // the handler loop.
      if (!alertActive) {
         countingDown = true;
         countdownActive = true;
         countdownStart = System.currentTimeMillis();
         countdownHandler.sendEmptyMessage(0);
      }
      updateViews();
   }

   @Override
   public final void onMapReady(GoogleMap newMap) {
   }

   @Override
   public final void onLocationChanged(Location location) {
      // The fix is stored before the pending actions run, because sendAlert and sendCheckIn both
      // read lastLocation.
      lastLocation = location;
      if (pendingSend) {
         pendingSend = false;
         sendAlert();
      } else if (pendingCheckIn) {
         pendingCheckIn = false;
         sendCheckIn();
      }
      // lastLocation was just set to the argument, so this tests whether a fix arrived at all.
      if (lastLocation != null) {
         AlarmActivity activity = AlarmActivity.this;
         // Only the first address name is used. The views are refreshed even when geocoding finds
         // nothing, which keeps the previous address.
         new GeocodeTask(this, result -> {
            if (result != null && result.names != null && result.names.size() > 0) {
               activity.location = result.names.get(0);
            }
            activity.updateViews();
         }, new LatLng(location.getLatitude(), location.getLongitude())).execute();
      }
   }

   @OnClick
   void onClickDeactivated() {
      sendCheckIn();
   }

   @OnClick
   void onClickAlarmResend() {
      sendAlert();
   }

   @OnClick
   void onClickCountDownCancel() {
      cancelCountdown();
   }

   @OnClick
   void onCLickEmergencyCall() {
      // Dials the emergency number 112, using the call action-bar title.
      PhoneDialer.dialNumber(this, "112", getString(R.string.actionbar_title_call));
   }


   @Override
   public void onBackPressed() {
      if (countdownActive) {
         cancelCountdown();
      } else {
         finish();
      }
   }

   private void sendAlert() {

      // A second call while a send is running does nothing. Each new send resets retryCount so
      // postAlert gets its full set of attempts.
      if (!sending) {
         retryCount = 0;
         sending = true;
         LocationModel locationModel = GeoUtils.toLocationModel(lastLocation);
         locationModel.setCreatorId(DataStore.from(app).getCurrentUser().getId());
         locationModel.setName(DataStore.from(app).getCurrentUser().getName());
         locationModel.setCircles(getCurrentUser2().getCircles());

         // resolve a readable address for the alert position in the background
         Location fix = lastLocation;
         new Thread() {
            @Override
            public final void run() {
               Geocoder geocoder = new Geocoder(AlarmActivity.this, Locale.getDefault());
               List<Address> addresses = null;
               String text = "";
               try {
                  // At most one address is requested.
                  addresses = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                  if (addresses != null && addresses.size() > 0) {
                     Address address = addresses.get(0);
                     // Each part is appended only when present. For example, thoroughfare "Elm
                     // Road", sub-thoroughfare "7", postal code "12345" and locality "Springfield"
                     // give "Elm Road 7 \n12345 Springfield".
                     if (!TextUtils.isEmpty(address.getThoroughfare())) {
                        text += address.getThoroughfare() + " ";
                     }
                     if (!TextUtils.isEmpty(address.getSubThoroughfare())) {
                        text += address.getSubThoroughfare() + " ";
                     }
                     if (!TextUtils.isEmpty(address.getPostalCode())) {
                        text += "\n" + address.getPostalCode() + " ";
                     }
                     if (!TextUtils.isEmpty(address.getLocality())) {
                        text += address.getLocality();
                     }
                  }
               } catch (Exception ex) {
                  // Failures are only logged. The text built so far, often empty, is still posted.
                  Timber.w(ex, ex.getMessage());
               }
               final String finalText = text;
               // The geocoder runs on a worker thread, so the field and the view are updated on
               // the UI thread through post.
               textLocation.post(() -> {
                  location = finalText;
                  textLocation.setText(finalText);
               });
            }
         }.start();

         // The dialog stays up until SendAlertTask's onPostExecute cancels it.
         progressDialog = LoadingDialog.show(this);
         new SendAlertTask().execute(locationModel);
      }
   }

   private void sendCheckIn() {
      LocationModel checkin;
      // Without a fix, the check-in is sent with null position, bearing, speed and accuracy, but
      // still carries the user, the special "OK again" value and all circle ids.
      if (lastLocation != null) {
         checkin = LocationModel.createCheckInModel(
               DataStore.from(app).getCurrentUser().getId(),
               DataStore.from(app).getCurrentUser().getName(),
               lastLocation.getLongitude(),
               lastLocation.getLatitude(),
               lastLocation.getBearing(),
               lastLocation.getSpeed(),
               (int) lastLocation.getAccuracy(),
               getString(R.string.checkin_special_value_ok_again),
               null,
               null,
               getCircleIds()
         );
      } else {
         checkin = LocationModel.createCheckInModel(
               DataStore.from(app).getCurrentUser().getId(),
               DataStore.from(app).getCurrentUser().getName(),
               null,
               null,
               null,
               null,
               null,
               getString(R.string.checkin_special_value_ok_again),
               null,
               null,
               getCircleIds()
         );
      }

      progressDialog = LoadingDialog.show(this);
      new DeactivateTask().execute(checkin);
   }


   /**
    * Clearing countingDown makes the handler's next tick return without rescheduling, which ends
    * the loop.
    */
   private void cancelCountdown() {
      countingDown = false;
      countdownActive = false;
      finish();
   }

   /**
    * Built while the activity is constructed, so it posts to the thread's looper there, which the
    * tick code uses for views.
    */
   private final Handler countdownHandler = new CountdownHandler(this);

   /**
    * Holds the activity only weakly, so delayed messages still queued do not keep a closed screen
    * in memory.
    */
   private static final class CountdownHandler extends Handler {

      private final WeakReference<AlarmActivity> activityRef;

      public CountdownHandler(AlarmActivity activity) {
         activityRef = new WeakReference<>(activity);
      }

      @Override
      public final void handleMessage(Message msg) {
         AlarmActivity activity = activityRef.get();
         if (activity == null) {
            // If the activity has been collected, the loop ends because nothing is rescheduled.
            return;
         }
         if (!activity.countingDown) {
            return;
         }
         long countdownTime = System.currentTimeMillis() - activity.countdownStart;
         // Each tick runs every 100 ms, but vibration is rate-limited to a 250 ms pulse at most
         // once per second.
         if (System.currentTimeMillis() - activity.lastVibrateTime >= TimeUnit.SECONDS.toMillis(1)) {
            activity.lastVibrateTime = System.currentTimeMillis();
            final Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(TimeUnit.SECONDS.toMillis(1) / 4);
         }
         // Rounds up so the display counts 10 down to 1. For example, 3400 ms elapsed gives
         // ceil(6600 / 1000) = 7, and 10000 ms elapsed gives 0.
         int secondsLeft = (int) Math.ceil((COUNTDOWN_MILLIS - countdownTime) / (double) TimeUnit.SECONDS.toMillis(1));
         activity.textCountdown.setText(String.valueOf(secondsLeft));
         String timeText = String.format(activity.getString(R.string.alarm_title_countdown_text), secondsLeft);
         activity.getSupportActionBar().setTitle(timeText);
         // At the end there is one long 1 s vibration. The flags are cleared before sendAlert, so
         // updateViews then shows the sending state instead of the countdown.
         if (countdownTime >= COUNTDOWN_MILLIS && activity.countingDown) {
            activity.countingDown = false;
            final Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(TimeUnit.SECONDS.toMillis(1));
            activity.countdownActive = false;
            activity.sendAlert();
            activity.updateViews();
         }
         // Reschedules every 100 ms. Once countingDown is false, the next tick stops at the check
         // above.
         activity.countdownHandler.sendEmptyMessageDelayed(0, TimeUnit.SECONDS.toMillis(1) / 10);
      }
   }

   /**
    * Posts the alert off the UI thread, then on the UI thread shows the result and marks the alert
    * active.
    */
   final class SendAlertTask extends AsyncTask<LocationModel, Void, Boolean> {

      private FamilonetException error;

      @Override
      protected Boolean doInBackground(LocationModel... models) {
         return postAlert(models);
      }

      void onDialogDismissed() {
         finish();
      }

      @Override
      protected void onPostExecute(Boolean ok) {
         // A failure while closing the loading dialog is ignored, so the result handling below
         // still runs.
         try {
            progressDialog.cancel();
            progressDialog = null;
         } catch (Exception ignore) {
         }

         // Cleared before the result is handled, so the resend button can start a new send
         // afterwards.
         sending = false;

         if (ok) {

            MessageDialog.showMessage(
                  AlarmActivity.this,
                  getString(R.string.alarm_send_done),
                  "",
                  "",
                  SendDismissListener.create(this)
            ).setOnCancelListener(AlarmCancelListener.create(AlarmActivity.this));

            // The flag is also written to the stored user, so a later onCreate of this screen
            // opens straight into the active state.
            alertActive = true;

            DataStore.from(app).getCurrentUser().setAlert(true);

            updateViews();
            // After a successful alert, tracking for the user's fully qualified tracking setting
            // is switched to "anytime".
            TrackingModeUpdateTask.applyTrackingMode(
                  DataStore.from(FamilonetApplication.from(AlarmActivity.this)).getCurrentUser().getFullyQualifiedTracking(),
                  "anytime",
                  AlarmActivity.this,
                  true
            );

         } else {
            // error holds the exception from the last failed attempt.
            ErrorHandler.showError(AlarmActivity.this, error, ErrorHandler.ErrorAction.SEND_ALARM, AlarmActivity.this);
         }
      }

      // tries up to three times, waiting two seconds after each failure
      private Boolean postAlert(LocationModel... models) {
         // A failure in createAlert or updateUser repeats the attempt; once createAlert has
         // succeeded it is not called again.
         // error keeps the last exception. The sleep runs on the background thread.
         boolean ok;
         // retryCount is the loop bound here and starts at 0 from sendAlert. Failures raise it to
         // 1, 2 and 3, so there are at most three attempts, and the two-second wait also follows
         // the third failure before false is returned.
         boolean created = false;
         do {
            try {
               if (!created) {
                  app.familonet.createAlert(models[0]);
                  created = true;
               }

               // set alert active
               final UserModel userModel = new UserModel();
               userModel.setAlert(true);

               // The server's updated user replaces the stored one before the account refresh
               // runs.
               final UserModel updated = app.familonet.updateUser(userModel, true);
               DataStore.from(FamilonetApplication.from(AlarmActivity.this)).storeModel(updated);
               RefreshAccountService.refreshAccountBasic(AlarmActivity.this);

               ok = true;
            } catch (FamilonetException ex) {
               Timber.w(ex, "Failed sending alert, retry count: %s", retryCount);
               error = ex;
               retryCount++;
               ok = false;
               try {
                  Thread.sleep(TimeUnit.SECONDS.toMillis(2));
               } catch (Exception ignore) {
               }
            }
         } while (!ok && retryCount < 3);
         return ok;
      }
   }

   /**
    * Ends an active alert with a single attempt: a check-in, then clearing the user's alert flag.
    */
   final class DeactivateTask extends AsyncTask<LocationModel, Void, Boolean> {

      private FamilonetException error;

      @Override
      protected Boolean doInBackground(LocationModel... models) {
         return deactivateAlert(models);
      }

      void onDialogDismissed() {
         finish();
      }

      @Override
      protected void onPostExecute(Boolean ok) {
         try {
            progressDialog.cancel();
            progressDialog = null;
         } catch (Exception ignore) {
         }

         if (ok) {
            // Mirrors a successful send: the local and stored flags go back to false before the
            // views are refreshed.
            alertActive = false;
            DataStore.from(app).getCurrentUser().setAlert(false);
            updateViews();

            final MessageDialog messageDialog = MessageDialog.showMessage(
                  AlarmActivity.this,
                  getString(R.string.alarm_deactivated),
                  "",
                  "",
                  DeactivateDismissListener.create(this)
            );

            // Cancelling the confirmation dialog closes the screen.
            messageDialog.setOnCancelListener(AlarmCancelListener.create(AlarmActivity.this));

         } else {
            ErrorHandler.showError(AlarmActivity.this, error);
         }
      }

      /**
       * The check-in is posted before the alert flag is cleared. If it fails, the user update,
       * tracking restore and refresh are all skipped.
       */
      private Boolean deactivateAlert(LocationModel... models) {
         try {
            app.familonet.createCheckin(models[0]);

            // set alert deactivated
            final UserModel userModel = new UserModel();
            userModel.setAlert(false);

            final UserModel updated = app.familonet.updateUser(userModel, true);
            DataStore.from(FamilonetApplication.from(AlarmActivity.this)).storeModel(updated);
            // Tracking modes are restored for the circles of the freshly stored user.
            TrackingModeUpdateTask.restoreTrackingModes(AlarmActivity.this, Arrays.asList(
                  DataStore.from(FamilonetApplication.from(AlarmActivity.this)).getCurrentUser().getCircles())
            );
            RefreshAccountService.refreshAccountBasic(AlarmActivity.this);
         } catch (FamilonetException ex) {
            error = ex;
            return false;
         }
         return true;
      }
   }

   /**
    * Copies the stored circles' ids in list order. An empty circle list gives an empty array.
    */
   private String[] getCircleIds() {
      final List<CircleModel> circleModels = DataStore.from(FamilonetApplication.from(this)).getCircleList();
      final String[] circleIds = new String[circleModels.size()];
      for (int i = 0; i < circleIds.length; i++) {
         circleIds[i] = circleModels.get(i).getId();
      }
      return circleIds;
   }

   /**
    * Uses the same sending guard as the resend button, so it does nothing while a send is in
    * flight.
    */
   public final void onAlertRequested() {
      sendAlert();
   }
}
