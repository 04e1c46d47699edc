/*
 * Tests the watch program alone, with the test acting as the phone: a MessageApi listener records
 * each message and answers only the paths that have an entry in answers. Time moves only through
 * idle() on the main looper. That lets each timeout be checked to the millisecond: 7 s for the
 * login state, 12 s for a check-in, 7 s for the family list. Leaving a path unanswered provokes
 * the timeout, and the screen, toast or started activity is checked on both sides of the limit.
 */
package net.zalmevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.GridViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.network.ConnectionListenerService;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The watch program, with the test playing the phone program through the wearable stand-in:
 * what the phone program cannot show (it always answers). WatchAndPhoneTest runs both programs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZalmevexContext.class)
public class WatchProgramTest {

    /**
     * What the watch shows, on screen or as a toast, when the phone stays silent.
     */
    private static final String TIMEOUT = "The phone does not answer.";

    /** The phone's answers by path; a path missing here gets none. */
    private final Map<String, String> answers = new HashMap<>();
    /** What reached the phone, as "path data". */
    private final List<String> received = new ArrayList<>();
    private GoogleApiClient phone;

    @Before
    public void playPhone() {
        phone = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();
        // Runs for each message the watch sends. Nothing is sent back for a path without an
        // answer, which is how the timeout tests leave the watch waiting.
        Wearable.MessageApi.addListener(phone, event -> {
            // Null data is recorded as an empty string, so a bare request reads as "/login_state "
            // with a trailing space.
            received.add(event.getPath() + " " + (event.getData() == null ? "" : new String(event.getData())));
            String answer = answers.get(event.getPath());
            if (answer != null) {
                // Replies to the sending node on the same path, as the phone program does.
                Wearable.MessageApi.sendMessage(phone, event.getSourceNodeId(), event.getPath(), answer.getBytes());
            }
        });
    }

