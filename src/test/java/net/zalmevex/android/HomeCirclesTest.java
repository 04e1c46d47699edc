/*
 * Drives the circle screens end to end under Robolectric. Each test signs users up through
 * TestSupport, builds GroupPickerActivity, NewCircleActivity or the direct-share chooser service,
 * and then checks two things: what the screen shows, and what the server holds, read back through
 * https or httpsAs. The Contacts provider serves the address book from the static CONTACTS list,
 * which addressBook empties before each test and miaKnowingOtto fills. Circles are made either
 * straight through the circleinit endpoint (circle) or through the app's own CircleService reached
 * by reflection (myCircle). After an action queues work, tests call TestSupport.runServices and
 * only then await the visible result, so that order matters.
 */
package net.zalmevex.android;

import static net.zalmevex.android.TestSupport.await;
import static net.zalmevex.android.TestSupport.https;
import static net.zalmevex.android.TestSupport.httpsAs;
import static net.zalmevex.android.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ViewFlipper;
import android.service.chooser.ChooserTarget;

import net.zalmevex.android.activities.GroupActivity;
import net.zalmevex.android.activities.GroupPickerActivity;
import net.zalmevex.android.activities.NewCircleActivity;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.service.ZalmevexGroupChooser;
import net.zalmevex.android.share.Sharing;
import net.zalmevex.android.ui.contact.ContactAdapter;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.fence.CircleService;
import net.zalmevex.android.model.AuthenticationModel;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.persistance.FamilonetPreferences;
import net.zalmevex.android.service.RefreshAccountService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Circle list, invitations, contact suggestions, new circle, invite, share. */
@RunWith(RobolectricTestRunner.class)
public class HomeCirclesTest {

    /** The phone's address book: {id, name, number}. */
    static final List<String[]> CONTACTS = new ArrayList<>();

    /** Answers the contacts, phones and emails queries of ContactsLoader from CONTACTS. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Builds a new cursor on every query, using the caller's projection. Rows are added only
         * for a phones path and for an unfiltered /contacts query; any other query, including
         * /contacts with a selection, returns an empty cursor.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] c : CONTACTS) {
                // MatrixCursor.addRow needs exactly one value per projection column, so this
                // branch assumes a three-column projection and the contacts branch a four-column
                // one; otherwise addRow throws IllegalArgumentException. The id string is parsed
                // as a long, so a non-numeric id throws NumberFormatException.
                if (uri.getPath().endsWith("phones")) cursor.addRow(new Object[]{c[2], 2, Long.parseLong(c[0])});
                else if (uri.getPath().equals("/contacts") && selection == null) cursor.addRow(new Object[]{Long.parseLong(c[0]), c[1], "0", null});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes are ignored: insert gives no URI, and delete and update report zero rows changed.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Rule
    public final TestSupport.FreshProgram program = new TestSupport.FreshProgram();

    @Before
    public void addressBook() {
        // CONTACTS is static and shared by the whole class, so it must be emptied here; otherwise
        // entries from an earlier test would show up as suggestions in a later one.
        CONTACTS.clear();
        // Registers the provider under the com.android.contacts authority, so the app's contacts
        // queries reach Contacts.query.
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
    }

    /**
     * The whole list's text, used both as a wait condition and as the failure message of
     * assertions.
     */
    static String list(Activity picker) {
        return shown(picker.findViewById(R.id.group_picker_list));
    }

