/*
 * Exercises the circle screen, a member's profile and the notification center against the test
 * server, checking both what the screens show and what reached the server. circle() prepares a
 * two-member circle in which the other member shares location only at places, makes it the active
 * circle and loads it. open binds the web socket before building GroupActivity. shownBy lets the
 * main looper run 50 ms, then returns the visible text with entries separated by "|". circle and
 * open are reused by other test classes.
 */
package net.zalmevex.android.activities;

import static net.zalmevex.android.TestSupport.app;
import static net.zalmevex.android.TestSupport.await;
import static net.zalmevex.android.TestSupport.https;
import static net.zalmevex.android.TestSupport.httpsAs;
import static net.zalmevex.android.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.zalmevex.android.TestSupport;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.notificationcenter.NotificationcenterActivity;
import net.zalmevex.android.persistance.ChatHelper;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.service.RefreshAccountService;
import net.zalmevex.android.ui.event.EventItemView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Inside a circle. */
@RunWith(RobolectricTestRunner.class)
public class InsideCircleTest {

    @Rule
    public final TestSupport.FreshProgram program = new TestSupport.FreshProgram();

    /** circleOfTwo where Otto shares his location only at places; loaded as the app's refresh does. */
    static String[] circle() throws Exception {
        String[] c = TestSupport.circleOfTwo();
        // The other member (credential c[3], id c[2]) sets their own mode for circle c[0] before
        // the app loads it, so every screen sees "places".
        httpsAs(c[3], "PUT", "api/v3/user/" + c[2] + "/", new JSONObject().put("tracking", new JSONObject().put(c[0], "places")));
        // The active id is set before the refresh so the refresh loads this circle as the current
        // one.
        DataStore.from(app()).setActiveGroupId(c[0]);
        RefreshAccountService.refreshAccount(app(), true);
        return c;
    }

    static GroupActivity open(Intent intent) {
        TestSupport.bindWebSocket();
        return Robolectric.buildActivity(GroupActivity.class, intent).setup().get();
    }

    static String shownBy(Activity activity) {
        // lets the choreographer lay out lists whose adapters changed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return shown(activity.getWindow().getDecorView());
    }

    /** The circle's events as Otto's phone gets them. */
    static JSONArray events(String[] c) throws Exception {
        // Reads with the other member's credential, so it shows what that member's phone receives.
        return httpsAs(c[3], "GET", "api/v3/event/?circle=" + c[0], null).getJSONArray("models");
    }

    @Test
    public void circleOpensOnTheChatPageOfFourTabs() throws Exception {
        circle();
        GroupActivity activity = open(new Intent(app(), GroupActivity.class).putExtra("active_page", 1));
        // The four pages, the requested page 1 and the circle name "Home" first in the visible
        // text.
        assertEquals(4, activity.pagerAdapter.getCount());
        assertEquals(1, activity.getActivePageIndex());
        assertTrue(shownBy(activity).startsWith("Home|"));
    }

    @Test
    public void membersTabShowsTheOtherMemberAtTheirLastPlace() throws Exception {
        String[] c = circle();
        // The other member checks in before the app refreshes, so this becomes their last place.
        httpsAs(c[3], "POST", "api/v3/checkin/", new JSONObject().put("type", "checkin").put("lat", 52.52).put("long", 13.40)
                .put("title", "Bakery").put("address", "Main Street 1").put("circles", new JSONArray().put(c[0])));
        RefreshAccountService.refreshAccount(app(), true);
        // the members show on first open, with no account-refresh broadcast
        GroupActivity activity = open(new Intent(app(), GroupActivity.class));
        await(() -> shownBy(activity).contains("Otto"), 20_000);
        // The regex needs the member's name, then the next "|"-separated entry containing either
        // the place title or its address.
        assertTrue(shownBy(activity), shownBy(activity).matches(".*Otto\\|[^|]*(Bakery|Main Street 1).*"));
        // Otto adds a place while the circle is open: the refresh brings its event in, unread, above the members
        httpsAs(c[3], "POST", "api/v3/zone/", new JSONObject("{\"title\":\"School\",\"lat\":52.5,\"long\":13.4,\"radius\":150,\"circles\":[\"" + c[0] + "\"]}"));
        RefreshAccountService.refreshAccount(app(), false);
        // The unread count entry must sit directly before the member's row.
        await(() -> shownBy(activity).contains("|1 new notification|Otto|"), 20_000);
    }

    @Test
    public void membersReloadWithoutAnActiveCircleKeepsTheList() throws Exception {
        circle();
        GroupActivity activity = open(new Intent(app(), GroupActivity.class));
        await(() -> shownBy(activity).contains("Otto"), 20_000);
        // With no active circle, refreshMembers must leave the shown list as it is rather than
        // empty it.
        DataStore.from(app()).setActiveGroupId(null);
        activity.pagerAdapter.refreshMembers();
        assertTrue(shownBy(activity).contains("Otto"));
    }

