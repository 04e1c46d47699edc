/*
 * Exercises background work under Robolectric against the server reached through TestSupport's
 * https and httpsAs helpers. Each test prepares state on the server or in the store, then triggers
 * work the way the system would: it starts a service, sends a broadcast, delivers a push, or fires
 * a notification intent. It then waits with await until a broadcast, a store value or a server
 * response shows the result. The refresh and broadcast helpers are shared by most tests. After
 * each broadcast the main looper is idled, so receivers registered for it run before the
 * assertions.
 */
package net.zalmevex.android;

import static net.zalmevex.android.TestSupport.app;
import static net.zalmevex.android.TestSupport.await;
import static net.zalmevex.android.TestSupport.circleOfTwo;
import static net.zalmevex.android.TestSupport.https;
import static net.zalmevex.android.TestSupport.httpsAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.RemoteInput;


import net.zalmevex.android.activities.GroupPickerActivity;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.gcm.GcmRegistrationIntentService;
import net.zalmevex.android.intro.IntroductionActivity;
import net.zalmevex.android.model.AuthenticationModel;
import net.zalmevex.android.model.ZoneModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.FamilonetPreferences;
import net.zalmevex.android.persistance.NotificationDataHelper;
import net.zalmevex.android.persistance.consistency.ConsistencyHelper;
import net.zalmevex.android.service.AccountModelElementsChangedService;
import net.zalmevex.android.service.RefreshAccountService;
import net.zalmevex.android.service.SetEventsReadService;
import net.zalmevex.android.service.UploadEventsService;
import net.zalmevex.android.receiver.StartZoneProcessorReceiver;
import net.zalmevex.android.gcm.ZalmevexGcmListenerService;
import net.zalmevex.android.service.websocket.WebSocketService;
import net.zalmevex.android.util.common.AccountUtils;

