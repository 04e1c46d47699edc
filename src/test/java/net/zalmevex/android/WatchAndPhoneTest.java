package net.zalmevex.android;

import static net.zalmevex.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.GridViewPager;
import android.view.ViewGroup;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.network.ConnectionListenerService;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.service.CheckinService;
import net.zalmevex.android.service.FamilonetWearableListenerService;
import net.zalmevex.android.service.RefreshAccountService;
import net.zalmevex.android.service.UploadEventsService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * End to end: the watch program's screens (process ":watch") ask the phone program's
 * wearable listener (FamilonetApplication's process) through the wearable stand-in, in one process.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchAndPhoneTest {

    @Rule
    public final FreshProgram program = new FreshProgram();

    /**
     * Filled by watchOnPage from circleOfTwo: [0] circle id, [1] the app's user, [2] Otto's id,
     * [3] Otto's session token. feed reads it, so feed only works after watchOnPage.
     */
    private String[] home;

    /**
     * The phone logged in with its circle loaded (Otto checked in at 52.5,13.4); the watch's launcher
     * started, answered by the phone, on the page of row. The phone's replies reach the watch's
     * screen and its listener service, which Android starts for them.
     */
    private MainActivity watchOnPage(int row) throws Exception {
        home = circleOfTwo();
        // Otto checks in with his own token. These coordinates are the ones the family test later
        // expects in the navigation URI, 52.5,13.4.
        httpsAs(home[3], "POST", "api/v3/checkin/", LocationModel.createCheckInModel(home[2], "Otto", 13.4, 52.5, 0f, 0f, 10,
                "here", null, null, new String[]{home[0]}).encode());
        // runServices runs the refresh right away, so the circle and Otto's location are stored
        // before getModel reads them on the next line.
        RefreshAccountService.refreshAccount(app(), true);
        runServices();
        DataStore.from(app()).setActiveGroup(DataStore.from(app()).getModel(home[0], CircleModel.class));
        MainActivity watch = Robolectric.buildActivity(MainActivity.class).setup().get();
        // startedService waits for the app to start this service, drops any other starts, then
        // runs it. The watch only gets replies once both services are running.
        startedService(FamilonetWearableListenerService.class);
        startedService(ConnectionListenerService.class);
        // Each phone reply is logged once by each of the watch's two listeners. So 2 means the
        // login-state answer has arrived, and the pager must exist before setCurrentItem.
        await(() -> received("/login_state") == 2 && watch.findViewById(R.id.pager) != null, 10_000);
        ((GridViewPager) watch.findViewById(R.id.pager)).setCurrentItem(row, 0);
        return watch;
    }

    private static void tapPage(MainActivity watch) {
        ((ViewGroup) watch.findViewById(R.id.pager)).getChildAt(0).performClick();
    }

    /** How often the watch's screen has had a message of path, through either listener. */
    private static long received(String path) {
        // ShadowLog keeps its entries for the whole test, so this count is a running total, not a
        // count since the last call.
        return ShadowLog.getLogsForTag("MainActivity").stream().filter(l -> l.msg.equals("onMessageReceived() message " + path)).count();
    }

    /** The confirmations the watch shows once both its listeners have had the phone's replies to path. */
    private static List<String> confirmations(Activity watch, String path, int replies) {
        // Waits for the running total. For the second spoken message, replies is 2, so it waits
        // for 4 log lines.
        await(() -> received(path) == 2 * replies, 10_000);
        // Lets the main-looper posts from the reply run, so their ConfirmationActivity starts are
        // queued before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        for (Intent i; (i = shadowOf(watch).getNextStartedActivity()) != null; ) {
            // Started activities that are not confirmations would add null here.
            shown.add(i.getStringExtra(ConfirmationActivity.EXTRA_MESSAGE));
        }
        return shown;
    }

    private JSONArray feed() throws Exception {
        // Otto's view of the circle's events, so a match proves that data the app's user made
        // reached the other member.
        return httpsAs(home[3], "GET", "api/v3/event/?circle=" + home[0], null).getJSONArray("models");
    }

    @Test
    public void watchShowsItIsConnectedToTheLoggedInPhone() throws Exception {
        MainActivity watch = watchOnPage(0);
        System.out.println("The watch shows: " + shown(watch.findViewById(android.R.id.content)));
        assertEquals("Check in|", shown(watch.findViewById(android.R.id.content)));
    }

    @Test
    public void checkInFromTheWatchIsPostedByThePhoneAndConfirmed() throws Exception {
        MainActivity watch = watchOnPage(0);
        tapPage(watch);
        CheckinService checkin = startedService(CheckinService.class);
        shadowOf(Looper.getMainLooper()).idle(); // connected, asking for a fix
        locate();
        await(() -> shadowOf(checkin).isStoppedBySelf(), 15_000);
        assertEquals(List.of("Checked in"), confirmations(watch, "/checkin", 1));
        // 52.52 comes from locate(), not from Otto's 52.5, so this is the watch-triggered
        // check-in.
        assertTrue(feed().toString().contains("\"lat\":52.52"));
        // a check-in asked for by the watch shows nothing on the phone
        assertTrue(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        // the answer cancelled the check-in's timeout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // Twelve seconds is the watch's check-in timeout, measured exactly in WatchProgramTest.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void spokenMessagesFromTheWatchReachTheCirclesChat() throws Exception {
        MainActivity watch = watchOnPage(1);
        List<String> spoken = List.of("On my way", "Home at six");
        List<String> shown = new ArrayList<>();
        for (int n = 0; n < spoken.size(); n++) {
            tapPage(watch);
            // Tapping the message page starts speech recognition. The test then answers it as the
            // recognizer would, with one recognized phrase.
            Intent speech = shadowOf(watch).getNextStartedActivity();
            shadowOf(watch).receiveResult(speech, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(spoken.get(n)))));
            shown.addAll(confirmations(watch, "/message", n + 1));
        }
        assertEquals(List.of("Message sent", "Message sent"), shown);
        // The chat messages reach the server only through this upload service, which the phone
        // starts after the watch's messages.
        UploadEventsService upload = startedService(UploadEventsService.class);
        await(() -> {
            try {
                return feed().toString().contains("On my way") && feed().toString().contains("Home at six");
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so a failed HTTPS call becomes
                // a test failure here.
                throw new AssertionError(e);
            }
        }, 20_000);
        // the service's account refresh after the upload ends within the test, not in the next one
        await(() -> shadowOf(upload).isStoppedBySelf(), 20_000);
    }

    @Test
    public void familyListShowsTheOtherMemberAndTappingOneNavigatesOnThePhone() throws Exception {
        MainActivity watch = watchOnPage(2);
        tapPage(watch);
        Intent open = shadowOf(watch).getNextStartedActivity();
        FamilyActivity family = Robolectric.buildActivity(FamilyActivity.class, open).setup().get();
        // Otto is the only other member, so the list holds exactly one row.
        await(() -> shown(family.findViewById(R.id.wearable_list)).equals("Otto|"), 10_000);

        ((ViewGroup) family.findViewById(R.id.wearable_list)).getChildAt(0).performClick();
        await(() -> {
            // Drains the app's started activities on each poll until the navigation intent shows
            // up.
            Intent started = shadowOf(app()).getNextStartedActivity();
            return started != null && "google.navigation:q=52.5,13.4".equals(started.getDataString());
        }, 10_000);
        assertEquals(Activity.RESULT_OK, shadowOf(family).getResultCode());
        // Handing FamilyActivity's OK result back to the watch closes the launcher.
        shadowOf(watch).receiveResult(open, Activity.RESULT_OK, null);
        assertTrue(watch.isFinishing());
    }
}