    /** The row of the picker's list that shows text. */
    static View row(Activity picker, String text) {
        ViewGroup list = picker.findViewById(R.id.group_picker_list);
        // Returns the first child whose text contains the given text, so a short text such as Home
        // also matches a longer title. Only the list's current children are searched.
        for (int i = 0; i < list.getChildCount(); i++) if (shown(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError(text + " not in " + list(picker));
    }

    /**
     * Posts one circleinit request and returns the new circle's id, taken from circle.model._id in
     * the reply.
     */
    static String circle(String title, String... invitees) throws Exception {
        JSONArray invitations = new JSONArray();
        // Each invitee gets its own invitation: the phone sits in a one-element array, and others
        // is an empty array.
        for (String phone : invitees) invitations.put(new JSONObject().put("phone", new JSONArray().put(phone)).put("others", new JSONArray()));
        return https("POST", "api/v3/circleinit/", new JSONObject().put("circle", new JSONObject().put("title", title))
                .put("invitations", invitations)).getJSONObject("circle").getJSONObject("model").getString("_id");
    }

    /** A circle of the app's user, made through the app's own CircleService as NewCircleActivity does. */
    @SuppressWarnings("unchecked")
    static String myCircle(String title) throws Exception {
        // The activity is only constructed, never started; it serves as an injection target whose
        // fields the session manager fills.
        NewCircleActivity holder = new NewCircleActivity();
        TestSupport.app().sessionManager.inject(holder);
        // The private circleCreatorProvider field is read by reflection, so renaming that field
        // breaks this helper at run time rather than at compile time.
        Field repository = NewCircleActivity.class.getDeclaredField("circleCreatorProvider");
        repository.setAccessible(true);
        // Null means no callback has run yet. Success stores the new id; either failure callback
        // stores the text failed.
        AtomicReference<String> id = new AtomicReference<>();
        ((dagger.Lazy<CircleService>) repository.get(holder)).get().createCircle(new CircleModel(title, (String) null),
                new ArrayList<>(), id::set, () -> id.set("failed"), () -> id.set("failed"));
        // A failure does not throw, so a caller receives the string failed as if it were an id.
        await(() -> id.get() != null, 20_000);
        return id.get();
    }

    /**
     * The auth token stored in preferences for the current session.
     */
    static String token() {
        return FamilonetPreferences.getAuthToken(TestSupport.app());
    }

    @Test
    public void circleListShowsEmptyStateThenCirclesInTheCodesOrderAndInvitationsOnSwipeRefresh() throws Exception {
        TestSupport.signUp("Mia");
        // setup() takes the activity through create, start and resume before the empty state is
        // awaited.
        Activity picker = Robolectric.buildActivity(GroupPickerActivity.class).setup().get();
        TestSupport.runServices();
        await(() -> picker.findViewById(R.id.group_picker_empty_state).getVisibility() == View.VISIBLE, 20_000);

        String older = myCircle("Older");
        // Short pauses keep the two creations and the rename apart in time, because the expected
        // order below depends on which event is newest.
        Thread.sleep(20);
        String newer = myCircle("Newer");
        Thread.sleep(20);
        // Renames the older circle on the server with the app client's own token, so the rename
        // becomes the newest event.
        httpsAs(TestSupport.app().familonet.getAuthToken(), "PUT", "api/v3/circle/" + older + "/", new JSONObject().put("title", "Older renamed"));

        SwipeRefreshLayout swipe = picker.findViewById(R.id.group_picker_swipe_refresh_layout);
        // SwipeRefreshLayout keeps its listener in the private mListener field. Calling onRefresh
        // on it directly runs the same path as a pull, with no touch simulation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestSupport.runServices();
        await(() -> list(picker).contains("Newer"), 20_000);
        String shown = list(picker);
        assertEquals(View.GONE, picker.findViewById(R.id.group_picker_empty_state).getVisibility());
        // circles without a stored event first, then the newest event (the rename) first
        boolean newerHasEvent = shown(row(picker, "Newer")).contains("joined");
        // Worked case: if Newer shows a joined event, both circles have events, so the newest one
        // (the rename) comes first and Older renamed must sit before Newer (true). If Newer has no
        // event, it goes first (false).
        assertEquals(shown, newerHasEvent, shown.indexOf("Older renamed") < shown.indexOf("Newer"));
        assertTrue(shown, shown.contains("Mia renamed the circle to Older renamed"));
        // The spinner must have stopped once the refreshed list is shown.
        assertFalse(((SwipeRefreshLayout) swipe).isRefreshing());
    }

    @Test
    public void acceptingOneInvitationOpensItsCircleAndDecliningAnotherDropsIt() throws Exception {
        AuthenticationModel mia = TestSupport.signUp("Mia");
        AuthenticationModel otto = TestSupport.signUp("Otto");
        // Taken right after Otto's sign-up, before the switch to Mia, so the final check can query
        // the server as Otto.
        String ottoToken = token();
        String join = circle("Join me", mia.getPhone());
        // Two circles invite Mia's phone: Join me, which she will accept, and No thanks, which she
        // will decline.
        circle("No thanks", mia.getPhone());
        TestSupport.signIn(mia.getPhone());
        Activity picker = Robolectric.buildActivity(GroupPickerActivity.class).setup().get();
        TestSupport.runServices();
        await(() -> list(picker).contains("No thanks"), 20_000);

        row(picker, "Join me").findViewById(R.id.invitation_item_btn_accept).performClick();
        // The accept button leads to a started service. The test waits for that start and then
        // runs the queued services itself.
        await(() -> shadowOf(TestSupport.app()).peekNextStartedService() != null, 20_000);
        TestSupport.runServices();
        await(() -> shadowOf(picker).peekNextStartedActivity() != null, 20_000);
        assertEquals(GroupActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        // Accepting also makes the joined circle the active group in DataStore.
        assertEquals(join, DataStore.from(picker).getActiveGroupId());

        row(picker, "No thanks").findViewById(R.id.invitation_item_btn_dismiss).performClick();
        await(() -> shadowOf(TestSupport.app()).peekNextStartedService() != null, 20_000);
        TestSupport.runServices();
        await(() -> !list(picker).contains("No thanks"), 20_000);
        assertTrue(list(picker), list(picker).contains("Join me"));
        String left = httpsAs(ottoToken, "GET", "api/v3/invitation/?user=" + otto.getUser(), null).toString();
        // After one accept and one decline, neither title may remain in the invitation list
        // fetched with Otto's token.
        assertFalse(left, left.contains("No thanks") || left.contains("Join me"));
    }

    /** Mia, with Otto and Nora (not on the service) in her address book; returns Otto. */
    static AuthenticationModel miaKnowingOtto() throws Exception {
        // Otto signs up before Mia, so Mia's sign-up is the last one.
        AuthenticationModel otto = TestSupport.signUp("Otto");
        TestSupport.signUp("Mia");
        // Contact ids are numeric strings because Contacts.query parses them with Long.parseLong.
        CONTACTS.add(new String[]{"1", "Otto", otto.getPhone()});
        CONTACTS.add(new String[]{"2", "Nora", "+4915199990000"});
        return otto;
    }

    /** What the server holds for otto's phone: his invitations, after he signs in. */
    static String invitationsSeenBy(AuthenticationModel otto) throws Exception {
        // Signing in as Otto replaces the current session, so callers check their screens first
        // and call this last.
        TestSupport.signIn(otto.getPhone());
        return https("GET", "api/v3/invitation/?user=" + otto.getUser(), null).toString();
    }

    @Test
    public void contactOnTheServiceIsSuggestedAndOneTapMakesACircleInvitingHim() throws Exception {
        AuthenticationModel otto = miaKnowingOtto();
        myCircle("Home");
        Activity picker = Robolectric.buildActivity(GroupPickerActivity.class).setup().get();
        TestSupport.runServices();
        await(() -> list(picker).contains("Otto"), 20_000);
        // Nora's number is in the address book, but only Otto may appear as a suggestion.
        assertFalse(list(picker), list(picker).contains("Nora"));
        View action = row(picker, "Otto").findViewById(R.id.group_contact_action_view);
        action.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Two clicks are made, one second of main-looper time apart, before the test waits for
        // GroupActivity to start.
        action.performClick();
        await(() -> shadowOf(picker).peekNextStartedActivity() != null, 20_000);
        assertEquals(GroupActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        String seen = invitationsSeenBy(otto);
        // The invitation data Otto sees must contain the text Mia, Otto.
        assertTrue(seen, seen.contains("Mia, Otto"));
    }

    static void pick(NewCircleActivity screen, String name) {
        android.widget.ListView contacts = (android.widget.ListView) screen.findViewById(R.id.listView);
        // Waiting for more than one row makes sure the contact list has loaded before the scan. A
        // list that never reaches two rows fails the wait.
        await(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > 1, 20_000);
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            // Every row whose display name equals the name exactly is clicked. No row view is
            // passed, and the position doubles as the id.
            if (((ContactAdapter.ContactRow) contacts.getAdapter().getItem(i)).contact.displayName.equals(name)) contacts.performItemClick(null, i, i);
        }
    }

    @Test
    public void newCircleWithInvitationsIsCreatedAndTheInviteesAreInvited() throws Exception {
        AuthenticationModel otto = miaKnowingOtto();
        NewCircleActivity screen = Robolectric.buildActivity(NewCircleActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edt_circle_name)).setText("Climbing");
        // The first next leaves the name page.
        shadowOf(screen).clickMenuItem(R.id.menu_next);
        pick(screen, "Otto");
        pick(screen, "Nora");
        // The second next leaves the contact page; send then submits the circle and its
        // invitations.
        shadowOf(screen).clickMenuItem(R.id.menu_next);
        shadowOf(screen).clickMenuItem(R.id.menu_send);
        await(screen::isFinishing, 20_000);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The created circle's id comes back in the circleId extra of the result.
        String circleId = shadowOf(screen).getResultIntent().getStringExtra("circleId");
        // The server's sms endpoint must list a text to Nora's number that names the circle.
        String sms = https("GET", "sms/", null).toString();
        assertTrue(sms, sms.contains("+4915199990000") && sms.contains("Climbing"));
        String seen = invitationsSeenBy(otto);
        // Otto's invitations must reference the new circle's id and mention Nora, the other
        // invitee.
        assertTrue(seen, seen.contains(circleId) && seen.contains("Nora"));
    }

    @Test
    public void emptyOrOverlongCircleNameIsRefused() {
        NewCircleActivity screen = Robolectric.buildActivity(NewCircleActivity.class).setup().get();
        EditText name = (EditText) screen.findViewById(R.id.edt_circle_name);
        // Two names are refused: one of spaces only, and one of 26 characters (A, name, of,
        // twenty-six, chars and four spaces).
        for (String refused : new String[]{"   ", "A name of twenty-six chars"}) {
            name.setText(refused);
            shadowOf(screen).clickMenuItem(R.id.menu_next);
            // Refusal means the flipper stays on its first page and the name field shows an error.
            assertEquals(R.id.new_circle_view_1, ((ViewFlipper) screen.findViewById(R.id.invite_flipper)).getCurrentView().getId());
            assertTrue(refused, name.getError() != null);
        }
    }

    @Test
    public void peopleAreInvitedToAnExistingCircle() throws Exception {
        AuthenticationModel otto = miaKnowingOtto();
        String home = myCircle("Home");
        TestSupport.app().startService(new Intent(TestSupport.app(), RefreshAccountService.class));
        TestSupport.runServices();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Waits until exactly one circle is stored locally, so the invite screen can find the
        // existing circle.
        await(() -> DataStore.from(from).getCircleList().size() == 1, 20_000);
        // Opens the invite screen for the existing circle with request code 7 from a plain
        // activity. The intent recorded there is then replayed to build the real screen.
        NewCircleActivity.start(from, home, 7);
        NewCircleActivity screen = Robolectric.buildActivity(NewCircleActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        pick(screen, "Otto");
        // Unlike the new-circle flow, picking starts at once, and a single next comes before send.
        shadowOf(screen).clickMenuItem(R.id.menu_next);
        shadowOf(screen).clickMenuItem(R.id.menu_send);
        await(screen::isFinishing, 20_000);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String seen = invitationsSeenBy(otto);
        assertTrue(seen, seen.contains(home) && seen.contains("Home"));
    }

    @Test
    public void textSharedToADirectShareTargetOpensThatCirclesChatPrefilled() throws Exception {
        TestSupport.signUp("Mia");
        String home = myCircle("Home");
        TestSupport.app().startService(new Intent(TestSupport.app(), RefreshAccountService.class));
        TestSupport.runServices();
        await(() -> DataStore.from(TestSupport.app()).getCircleList().size() == 1, 20_000);
        // Both arguments are null. With one stored circle, exactly one target is expected.
        List<ChooserTarget> targets = Robolectric.buildService(ZalmevexGroupChooser.class).create().get().onGetChooserTargets(null, null);
        assertEquals(1, targets.size());
        // The share intent carries the chosen target's extras and component, so the picker
        // receives what a direct-share pick would deliver.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this")
                .putExtras(targets.get(0).getIntentExtras()).setComponent(targets.get(0).getComponentName());
        Activity picker = Robolectric.buildActivity(GroupPickerActivity.class, share).setup().get();
        // With the target's extras present, the picker starts the chat at once and makes Home the
        // active group.
        Intent chat = shadowOf(picker).getNextStartedActivity();
        assertEquals(home, DataStore.from(picker).getActiveGroupId());
        assertEquals(GroupActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Look at this", ((Sharing) chat.getParcelableExtra("extra-sharing")).text());

        Uri image = Uri.parse("content://media/external/images/media/7");
        // An image share without target extras shows the list instead; tapping the Home row passes
        // the stream URI on in the sharing extra.
        share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image);
        Activity chooser = Robolectric.buildActivity(GroupPickerActivity.class, share).setup().get();
        TestSupport.runServices();
        await(() -> list(chooser).contains("Home"), 20_000);
        row(chooser, "Home").performClick();
        assertEquals(image, ((Sharing) shadowOf(chooser).getNextStartedActivity().getParcelableExtra("extra-sharing")).image());
    }
}
