/*
 * Drives the app's check-in and alarm flows under Robolectric against the test server reached
 * through https and httpsAs, then reads the server's records to confirm what the app sent. Each
 * test builds a circle with circleOfTwo and loads it into the app. In that array, index 0 is the
 * circle id, 1 the app user's id, 2 the other member's id and 3 the other member's credential.
 * Tests then click through screens, dialogs and started intents by hand. The private helpers read
 * server state: feed and last find the newest event of a type, me and tracking read the user
 * record, and settle drains the AsyncTask queue before those reads.
 */
package net.zalmevex.android.activities;

import static net.zalmevex.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlacePicker;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.gcm.ZalmevexGcmListenerService;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.receiver.WearableActionReceiver;
import net.zalmevex.android.service.CheckinService;
import net.zalmevex.android.service.RefreshAccountService;
import net.zalmevex.android.ui.alarm.AlarmDialog;
import net.zalmevex.android.ui.checkin.PublicPlace;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Alarm, a member's alarm, check-in, background check-in. */
@RunWith(RobolectricTestRunner.class)
// The alarm's countdown reads System.currentTimeMillis(): instrumented, it reads the main looper's clock.
@Config(instrumentedPackages = "net.zalmevex.android.activities.AlarmActivity")
// A picked picture is shown through ImageView.setImageURI, whose ImageDecoder runs only in native graphics on SDK 35.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmAndCheckInTest {

    @Rule
    public final FreshProgram program = new FreshProgram();

    /**
     * Each element of the returned list carries its type under "mt" and its model under "m", which
     * is how last reads it.
     */
    private static JSONArray feed(String circle) throws Exception {
        return https("GET", "api/v3/event/?circle=" + circle, null).getJSONArray("models");
    }

    /**
     * Uses the app user's own credentials, so callers see that user's tracking map and alert flag.
     */
    private static JSONObject me(String user) throws Exception {
        return https("GET", "api/v3/user/" + user + "/", null).getJSONObject("model");
    }

    /** Waits until the AsyncTasks queued so far (one after another on their serial executor) have run. */
    private static void settle() {
        // The serial executor runs tasks in submission order, so the latch only counts down after
        // every task queued ahead of it has finished; tasks queued later are not waited for.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Gives the queue up to 15 seconds to drain.
        await(() -> done.getCount() == 0, 15_000);
    }

    /** The user's tracking mode in the circle, as the server keeps it. */
    private static String tracking(String[] home) {
        try {
            // A circle with no entry in the tracking map yields null rather than any default mode.
            return me(home[1]).getJSONObject("tracking").optString(home[0], null);
        } catch (Exception e) {
            // Wrapping the exception spares callers a throws clause; a failed request still fails
            // the test.
            throw new AssertionError(e);
        }
    }

    /** The newest model of type in the feed, or null. */
    private static JSONObject last(JSONArray feed, String type) throws Exception {
        JSONObject found = null;
        for (int i = 0; i < feed.length(); i++) {
            // found is overwritten on every match, so the last matching entry in feed order wins:
            // checkins at positions 3 and 7 return the one at 7.
            if (type.equals(feed.getJSONObject(i).getString("mt"))) found = feed.getJSONObject(i).getJSONObject("m");
        }
        return found;
    }

    /** circleOfTwo, the app's active circle. */
    private static String[] activeCircleOfTwo() throws Exception {
        String[] home = circleOfTwo();
        // get(0) requires the lookup to find the circle, so this fails if the app's store does not
        // know it yet.
        DataStore.from(app()).setActiveGroup(app().familonet.queryCircles(new String[]{home[0]}).get(0));
        return home;
    }

    @Test
    public void userChecksInAtAPickedPlaceWithANoteACompanionAndAPicture() throws Exception {
        String[] home = activeCircleOfTwo();
        // Loads the circle's members into the local store so the companion list can offer the
        // other member.
        RefreshAccountService.refreshAccount(app(), true);
        // what the place picker hands back, as LocationCheckInFragment passes it on
        Intent picked = new Intent().putExtra("com.google.android.gms.location.places.ui.place_id", "cafe-1")
                .putExtra("com.google.android.gms.location.places.ui.place_name", "Cafe Blau")
                .putExtra("com.google.android.gms.location.places.ui.place_address", "Hauptstr. 1, Berlin")
                .putExtra("com.google.android.gms.location.places.ui.place_latitude", 52.5)
                .putExtra("com.google.android.gms.location.places.ui.place_longitude", 13.4);
        // The picked place goes into the screen as the app's place parcel, with an accuracy of 8.
        Intent intent = new Intent(app(), ConcreteCheckInActivity.class)
                .putExtra("extra_place", PublicPlace.fromPlace(PlacePicker.getPlace(picked, app()))).putExtra("accuracy_extra", 8);
        ConcreteCheckInActivity checkIn = Robolectric.buildActivity(ConcreteCheckInActivity.class, intent).setup().get();
        ((EditText) checkIn.findViewById(R.id.edt_checkin_annotation)).setText("Coffee break");
        checkIn.findViewById(R.id.checkin_button_add_person).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog company = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView people = (ListView) company.findViewById(R.id.checkin_add_person_listview);
        // The first row of the companion list is the one the later assertion expects as company,
        // home[2].
        people.getChildAt(0).performClick();
        company.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // a picture from the gallery, picked through the chooser, then cut on the crop screen
        File picture = new File(app().getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a real 40x30 PNG so that decoding and cropping get valid pixels.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        // Registers an activity for image GET_CONTENT intents so that the gallery request resolves
        // to something.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
        checkIn.findViewById(R.id.checkin_button_add_picture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getChildAt(0).performClick();
        Intent pick = shadowOf(checkIn).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Robolectric does not run started activities, so the gallery result is delivered by hand,
        // carrying the file's URI.
        shadowOf(checkIn).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(checkIn).getNextStartedActivity();
        // The crop screen is built from the very intent the check-in screen started, so its result
        // can be replayed to that request.
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropScreen.findViewById(R.id.crop_image_save).performClick();
        // Saving does not finish the crop screen at once, so the test waits for it.
        await(cropScreen::isFinishing, 15_000);
        shadowOf(checkIn).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        // A visible image container shows that the cropped picture was accepted.
        assertEquals(View.VISIBLE, checkIn.findViewById(R.id.image_container).getVisibility());

        checkIn.findViewById(R.id.bottom_bar_button_checkin).performClick();
        // The feed is read only after the screen finishes, once sending is done.
        await(checkIn::isFinishing, 15_000);
        JSONObject sent = last(feed(home[0]), "checkin");
        assertEquals("Coffee break", sent.getString("message"));
        assertEquals("Cafe Blau", sent.getString("title"));
        // home[2], the other member's id, is the single companion picked above.
        assertEquals(home[2], sent.getJSONArray("company").getString(0));
        String image = sent.getJSONObject("image").getString("_id");
        // The image id must also appear in the circle's image list, which shows the picture was
        // uploaded and not only referenced.
        assertTrue(https("GET", "api/v3/image/?circle=" + home[0], null).getJSONArray("models").toString().contains(image));
    }

    @Test
    public void placePickedAtAZoneChecksInAtThatZoneWithTheAccuracyOfTheGpsFix() throws Exception {
        // This circle has the other member sharing only at places.
        String[] home = InsideCircleTest.circle();
        // The zone sits on exactly the coordinates the picker returns below, with a 150 m radius.
        String park = httpsAs(home[3], "POST", "api/v3/zone/", new JSONObject().put("title", "Park").put("lat", 52.52).put("long", 13.405)
                .put("radius", 150).put("circles", new JSONArray().put(home[0]))).getJSONObject("model").getString("_id");
        RefreshAccountService.refreshAccount(app(), true);
        // The last assertion expects the accuracy of this fix to be passed on as 8.
        locate();
        GroupActivity circle = InsideCircleTest.open(new Intent(app(), GroupActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        // the location dialog is switched on, but with every location service on the picker opens
        DataStore.from(app()).saveSetting("location_dialog_activated_specific", "true");
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        circle.findViewById(R.id.bottom_bar_button_checkin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The check-in button started the place picker; its result is fed back by hand.
        Intent picker = shadowOf(circle).getNextStartedActivity();
        shadowOf(circle).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("com.google.android.gms.location.places.ui.place_id", "gate-1")
                .putExtra("com.google.android.gms.location.places.ui.place_name", "Park Gate")
                .putExtra("com.google.android.gms.location.places.ui.place_address", "Parkweg 1, Berlin")
                .putExtra("com.google.android.gms.location.places.ui.place_latitude", 52.52)
                .putExtra("com.google.android.gms.location.places.ui.place_longitude", 13.405));
        Intent checkIn = shadowOf(circle).getNextStartedActivity();
        assertEquals(ConcreteCheckInActivity.class.getName(), checkIn.getComponent().getClassName());
        PublicPlace place = checkIn.getParcelableExtra("extra_place");
        // Id and name come from the zone, not from the picker's "gate-1" and "Park Gate", because
        // the picked point lies inside the zone.
        assertEquals(park, place.placeId);
        assertEquals("Park", place.name);
        assertEquals(8, checkIn.getIntExtra("accuracy_extra", 0));
    }

    /** Otto sends an alarm in the circle; its push reaches the app, which asks for a refresh with the alarm dialog. */
    private static Intent alarmOfOtto(String[] home) throws Exception {
        // The alarm is posted with the other member's credential (home[3]) for circle home[0].
        httpsAs(home[3], "POST", "api/v3/alert/", new JSONObject().put("lat", 52.5).put("long", 13.4)
                .put("circles", new JSONArray().put(home[0])));
        httpsAs(home[3], "PUT", "api/v3/user/" + home[2] + "/?hide_event=true", new JSONObject().put("alert", true));
        Bundle push = new Bundle();
        push.putString("type", "9");
        push.putString("circles", new JSONArray().put(home[0]).toString());
        while (shadowOf(app()).getNextStartedService() != null) ;
        // The push bundle goes straight into the listener service, as if it had been delivered.
        Robolectric.buildService(ZalmevexGcmListenerService.class).create().get().onMessageReceived("gcm", push);
        Intent refresh = shadowOf(app()).getNextStartedService();
        assertTrue(refresh.getBooleanExtra("extra_alert_dialog", false));
        return refresh;
    }

    @Test
    public void memberSeesAnotherMembersAlarmAsNotificationAfterThePush() throws Exception {
        String[] home = activeCircleOfTwo();
        RefreshAccountService.refreshAccount(app(), true);
        // Runs the refresh the push asked for, with no circle screen open.
        Robolectric.buildService(RefreshAccountService.class, alarmOfOtto(home)).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 15_000);
        // The notification text names the member who sent the alarm.
        assertEquals("Otto sent an alarm", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
    }

    @Test
    public void memberWithTheCircleOpenSeesAnotherMembersAlarmAsTheAlarmDialog() throws Exception {
        String[] home = InsideCircleTest.circle();
        GroupActivity circle = InsideCircleTest.open(new Intent(app(), GroupActivity.class));
        Robolectric.buildService(RefreshAccountService.class, alarmOfOtto(home)).create().startCommand(0, 1);
        // Otto's glow in the member list reposts itself at once, so the looper never idles: it runs task by task
        for (long end = System.currentTimeMillis() + 15_000; !(ShadowDialog.getLatestDialog() instanceof AlarmDialog); ) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Dialog alarm = ShadowDialog.getLatestDialog();
        assertEquals("Otto", ((TextView) alarm.findViewById(R.id.txt_name)).getText().toString());
        // Opening the sender's profile closes the dialog and starts the profile screen for
        // home[2].
        alarm.findViewById(R.id.btn_alarm_profile).performClick();
        assertFalse(alarm.isShowing());
        assertEquals(home[2], shadowOf(circle).getNextStartedActivity().getStringExtra("USER_ID"));
    }

    @Test
    public void userSendsAnAlarmAfterTheCountdownAndEndsIt() throws Exception {
        String[] home = circleOfTwo();
        // a circle without a mode already counts as anytime (and the alarm sends nothing for it): here it is never
        https("PUT", "api/v3/user/" + home[1] + "/", new JSONObject().put("tracking", new JSONObject().put(home[0], "never")));
        RefreshAccountService.refreshAccount(app(), true);
        locate();
        GroupPickerActivity picker = Robolectric.buildActivity(GroupPickerActivity.class).setup().get();
        // Runs the started services so that the picker's loading indicator goes away.
        runServices();
        await(() -> picker.findViewById(R.id.group_picker_loading).getVisibility() != View.VISIBLE, 20_000);
        picker.findViewById(R.id.toolbar_group_picker_alarm).performClick();
        // AlarmActivity is built from the intent the picker's alarm button started.
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        // Because of the class config, the countdown reads the main looper's clock, so moving it
        // 10 s ahead ends the countdown and hides its layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, alarm.findViewById(R.id.alarm_send_countdown_layout).getVisibility());
        // alertActive turns true only once sending completes.
        await(() -> alarm.alertActive, 15_000);
        // the "alarm sent" message closes the screen from the main thread: while it waits, the screen stays
        Thread.sleep(1_600);
        assertFalse(alarm.isFinishing());
        // Moving the looper 2 s further delivers the delayed close, so the screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(alarm.isFinishing());
        settle();
        // Sending the alarm switched the mode from never to anytime.
        assertEquals("anytime", tracking(home));
        assertTrue(me(home[1]).getBoolean("alert"));
        assertNotNull(last(feed(home[0]), "alert"));
        // Ending the alarm restores "never", clears the alert flag and posts a check-in carrying
        // the app's "ok again" string.
        alarm.findViewById(R.id.alarm_send_button_deactivate).performClick();
        await(() -> !alarm.alertActive, 15_000);
        settle();
        assertEquals("never", tracking(home));
        assertFalse(me(home[1]).getBoolean("alert"));
        assertEquals(app().getString(R.string.checkin_special_value_ok_again), last(feed(home[0]), "checkin").getString("message"));
    }

    @Test
    public void notificationActionChecksInInTheBackgroundWithOneFix() throws Exception {
        String[] home = activeCircleOfTwo();
        // A broadcast to the receiver with extra_type start_checkin starts CheckinService with no
        // screen open.
        app().sendBroadcast(new Intent(app(), WearableActionReceiver.class).putExtra("extra_type", "start_checkin"));
        CheckinService service = startedService(CheckinService.class);
        shadowOf(Looper.getMainLooper()).idle(); // connected, asking for a fix
        locate();
        // The service stops itself once the check-in is sent, so one fix is enough.
        await(() -> shadowOf(service).isStoppedBySelf(), 15_000);
        JSONObject sent = last(feed(home[0]), "checkin");
        // The latitude and the accuracy of 8 are the values from the fix given by locate, passed
        // on unchanged.
        assertEquals(52.52, sent.getDouble("lat"), 1e-9);
        assertEquals(8, sent.getInt("accuracy"));
    }
}
