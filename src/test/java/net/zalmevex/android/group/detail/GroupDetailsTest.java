/*
 * Tests the circle details screen, the album and its image slider against the test server.
 * circle(setup) builds a two-member circle and lets the test add server data through Setup before
 * the app loads anything. It then makes that circle active and refreshes, so the screens open on
 * loaded data. details opens the details screen for a circle id. Assertions check both the visible
 * text gathered by shownBy and the server's records.
 */
package net.zalmevex.android.group.detail;

import static net.zalmevex.android.TestSupport.app;
import static net.zalmevex.android.TestSupport.await;
import static net.zalmevex.android.TestSupport.https;
import static net.zalmevex.android.TestSupport.httpsAs;
import static net.zalmevex.android.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import net.zalmevex.android.TestSupport;
import net.zalmevex.android.activities.AlbumActivity;
import net.zalmevex.android.activities.AlbumSliderActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.service.RefreshAccountService;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Group details, album and slider. */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailsTest {

    @Rule
    public final TestSupport.FreshProgram program = new TestSupport.FreshProgram();

    /** circleOfTwo, loaded into the app's store as its refresh does, after setup ran on the server. */
    static String[] circle(Setup setup) throws Exception {
        String[] c = TestSupport.circleOfTwo();
        // Setup runs before the refresh so that whatever it adds on the server is already in the
        // app's store when screens open.
        setup.run(c);
        DataStore.from(app()).setActiveGroupId(c[0]);
        RefreshAccountService.refreshAccount(app(), true);
        return c;
    }

    /**
     * A callback of its own lets lambdas throw checked exceptions from the server calls, which
     * Runnable would not allow.
     */
    interface Setup {
        void run(String[] c) throws Exception;
    }

    static String shownBy(Activity activity) {
        // Lets the choreographer lay out lists whose adapters changed before the text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return shown(activity.getWindow().getDecorView());
    }

    static GroupDetailsActivity details(String circle) {
        return Robolectric.buildActivity(GroupDetailsActivity.class, new Intent(app(), GroupDetailsActivity.class).putExtra("circle_id", circle)).setup().get();
    }

    @Test
    public void detailsShowTheMemberAndCancelAnOpenInvitation() throws Exception {
        String phone = TestSupport.newPhone();
        // Creates an open invitation to a fresh phone number before the app loads the circle.
        String[] c = circle(k -> https("POST", "api/v3/invitation/", new JSONObject().put("circle", k[0]).put("name", "Ida").put("phone", new JSONArray().put(phone))));
        GroupDetailsActivity activity = details(c[0]);
        String shown = shownBy(activity);
        assertTrue(shown, shown.contains("Otto") && shown.contains("Ida"));
        // The dismiss chip inside the invites container cancels that invitation.
        activity.findViewById(R.id.group_details_invites_container).findViewById(R.id.contact_chip_dismiss).performClick();
        // The server must drop the invitation first; only then is the screen expected to lose it.
        await(() -> {
            try {
                return !https("GET", "api/v3/invitation/?circle=" + c[0], null).toString().contains(phone);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 20_000);
        await(() -> !shownBy(activity).contains("Ida"), 20_000);
    }

    @Test
    public void leavingTheCircleRemovesItForMeAndTheOtherMember() throws Exception {
        String[] c = circle(k -> { });
        GroupDetailsActivity activity = details(c[0]);
        ((android.support.v7.widget.RecyclerView) activity.findViewById(R.id.group_details_list)).scrollToPosition(activity.adapter.getItemCount() - 1);
        shownBy(activity);
        activity.findViewById(R.id.group_details_leave_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing, 20_000);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // After leaving, no circles remain locally, the other member sees only one member and the
        // circle list no longer names it.
        assertTrue(DataStore.from(app()).getCircleList().isEmpty());
        JSONArray members = httpsAs(c[3], "GET", "api/v3/user/?circle=" + c[0], null).getJSONArray("models");
        assertEquals(1, members.length());
        assertFalse(https("GET", "api/v3/circle/?circle=" + c[0], null).toString().contains("Home"));
    }

    @Test
    public void albumShowsTheCirclesImagesAndTheSliderSwipes() throws Exception {
        String[] c = circle(k -> {
            for (int i = 0; i < 2; i++) {
                // Posts two images as the other member, so the album must show two cells.
                httpsAs(k[3], "POST", "api/v3/image/", new JSONObject().put("data", TINY_JPEG).put("width", 1).put("height", 1).put("circles", new JSONArray().put(k[0])));
            }
        });
        Activity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        android.widget.GridView grid = album.findViewById(R.id.album_grid);
        shownBy(album);
        int cells = 0;
        // Counts only the grid children that hold an image overlay.
        for (int i = 0; i < grid.getChildCount(); i++) if (grid.getChildAt(i).findViewById(R.id.image_overlay) != null) cells++;
        assertEquals(2, cells);
        grid.findViewById(R.id.image_overlay).performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        Activity slider = Robolectric.buildActivity(AlbumSliderActivity.class, next).setup().get();
        ViewPager pager = slider.findViewById(R.id.album_slider_pager);
        assertEquals(2, pager.getAdapter().getCount());
        int start = pager.getCurrentItem();
        // 1 - start flips between the two pages whatever the slider opened on: from 0 to 1, or
        // from 1 to 0.
        pager.setCurrentItem(1 - start);
        shownBy(slider);
        assertEquals(1 - start, pager.getCurrentItem());
    }

    /** A 1x1 JPEG. */
    static final String TINY_JPEG = "/9j/4AAQSkZJRgABAQEASABIAAD/2wBDAP//////////////////////////////////////////////////////////////////////////////////////wgALCAABAAEBAREA/8QAFBABAAAAAAAAAAAAAAAAAAAAAP/aAAgBAQABPxA=";
}
