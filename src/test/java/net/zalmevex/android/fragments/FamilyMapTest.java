/*
 * Checks the circle's map tab. After the other member posts a place and a position, the map
 * fragment's cluster items must put that member and the place at those coordinates. A position the
 * member then sends over a separate web socket client must move their marker. markerOf finds an
 * item by member or place id and returns its coordinates. findMap searches the activity's
 * fragments and one level of their children for the map fragment.
 */
package net.zalmevex.android.fragments;

import static net.zalmevex.android.TestSupport.app;
import static net.zalmevex.android.TestSupport.await;
import static net.zalmevex.android.TestSupport.circleOfTwo;
import static net.zalmevex.android.TestSupport.httpsAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;


import net.zalmevex.android.activities.GroupActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.TestSupport;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.service.RefreshAccountService;
import net.zalmevex.android.service.websocket.WebSocketService;
import net.zalmevex.android.ui.map.UserMarker;

import java.net.URI;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The circle's map tab and the live locations over the web socket. */
@RunWith(RobolectricTestRunner.class)
public class FamilyMapTest {

    @Rule
    public final TestSupport.FreshProgram program = new TestSupport.FreshProgram();

    /** Where the map shows the member (or place) titled name, as "lat,long", or null. */
    private static String markerOf(FamilyMapFragment map, String id) {
        for (Object item : map.clusterItems) {
            UserMarker m = (UserMarker) item;
            // Each UserMarker holds a user or a zone; the user's id is used when set, otherwise
            // the zone's, so members and places are looked up alike.
            String itemId = m.user != null ? m.user.getId() : m.zone != null ? m.zone.getId() : null;
            // Returns the two doubles joined by a comma, e.g. "52.52,13.41".
            if (id.equals(itemId)) return m.getPosition().latitude + "," + m.getPosition().longitude;
        }
        return null;
    }

    @Test
    public void mapTabShowsTheOtherMemberAndThePlaceAndMovesWithItsLivePosition() throws Exception {
        String[] c = circleOfTwo();
        String zone = httpsAs(c[3], "POST", "api/v3/zone/", new JSONObject("{\"title\":\"School\",\"lat\":52.5,\"long\":13.4,\"radius\":150,\"circles\":[\""
                + c[0] + "\"]}")).getJSONObject("model").getString("_id");
        // measured carries the current time in milliseconds.
        httpsAs(c[3], "POST", "api/v3/tracking/", new JSONObject("{\"lat\":52.52,\"long\":13.41,\"accuracy\":20,\"measured\":"
                + System.currentTimeMillis() + ",\"circles\":[\"" + c[0] + "\"]}"));
        DataStore.from(app()).setActiveGroupId(c[0]);
        // Starts a refresh for just this circle; runServices below executes it.
        app().startService(new Intent(app(), RefreshAccountService.class).putExtra("extra_update_circle", new String[]{c[0]})
                .putExtra("extra_update_behaviour", "WITH_INVITATIONS_AND_STATUS"));
        TestSupport.runServices();

        // Sent sticky, so receivers registered afterwards still get it.
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        WebSocketService socket = TestSupport.bindWebSocket();
        GroupActivity group = Robolectric.buildActivity(GroupActivity.class).setup().get();
        ((ViewPager) group.findViewById(R.id.main_viewpager)).setCurrentItem(3);
        await(() -> group.getSupportFragmentManager().findFragmentByTag("FAMILY_MAP") != null || findMap(group) != null, 10_000);
        FamilyMapFragment map = findMap(group);
        await(() -> map.clusterItems != null && markerOf(map, c[2]) != null && markerOf(map, zone) != null, 20_000);
        // Matches the position posted to api/v3/tracking and the zone's centre.
        assertEquals("52.52,13.41", markerOf(map, c[2]));
        assertEquals("52.5,13.4", markerOf(map, zone));

        // The other member's phone sends a new position over the web socket.
        WebSocketClient other = new WebSocketClient(new URI("wss://localhost:8444/ws/v2/?auth_token=" + c[3])) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) { }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
        // Uses a socket from the default SSL context, since wss runs over TLS.
        other.setSocket(SSLContext.getDefault().getSocketFactory().createSocket());
        assertTrue(other.connectBlocking());
        await(() -> {
            // The position is sent again on every poll until the member's marker reports
            // 52.6,13.5.
            other.send("{\"location\":{\"lat\":52.6,\"long\":13.5,\"accuracy\":10,\"measured\":" + System.currentTimeMillis()
                    + ",\"circles\":[\"" + c[0] + "\"]}}");
            return "52.6,13.5".equals(markerOf(map, c[2]));
        }, 20_000);
        other.close();
    }

    private static FamilyMapFragment findMap(GroupActivity group) {
        for (android.support.v4.app.Fragment f : group.getSupportFragmentManager().getFragments()) {
            // The fragment list can hold null entries, which are skipped.
            if (f == null) continue;
            if (f instanceof FamilyMapFragment) return (FamilyMapFragment) f;
            // Only one level of child fragments is searched.
            if (f.getChildFragmentManager().getFragments() != null) {
                for (android.support.v4.app.Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (child instanceof FamilyMapFragment) return (FamilyMapFragment) child;
                }
            }
        }
        return null;
    }
}