    private static void idle(long millis) {
        // Moves the looper's clock forward by millis and runs every post that becomes due. idle(0)
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts the view shows, "|"-joined; a visible spinner shows as "busy". */
    private static String shown(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // A spinner has no text, so it is reported as "busy" to make the waiting state visible.
        if (view instanceof ProgressBar) {
            return "busy|";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder texts = new StringBuilder();
        // Leaves other than text views (an avatar ImageView, for example) add nothing. A row with
        // an avatar and the name Anna gives "Anna|".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private static String shown(Activity activity) {
        return shown(activity.findViewById(android.R.id.content));
    }

    /** The launcher started, logged in on the phone, on the page of the given row. */
    private MainActivity watchOnPage(int row) {
        // Set before launch, so the watch's first login-state request is answered.
        answers.put("/login_state", "logged_in");
        MainActivity watch = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Delivers that answer. Without it the pager would not be there for setCurrentItem.
        idle(0);
        ((GridViewPager) watch.findViewById(R.id.pager)).setCurrentItem(row, 0);
        return watch;
    }

    private static void tapPage(MainActivity watch) {
        ((ViewGroup) watch.findViewById(R.id.pager)).getChildAt(0).performClick();
        // Lets the click's message reach the listener, and any answer come back, before the test
        // looks.
        idle(0);
    }

    @Test
    public void watchShowsConnectingThenNotRespondingSevenSecondsAfterAnUnansweredLoginState() {
        MainActivity watch = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("busy|", shown(watch));
        idle(6999);
        // Exactly one request in 6999 ms: the watch does not retry by itself before the timeout.
        assertEquals(List.of("/login_state "), received);
        assertEquals("busy|", shown(watch));

        idle(1);
        // At 7000 ms the spinner is replaced by the timeout text and a Retry button.
        assertEquals(TIMEOUT + "|Retry|", shown(watch));

        watch.findViewById(R.id.retry_container).performClick();
        assertEquals("busy|", shown(watch));
        idle(0);
        // Retry sends a second request as soon as the looper runs.
        assertEquals(List.of("/login_state ", "/login_state "), received);
    }

    @Test
    public void unansweredCheckinTimesOutAfterTwelveSecondsWithoutConfirmation() {
        MainActivity watch = watchOnPage(0);
        tapPage(watch);
        idle(11999);
        assertNull(ShadowToast.getLatestToast());

        idle(1);
        // The check-in times out at 12000 ms with a toast, not with a confirmation screen.
        assertEquals(TIMEOUT, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(watch).getNextStartedActivity());
        assertEquals("Check in|", shown(watch));
    }

    @Test
    public void checkinTappedTwiceBeforeThePhoneAnswersIsConfirmedAndNeverTimesOut() {
        MainActivity watch = watchOnPage(0);
        // Added after watchOnPage, so only the check-in answer changes. The login state was
        // already answered.
        answers.put("/checkin", "true");
        View page = ((ViewGroup) watch.findViewById(R.id.pager)).getChildAt(0);
        page.performClick();
        // Two clicks with no idle in between, so both requests are out before any answer arrives.
        page.performClick();
        idle(0);
        assertEquals(2, received.stream().filter(m -> m.startsWith("/checkin")).count());
        assertEquals(ConfirmationActivity.class.getName(), shadowOf(watch).getNextStartedActivity().getComponent().getClassName());

        // 13000 ms is past the 12 s limit, so each request's timeout must have been cancelled by
        // its answer.
        idle(13000);
        assertNull(ShadowToast.getLatestToast());
        assertEquals("Check in|", shown(watch));
    }

    @Test
    public void cancelledRecognitionSendsNothingToThePhone() {
        MainActivity watch = watchOnPage(1);
        assertEquals("Send message|", shown(watch));
        tapPage(watch);
        Intent speech = shadowOf(watch).getNextStartedActivity();
        // A cancelled recognizer result must not turn into a message.
        shadowOf(watch).receiveResult(speech, Activity.RESULT_CANCELED, null);
        // Idles past the 7 s message wait, so a late send or timeout toast would have shown up.
        idle(8000);
        assertFalse(received.stream().anyMatch(m -> m.startsWith("/message")));
        assertNull(shadowOf(watch).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    private void putMember(String id, String name, double latitude, double longitude, Asset image) {
        // One data item per member at "/"+id. The watch's family list builds its rows from these
        // items.
        PutDataMapRequest item = PutDataMapRequest.create("/" + id);
        item.getDataMap().putString("title", name);
        item.getDataMap().putDouble("latitude", latitude);
        item.getDataMap().putDouble("longitude", longitude);
        // Ben is put without an avatar, so his row must render with no image.
        if (image != null) {
            item.getDataMap().putAsset("profile_image", image);
        }
        Wearable.DataApi.putDataItem(phone, item.asPutDataRequest());
    }

    @Test
    public void familyListShowsAvatarsAndATapOnAMemberAtACoordinateOfZeroSendsNothing() {
        MainActivity watch = watchOnPage(2);
        tapPage(watch);
        // The family list is started for a result, which the watch later receives through
        // receiveResult.
        Intent open = shadowOf(watch).getNextStartedActivityForResult().intent;
        FamilyActivity family = Robolectric.buildActivity(FamilyActivity.class, open).setup().get();
        idle(0);
        assertTrue(received.contains("/family "));
        assertEquals("busy|", shown(family));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        putMember("u1", "Anna", 52.5, 13.4, Asset.createFromBytes(png.toByteArray()));
        putMember("u2", "Ben", 0, 10.5, null);
        // 7000 ms is the family timeout, so the activity staying open shows that the data items
        // count as the phone's answer.
        idle(7000);
        assertFalse(family.isFinishing());
        // Anna's row was replaced once her avatar loaded.
        assertEquals("Anna|Ben|", shown(family));
        ViewGroup list = family.findViewById(R.id.wearable_list);
        ImageView avatar = list.getChildAt(0).findViewById(R.id.family_item_image);
        // Width 3 is the width of the 3 by 5 PNG, proving the asset was decoded into the row's
        // image.
        assertEquals(3, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());

        // A member at a 0 coordinate is not navigated to.
        list.getChildAt(1).performClick();
        idle(0);
        assertFalse(received.stream().anyMatch(m -> m.startsWith("/navigate")));
        assertFalse(family.isFinishing());
    }

    @Test
    public void unansweredFamilyListClosesAfterSevenSecondsAndTheWatchShowsWhy() {
        MainActivity watch = watchOnPage(2);
        tapPage(watch);
        Intent open = shadowOf(watch).getNextStartedActivityForResult().intent;
        FamilyActivity family = Robolectric.buildActivity(FamilyActivity.class, open).setup().get();
        idle(6999);
        assertFalse(family.isFinishing());

        idle(1);
        assertTrue(family.isFinishing());
        // With no member data, the list finishes at 7000 ms with result 101, and the watch turns
        // 101 into the timeout toast.
        assertEquals(101, shadowOf(family).getResultCode());
        shadowOf(watch).receiveResult(open, 101, null);
        assertEquals(TIMEOUT, ShadowToast.getTextOfLatestToast());

        // Result 102 instead switches the launcher to its not-connected screen with Retry.
        shadowOf(watch).receiveResult(open, 102, null);
        assertEquals("Not connected to the phone.|Retry|", shown(watch));
    }

    @Test
    public void listenerServiceStartsAQueuedIntentOnceThePhoneAdvertisesItsCapability() {
        Intent queued = new Intent().setClassName("net.zalmevex.android.beta", "Queued");
        // intentQueue is static and outlives a test, so it is emptied before this test's intent is
        // added.
        ZalmevexContext.intentQueue.clear();
        ZalmevexContext.intentQueue.add(queued);
        ServiceController<ConnectionListenerService> service =
                Robolectric.buildService(ConnectionListenerService.class).create();
        idle(0);
        // Creating the listener service and running the looper starts the queued intent and
        // empties the queue.
        assertEquals(queued, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(ZalmevexContext.intentQueue.isEmpty());
        // Destroys the service so it does not outlive the test.
        service.destroy();
    }
}
