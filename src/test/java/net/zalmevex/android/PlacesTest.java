/*
 * Exercises places end to end. Before each test, location is switched on for the GPS and network
 * providers, a two-member circle is made through TestSupport, and a fix is set. refresh then loads
 * the circle into the app by running RefreshAccountService and waiting for its ACCOUNT_REFRESHED
 * broadcast. The tests drive FencesEditActivity, the places tab, FencesSettingsActivity,
 * ZoneProcessorService or GeoFenceUpdateService, and compare the local DataStore with what the
 * server returns. Services do not run by themselves: runStarted takes started intents off the
 * queue until it finds the wanted type, and alarmOf reads pending alarm intents.
 * stopZoneProcessing ends zone processing after each test so it cannot carry into the next.
 */
package net.zalmevex.android;

import static net.zalmevex.android.TestSupport.app;
import static net.zalmevex.android.TestSupport.await;
import static net.zalmevex.android.TestSupport.circleOfTwo;
import static net.zalmevex.android.TestSupport.httpsAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import net.zalmevex.android.activities.FencesEditActivity;
import net.zalmevex.android.activities.GroupActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.geo.ZoneProcessor;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.places.FenceEditFragment;
import net.zalmevex.android.places.FencesSettingsActivity;
import net.zalmevex.android.service.GeoFenceUpdateService;
import net.zalmevex.android.service.ReceiveTransitionsIntentService;
import net.zalmevex.android.service.RefreshAccountService;
import net.zalmevex.android.service.UploadTrackingsService;
import net.zalmevex.android.service.ZoneProcessorService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Places list, create/edit/delete with radius, who is told, zone processing, geofences, uploads. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    private String[] c;

    @Before
    public void circle() throws Exception {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Turns location on and enables both providers that at later feeds fixes to.
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        c = circleOfTwo();
        // Every test starts from this fix unless it moves the device itself.
        at(52.52, 13.40);
    }

    @Rule
    public final TestSupport.FreshProgram program = new TestSupport.FreshProgram();

    @After
    public void stopZoneProcessing() {
        // ZoneProcessor is driven through static calls, so processing would outlive the test
        // unless it is cancelled here and awaited until stopped.
        ZoneProcessor.cancelProcessing();
        await(() -> !ZoneProcessor.isRunning(), 20_000);
    }

    /** Sets a fresh fix on the Robolectric device. */
    private static void at(double lat, double lng) {
        // The same fix is sent through both providers, so code listening to either one receives
        // it.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setAccuracy(10);
            l.setTime(System.currentTimeMillis());
            // Both the wall-clock time and the elapsed-realtime stamp are set to now; left unset,
            // a Location reports an elapsed time of zero.
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        }
    }

    /** Runs the first started service of type as Android would. */
    private static void runStarted(Class<? extends Service> type) {
        // Each getNextStartedService call removes that intent from the queue, so intents of other
        // types passed over here are dropped and cannot be run later.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                // startCommand(0, 1) passes flags 0 and start id 1.
                Robolectric.buildService(type, i).create().startCommand(0, 1);
                return;
            }
        }
        // Running out of queued intents before finding the type fails the test.
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** The account refresh the app runs, with this circle active. */
    private void refresh() {
        // The circle is set as active in DataStore before the refresh is started.
        DataStore.from(app()).setActiveGroupId(c[0]);
        app().startService(new Intent(app(), RefreshAccountService.class).putExtra("extra_update_circle", new String[]{c[0]})
                .putExtra("extra_update_behaviour", "WITH_INVITATIONS_AND_STATUS"));
        runStarted(RefreshAccountService.class);
        // Completion is known only from the broadcast, which must carry success as true. Each test
        // refreshes once, so the first match is this refresh's broadcast.
        await(() -> refreshed() != null, 30_000);
        assertTrue(refreshed().getBooleanExtra("success", false));
    }

    private static Intent refreshed() {
        for (Intent i : shadowOf(app()).getBroadcastIntents()) if ("net.zalmevex.android.ACCOUNT_REFRESHED".equals(i.getAction())) return i;
        return null;
    }

    private JSONArray serverZones() throws Exception {
        // The circle's zones as the server lists them, under models.
        return httpsAs(c[3], "GET", "api/v3/zone/?circles=" + c[0], null).getJSONArray("models");
    }

    /**
     * Creates a zone on the server, outside the app, at the default fix with the given radius, and
     * returns its id. Tests call it before refresh so the app picks the zone up.
     */
    private String otherMakesZone(String title, int radius) throws Exception {
        return httpsAs(c[3], "POST", "api/v3/zone/", new JSONObject().put("title", title).put("lat", 52.52).put("long", 13.40)
                .put("radius", radius).put("circles", new JSONArray().put(c[0]))).getJSONObject("model").getString("_id");
    }

    private static FenceEditFragment editor(Activity a) {
        // The editor fragment is looked up by its tag; under a different tag this returns null and
        // the callers fail on it.
        return (FenceEditFragment) ((FencesEditActivity) a).getSupportFragmentManager().findFragmentByTag("FencesEditFragment");
    }

    @Test
    public void userCreatesAPlaceWithTheDefaultRadiusAndItsSettingsOpen() throws Exception {
        refresh();
        FencesEditActivity a = Robolectric.buildActivity(FencesEditActivity.class,
                new Intent(app(), FencesEditActivity.class).putExtra("MODE", "NEW")).setup().get();
        editor(a).nameField.setText("Park");
        // The save control sits in the action bar's custom view, not in a menu.
        a.getSupportActionBar().getCustomView().findViewById(R.id.save_container).performClick();
        await(() -> a.isFinishing(), 20_000);
        JSONObject zone = serverZones().getJSONObject(0);
        assertEquals("Park", zone.getString("title"));
        // No radius was set in the editor, so 250 is what the app sends by default.
        assertEquals(250, zone.getInt("radius"));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FencesSettingsActivity.class.getName(), next.getComponent().getClassName());
        // After a new place is saved, its settings screen opens, with the server's id under the ID
        // extra.
        assertEquals(zone.getString("_id"), next.getStringExtra("ID"));
        assertEquals("Park", DataStore.from(app()).getModel(zone.getString("_id"), ZoneModel.class).getTitle());
    }

    @Test
    public void aPlaceWithoutANameOrWithAnOverlongNameIsRefused() throws Exception {
        refresh();
        FencesEditActivity a = Robolectric.buildActivity(FencesEditActivity.class,
                new Intent(app(), FencesEditActivity.class).putExtra("MODE", "NEW")).setup().get();
        for (String name : new String[]{"", "A place name of more than thirty"}) {
            editor(a).nameField.setText(name);
            a.getSupportActionBar().getCustomView().findViewById(R.id.save_container).performClick();
            // The expected message depends on the case: the empty name gets the enter-name error,
            // and the 32-character name gets the too-long error.
            assertEquals(app().getString(name.isEmpty() ? R.string.error_msg_enter_name : R.string.error_msg_zone_title_too_long),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        // Neither refused attempt may reach the server.
        assertEquals(0, serverZones().length());
    }

    @Test
    public void editingAPlaceBelowTheMinimumRadiusWarnsAndDeletingAnotherRemovesIt() throws Exception {
        // Kiosk is created at radius 100 for the below-minimum warning; Gym, at 300, is the one
        // later deleted.
        String small = otherMakesZone("Kiosk", 100), gym = otherMakesZone("Gym", 300);
        refresh();
        FencesEditActivity a = Robolectric.buildActivity(FencesEditActivity.class, new Intent(app(), FencesEditActivity.class)
                .putExtra("MODE", "EDIT").putExtra("ID", small)).setup().get();
        editor(a).nameField.setText("Corner");
        a.getSupportActionBar().getCustomView().findViewById(R.id.save_container).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20_000);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.fences_critical_radius_msg), shadowOf(warning).getMessage().toString());
        // The edit is already saved while the warning shows: the server holds the new title before
        // the dialog is dismissed.
        assertTrue(serverZones().toString().contains("\"Corner\""));
        warning.dismiss();
        // Idling after the dismiss lets the activity set its result; the code is compared as a
        // plain 3 here and as 2 after the delete below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, shadowOf(a).getResultCode());

        FencesEditActivity d = Robolectric.buildActivity(FencesEditActivity.class, new Intent(app(), FencesEditActivity.class)
                .putExtra("MODE", "EDIT").putExtra("ID", gym)).setup().get();
        d.getSupportActionBar().getCustomView().findViewById(R.id.action_delete).performClick();
        // Deleting asks for confirmation, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> d.isFinishing(), 20_000);
        assertEquals(2, shadowOf(d).getResultCode());
        assertNull(DataStore.from(app()).getModel(gym, ZoneModel.class));
        // The gym is gone from DataStore, and only the edited Kiosk is left on the server.
        assertEquals(1, serverZones().length());
    }

    @Test
    public void placesTabListsThePlacesAndOpensOneOnClick() throws Exception {
        String park = otherMakesZone("Park", 300);
        refresh();
        // The web socket is bound before GroupActivity is built.
        TestSupport.bindWebSocket();
        GroupActivity g = Robolectric.buildActivity(GroupActivity.class).setup().get();
        ((ViewPager) g.findViewById(R.id.main_viewpager)).setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = (ListView) g.findViewById(R.id.listview);
        assertTrue(TestSupport.shown(list).contains("Park|"));
        // Clicks the location part of the first row, which is expected to open that place's
        // settings.
        list.getChildAt(0).findViewById(R.id.fences_location_container).performClick();
        Intent next;
        // Skips the other activities the group screen started, up to the settings one. If none is
        // found, next ends as null and the extra lookup throws.
        while ((next = shadowOf(g).getNextStartedActivity()) != null && !FencesSettingsActivity.class.getName().equals(next.getComponent().getClassName())) { }
        assertEquals(park, next.getStringExtra("ID"));
    }

    @Test
    public void userTurnsOffBeingToldWhenTheOtherMemberEntersAPlace() throws Exception {
        String park = otherMakesZone("Park", 300);
        refresh();
        FencesSettingsActivity a = Robolectric.buildActivity(FencesSettingsActivity.class,
                new Intent(app(), FencesSettingsActivity.class).putExtra("ID", park)).setup().get();
        RecyclerView rows = (RecyclerView) a.findViewById(R.id.listview);
        CompoundButton in = null;
        // Only rows currently attached to the RecyclerView are searched, so Otto's row must be on
        // screen; if it is not, in stays null and the check below throws.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (TestSupport.shown(row).contains("Otto|")) in = (CompoundButton) row.findViewById(R.id.fences_settings_element_switch);
        }
        assertTrue("told by default", in.isChecked());
        in.performClick();
        // The server lists under "in" the others whose entering the user is NOT told of.
        await(() -> {
            // Any exception from the request counts as not yet, so the wait keeps polling until
            // the server's in list for the park contains the expected entry.
            try {
                return TestSupport.https("GET", "api/v3/user/" + c[1] + "/settings/", null).getJSONObject("model")
                        .getJSONObject("in").getJSONArray(park).toString().contains(c[2]);
            } catch (Exception e) {
                return false;
            }
        }, 20_000);
        // The local settings model must reflect the same choice once the server does.
        await(() -> java.util.Arrays.toString(DataStore.from(app()).getSettingsModel().getZoneSubscriptionsIn().get(park)).contains(c[2]), 20_000);
    }

    /** The Intent of the app's pending alarm for the service type, or null. */
    private static Intent alarmOf(Class<? extends Service> type) {
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Alarms without a PendingIntent, and saved intents without a component, are skipped.
            Intent i = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }

    @Test
    public void memberMovingIntoAPlaceUploadsTheZoneActionAndTheOthersSeeTheEntry() throws Exception {
        // Starts at a fix roughly 16 km from the zone (0.08 degrees of latitude and 0.20 of
        // longitude away), far outside its 300 m radius, so reaching the park is a change.
        at(52.60, 13.60);
        String park = otherMakesZone("Park", 300);
        refresh();
        app().startService(new Intent(app(), ZoneProcessorService.class));
        runStarted(ZoneProcessorService.class);
        await(() -> {
            // The fix inside the park is sent again on every poll, so processing receives it
            // whenever it starts listening.
            at(52.52, 13.40);
            return alarmOf(UploadTrackingsService.class) != null && !DataStore.from(app()).getZoneactionQueue().isEmpty();
        }, 60_000);
        // Runs the upload service with the exact intent its alarm holds.
        Robolectric.buildService(UploadTrackingsService.class, alarmOf(UploadTrackingsService.class)).create().startCommand(0, 1);
        // Both queues empty means the zone action and the trackings have been sent.
        await(() -> DataStore.from(app()).getZoneactionQueue().isEmpty() && DataStore.from(app()).getTrackingQueue().isEmpty(), 20_000);
        JSONArray events = httpsAs(c[3], "GET", "api/v3/event/?circle=" + c[0], null).getJSONArray("models");
        String entered = null;
        // Keeps the last event whose JSON contains zoneaction.
        for (int i = 0; i < events.length(); i++) if (events.getJSONObject(i).toString().contains("\"zoneaction\"")) entered = events.getJSONObject(i).toString();
        assertTrue(entered, entered.contains(park) && entered.contains("\"in\"") && entered.contains(c[1]));
        // The server's status must also hold at least one tracking for the circle.
        assertTrue(httpsAs(c[3], "GET", "api/v3/status/?circle=" + c[0], null).getJSONObject("trackings").getJSONObject(c[0]).length() > 0);
    }

    @Test
    public void geofencesOfThePlacesReportTheEntryToZoneProcessing() throws Exception {
        String park = otherMakesZone("Park", 300);
        refresh();
        app().startService(new Intent(app(), GeoFenceUpdateService.class));
        runStarted(GeoFenceUpdateService.class);
        await(() -> {
            // getAllStartedServices reads every start without consuming it, so this wait leaves
            // the intent in place for runStarted to take.
            for (Intent i : shadowOf(app()).getAllStartedServices()) {
                if (i.getComponent().getClassName().equals(ReceiveTransitionsIntentService.class.getName())) return true;
            }
            return false;
        }, 20_000);
        runStarted(ReceiveTransitionsIntentService.class);
        // The zone-state setting stored for the park turns true once the entry has been handled.
        await(() -> "true".equals(DataStore.from(app()).loadSetting("api_zone_states:" + park)), 20_000);
        // Zone processing is left running here; stopZoneProcessing ends it after the test.
        assertTrue(ZoneProcessor.isRunning());
    }
}