    @Test
    public void trackingModeSwitchSendsTheModeToTheServer() throws Exception {
        String[] c = circle();
        GroupActivity activity = open(new Intent(app(), GroupActivity.class));
        activity.findViewById(R.id.location_mode_btn_never).performClick();
        // Both the server's record and the locally stored user must reach "never".
        await(() -> {
            try {
                return "never".equals(https("GET", "api/v3/user/" + c[1] + "/", null).getJSONObject("model").getJSONObject("tracking").optString(c[0]));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 20_000);
        await(() -> "never".equals(DataStore.from(app()).getCurrentUser().getTracking().get(c[0])), 20_000);
    }

    @Test
    public void memberProfileRequestsTheLocationOfAMemberSharingAtPlaces() throws Exception {
        String[] c = circle();
        Intent intent = new Intent(app(), ProfileActivity.class).putExtra("USER_ID", c[2]).putExtra("PROFILE_TYPE", "UserModel");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        assertTrue(shownBy(profile), shownBy(profile).contains("Otto"));
        // Tapping the profile's sticky header sends a location request, confirmed by the toast.
        profile.findViewById(R.id.list_sticky_header).performClick();
        await(() -> app().getString(R.string.profile_request_sent).equals(ShadowToast.getTextOfLatestToast()), 20_000);
        JSONArray events = events(c);
        // The newest event of the circle must have type t of 11.
        assertEquals(11, events.getJSONObject(events.length() - 1).getInt("t"));
    }

    /** The clock beside the time of the shown chat message with text, which marks it as uploading; or null. */
    private static Drawable clockOf(Activity activity, String text) {
        // Runs shownBy first so the rows are laid out before they are searched.
        shownBy(activity);
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the last match, which is the newest row showing the text, then walks up to its
        // EventItemView.
        View row = found.get(found.size() - 1);
        while (!(row instanceof EventItemView)) row = (View) row.getParent();
        // Index 2 of getCompoundDrawables is the right-hand drawable; null means no clock is
        // shown.
        return ((TextView) row.findViewById(R.id.event_message_time)).getCompoundDrawables()[2];
    }

    @Test
    public void chatSendsATextAndAPictureThatTheOtherMemberReceives() throws Exception {
        String[] c = circle();
        GroupActivity activity = open(new Intent(app(), GroupActivity.class).putExtra("active_page", 1));
        // a blank text checks in instead: nothing is queued
        ((EditText) activity.findViewById(R.id.chat_bottom_message_edittext)).setText("  ");
        activity.findViewById(R.id.chat_bottom_message_bar_action).performClick();
        assertTrue(ChatHelper.getQueuedEventModels(app()).isEmpty());
        ((EditText) activity.findViewById(R.id.chat_bottom_message_edittext)).setText("Dinner at 7");
        activity.findViewById(R.id.chat_bottom_message_bar_action).performClick();
        await(() -> shownBy(activity).contains("Dinner at 7"), 5_000);
        // A clock on the row means the message is still queued for upload.
        assertNotNull(clockOf(activity, "Dinner at 7"));

        File picture = new File(app().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the picture straight to the pick fragment, skipping the picker screens.
        activity.pickPictureFragment.onImageSelected(Uri.fromFile(picture));
        await(() -> true, 0);
        // Runs the started services that upload the queued text and picture.
        TestSupport.runServices();
        // once sent, the row of the same message loses its clock
        await(() -> clockOf(activity, "Dinner at 7") == null, 10_000);

        JSONArray events = events(c);
        // The text and the picture are the last two events, in that order.
        JSONObject text = events.getJSONObject(events.length() - 2).getJSONObject("m");
        JSONObject image = events.getJSONObject(events.length() - 1).getJSONObject("m");
        assertEquals("Dinner at 7", text.getString("message"));
        String imageId = image.getJSONObject("image").getString("_id");
        // The image must be listed for the other member too.
        assertTrue(httpsAs(c[3], "GET", "api/v3/image/?circle=" + c[0], null).toString().contains(imageId));
    }

    @Test
    public void notificationCenterShowsAMembersModeChange() throws Exception {
        circle();
        GroupActivity activity = open(new Intent(app(), GroupActivity.class));
        activity.openNotificationCenter();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationcenterActivity.class.getName(), next.getComponent().getClassName());
        Activity center = Robolectric.buildActivity(NotificationcenterActivity.class, next).setup().get();
        // The expected line is built from the app's own resources, so the test holds in any
        // language.
        String mode = app().getString(R.string.message_event_type_user_updated_location_mode, app().getString(R.string.tracking_mode_places_title));
        await(() -> shownBy(center).contains(mode), 10_000);
    }
}