import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Account sync, session upkeep, GCM, push, health report, notification actions, receivers, analytics. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * Applied around every test as a JUnit rule from TestSupport.
     */
    @Rule
    public final TestSupport.FreshProgram program = new TestSupport.FreshProgram();

    /**
     * Scans the recorded broadcasts newest first and returns the latest intent with the action, or
     * null if none was sent.
     */
    private static Intent broadcast(String action) {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) if (action.equals(sent.get(i).getAction())) return sent.get(i);
        return null;
    }

    /** Runs a refresh of circle as GroupPickerActivity starts it, until it broadcasts its end. */
    private static void refresh(String circle) {
        // The latest ACCOUNT_REFRESHED intent is captured before the service starts. The wait then
        // compares by identity, so a second refresh in the same test does not finish early on the
        // first refresh's broadcast.
        Intent last = broadcast("net.zalmevex.android.ACCOUNT_REFRESHED");
        app().startService(new Intent(app(), RefreshAccountService.class).putExtra("extra_update_circle", new String[]{circle})
                .putExtra("extra_update_behaviour", "WITH_INVITATIONS_AND_STATUS"));
        TestSupport.startedService(RefreshAccountService.class);
        await(() -> broadcast("net.zalmevex.android.ACCOUNT_REFRESHED") != last, 30_000);
    }

    @Test
    public void refreshBringsAPlaceAnotherMemberMadeIntoTheStore() throws Exception {
        String[] c = circleOfTwo();
        // c[0] is used as the circle id. The zone is created through httpsAs with c[3], so it does
        // not come from the app's own requests.
        httpsAs(c[3], "POST", "api/v3/zone/", new JSONObject("{\"title\":\"School\",\"lat\":52.5,\"long\":13.4,\"radius\":150,\"circles\":[\"" + c[0] + "\"]}"));
        refresh(c[0]);
        assertTrue(broadcast("net.zalmevex.android.ACCOUNT_REFRESHED").getBooleanExtra("success", false));
        List<ZoneModel> zones = DataStore.from(app()).getAllZones();
        assertEquals(1, zones.size());
        assertEquals("School", zones.get(0).getTitle());
        // After the refresh, the store must hold exactly the one new zone and both members of the
        // circle.
        assertEquals(2, DataStore.from(app()).getUsers(c[0]).size());
    }

    @Test
    public void aSessionTheServerEndedIsRenewedAndInvalidCredentialsEndAtTheIntro() throws Exception {
        String[] c = circleOfTwo();
        refresh(c[0]);
        String old = FamilonetPreferences.getAuthToken(app());
        // Ends the current session on the server. The next refresh must still succeed, and it must
        // hold a different auth token than before.
        https("DELETE", "api/v3/session/?dev=none", null);
        refresh(c[0]);
        assertTrue(broadcast("net.zalmevex.android.ACCOUNT_REFRESHED").getBooleanExtra("success", false));
        String renewed = FamilonetPreferences.getAuthToken(app());
        assertNotEquals(old, renewed);
        // Checks that the renewed session is accepted by the server for c[1].
        assertEquals(c[1], https("GET", "api/v3/user/" + c[1] + "/", null).getJSONObject("model").getString("_id"));

        // The picker is built before the user is deleted, and its started activities are then
        // searched for the intro.
        GroupPickerActivity picker = Robolectric.buildActivity(GroupPickerActivity.class).setup().get();
        https("DELETE", "api/v3/user/" + c[1] + "/", null);
        refresh(c[0]);
        await(() -> broadcast("net.zalmevex.android.CREDENTIALS_INVALID") != null, 30_000);
        // Idling the main looper lets the CREDENTIALS_INVALID handling run before the account is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(AccountUtils.hasAccount(app()));
        Intent next = shadowOf(picker).getNextStartedActivity();
        // Skips other started activities until the intro is found, or until the queue runs out and
        // next is null.
        while (next != null && !next.getComponent().getClassName().equals(IntroductionActivity.class.getName())) {
            next = shadowOf(picker).getNextStartedActivity();
        }
        assertTrue("the intro opens", next != null);
    }

    @Test
    public void gcmTokenIsRegisteredInTheUsersSettings() throws Exception {
        AuthenticationModel me = TestSupport.signUp("Gina");
        GcmRegistrationIntentService.startRegistration(app(), false);
        TestSupport.runServices();
        // The token the app last sent is kept under last-gcm-token in the default preferences; the
        // server's settings must hold the same value.
        String sent = android.preference.PreferenceManager.getDefaultSharedPreferences(app()).getString("last-gcm-token", null);
        assertTrue(sent != null && !sent.isEmpty());
        assertEquals(sent, https("GET", "api/v3/user/" + me.getUser() + "/settings/", null).getJSONObject("model").getString("gcm"));
    }

    /**
     * Delivers a fake GCM message through the c2dm receive broadcast, then runs the listener
     * service it starts.
     */
    private static void push(Bundle data) {
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(data));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TestSupport.startedService(ZalmevexGcmListenerService.class);
    }

    @Test
    public void pushesAskForLocationsZonesAndRefreshAndAForeignLogoutSignsOut() throws Exception {
        String[] c = circleOfTwo();
        Bundle asks = new Bundle();
        // A single push asks for a location, zone processing and, through type 77 with the circle
        // list, a refresh of that circle.
        asks.putString("location_request", "1");
        asks.putInt("process_zones", 1);
        asks.putString("type", "77");
        asks.putString("circles", "[\"" + c[0] + "\"]");
        push(asks);
        Intent refresh = null;
        long end = System.currentTimeMillis() + 10_000;
        boolean socket = false;
        // Polls started services for up to ten seconds. It notes whether WebSocketService was
        // started with GATHER_LOCATIONS and stops at the first RefreshAccountService intent.
        while (refresh == null && System.currentTimeMillis() < end) {
            Intent i = shadowOf(app()).getNextStartedService();
            if (i == null) {
                Thread.sleep(20);
                continue;
            }
            String name = i.getComponent().getClassName();
            socket |= name.equals(WebSocketService.class.getName()) && i.getBooleanExtra("GATHER_LOCATIONS", false);
            if (name.equals(RefreshAccountService.class.getName())) refresh = i;
        }
        assertTrue(socket);
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(b -> b.getComponent() != null
                && b.getComponent().getClassName().equals(StartZoneProcessorReceiver.class.getName()) && b.hasExtra("trigger_type")));
        // The push-started refresh must use the same behaviour and circle as the refresh helper.
        assertEquals("WITH_INVITATIONS_AND_STATUS", refresh.getStringExtra("extra_update_behaviour"));
        assertEquals(c[0], refresh.getStringArrayExtra("extra_update_circle")[0]);
        assertTrue(AccountUtils.hasAccount(app()));

        Bundle logout = new Bundle();
        // Type 19 with another device id in the model means a logout elsewhere. The app must sign
        // out, remove the account and clear the session token in both the API client and the
        // preferences.
        logout.putString("type", "19");
        logout.putString("model", "{\"dev\":\"another-phone\"}");
        push(logout);
        await(() -> broadcast("net.zalmevex.android.GCM_RECEIVED") != null, 10_000);
        assertTrue(broadcast("net.zalmevex.android.GCM_RECEIVED").getBooleanExtra("auto_logout", false));
        assertFalse(AccountUtils.hasAccount(app()));
        // the API client no longer signs in as, nor sends the session of, the logged-out user
        assertThrows(FamilonetException.NotSet.class, () -> app().familonet.getUserId());
        assertNull(app().familonet.optAuthToken());
        assertNull(FamilonetPreferences.getAuthToken(app()));
    }

    @Test
    public void healthReportReachesTheServersStatusOfTheCircle() throws Exception {
        String[] c = circleOfTwo();
        // A sticky battery broadcast is put in place before the consistency report is built and
        // sent.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        ConsistencyHelper.updateAndSendConsistencyModel(app());
        // The last-sent time appears in the store once the report has gone out.
        await(() -> DataStore.from(app()).loadSetting(ConsistencyHelper.CONSISTENCY_LAST_SENT_TIME) != null, 20_000);
        JSONObject mine = httpsAs(c[3], "GET", "api/v3/status/?circle=" + c[0], null).getJSONObject("consistencies").getJSONObject(c[0]);
        // The other member must see exactly one consistency entry for the circle, created by c[1].
        assertEquals(1, mine.length());
        assertEquals(c[1], mine.getJSONObject(mine.keys().next()).getString("creator"));
    }

    @Test
    public void chatReplyFromANotificationIsPostedToTheActiveCircle() throws Exception {
        String[] c = circleOfTwo();
        DataStore.from(app()).setActiveGroupId(c[0]);
        Intent reply = new Intent(app(), net.zalmevex.android.receiver.WearableActionReceiver.class).putExtra("extra_type", "chat");
        Bundle text = new Bundle();
        text.putCharSequence("extra_voice_input", "On my way");
        // The reply text is attached as RemoteInput results under extra_voice_input, as a
        // notification's reply action would deliver it.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("extra_voice_input").build()}, reply, text);
        app().sendBroadcast(reply);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TestSupport.startedService(UploadEventsService.class);
        await(() -> {
            try {
                // Checked exceptions from httpsAs are rethrown as AssertionError, which ends the
                // test with the cause.
                return httpsAs(c[3], "GET", "api/v3/event/?circle=" + c[0], null).toString().contains("On my way");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 20_000);
    }

    @Test
    public void swipingAChatNotificationAwayMarksTheChatRead() throws Exception {
        String[] c = circleOfTwo();
        refresh(c[0]);
        httpsAs(c[3], "POST", "api/v3/message/", new JSONObject("{\"text\":\"Hi\",\"circles\":[\"" + c[0] + "\"]}"));
        refresh(c[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // After the second refresh, the other member's message counts as one new event, and
        // exactly one notification is shown for it.
        assertEquals(1, NotificationDataHelper.getNewEventCount(c[1], c[0], app()));
        List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        // Sending the delete intent stands for swiping the notification away; SetEventsReadService
        // must bring the count back to zero.
        shown.get(0).deleteIntent.send();
        TestSupport.startedService(SetEventsReadService.class);
        await(() -> NotificationDataHelper.getNewEventCount(c[1], c[0], app()) == 0, 10_000);
    }

    @Test
    public void aTimezoneChangeReachesTheUsersSettings() throws Exception {
        String[] c = circleOfTwo();
        refresh(c[0]);
        // The default time zone is changed before the broadcast, so the service reads Asia/Tokyo.
        // It is then checked first in the local settings model and then on the server.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            app().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            TestSupport.startedService(AccountModelElementsChangedService.class);
            await(() -> "Asia/Tokyo".equals(DataStore.from(app()).getSettingsModel().getTz()), 20_000);
            assertEquals("Asia/Tokyo", https("GET", "api/v3/user/" + c[1] + "/settings/", null).getJSONObject("model").getString("tz"));
        } finally {
            // Passing null restores the JVM's original default time zone, so later tests do not
            // run in Tokyo time.
            TimeZone.setDefault(null);
        }
    }

    @Test
    public void installReferrerReachesTheAttributionBackends() {
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Counts log lines whose message is exactly the referrer text. Two matching lines are
        // required.
        int reached = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.equals("install referrer utm_source=friend")) reached++;
        }
        assertEquals(2, reached);
    }
}
