/*
 * Drives MyspinActivity, the car screen, through two flows. In the first, the user picks a circle
 * member, sees their marker, calls them, navigates to them, switches circle and is dropped when
 * the phone is unplugged. In the second, the user opens their own row while the car reports no GPS
 * fix. Each test seeds the server and refreshes the account into DataStore, sets the active circle
 * and enables GPS, and only then plugs in the head unit and builds the activity. Screen text is
 * read through shown and polled with await, since the fragments fill in later than setup returns.
 */
package net.zalmevex.android.myspin;

import static net.zalmevex.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.bosch.myspin.serversdk.maps.MySpinMapView;
import com.bosch.myspin.serversdk.vehicledata.MySpinVehicleData;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.service.RefreshAccountService;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The car head-unit screen on the data the phone program has from the server. */
@RunWith(RobolectricTestRunner.class)
public class CarScreenTest {

    @Rule
    public final FreshProgram program = new FreshProgram();

    private static void print(MyspinActivity car) {
        System.out.println("car screen: " + shown(car.findViewById(R.id.myspin_fragment_container)));
    }

    @Test
    public void carShowsCircleMembersMapCallsAndNavigatesUntilUnplugged() throws Exception {
        String[] home = circleOfTwo();
        // Adds a second circle titled Work, which the test later switches to from the car.
        https("POST", "api/v3/circleinit/", new JSONObject().put("circle", new JSONObject().put("title", "Work")));
        // Checks Otto (home[2]) in to the first circle at latitude 52.5, longitude 13.4, the
        // values the marker and geo assertions below expect.
        httpsAs(home[3], "POST", "api/v3/checkin/", LocationModel.createCheckInModel(home[2], "Otto", 13.4, 52.5, 0f, 0f, 10,
                "here", null, null, new String[]{home[0]}).encode());
        RefreshAccountService.refreshAccount(app(), true);
        // the circle the user chose on the phone
        DataStore.from(app()).setActiveGroup(DataStore.from(app()).getModel(home[0], CircleModel.class));
        RefreshAccountService.refreshAccount(app(), true);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // setConnected keeps its flag in a static instance and notifies listeners only on a
        // change, so each test ends by unplugging; otherwise the next test's plug-in would be
        // ignored.
        MySpinServerSDK.setConnected(true);
        MyspinActivity car = Robolectric.buildActivity(MyspinActivity.class).setup().get();
        await(() -> shown(car.findViewById(R.id.myspin_fragment_container)).contains("Otto"), 10_000);
        print(car);
        ListView list = (ListView) car.findViewById(android.R.id.list);
        // Row order is not fixed, so the index is 0 when Otto's row comes first and 1 otherwise,
        // which relies on the list holding just the two members.
        int otto = shown(list).startsWith("Otto") ? 0 : 1;
        list.performItemClick(list.getChildAt(otto), otto, otto);
        await(() -> car.findViewById(R.id.myspin_map) != null, 5_000);
        MySpinMapView map = (MySpinMapView) car.findViewById(R.id.myspin_map);
        // Markers arrive after the map view appears, so the test waits for the first one before
        // reading it.
        await(() -> !map.getMap().getMarkers().isEmpty(), 5_000);
        print(car);
        assertEquals(52.5, map.getMap().getMarkers().get(0).getPosition().latitude, 1e-6);
        car.findViewById(R.id.myspin_fab_call).performClick();
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial intent carries the number as the scheme-specific part of its tel: URI, so it
        // must equal Otto's stored phone.
        assertEquals(DataStore.from(app()).getModel(home[2], UserModel.class).getPhone(), call.getData().getSchemeSpecificPart());
        car.findViewById(R.id.myspin_fab_navigate).performClick();
        // The navigation request builds geo:<latitude>,<longitude>, so Otto's check-in at 52.5 and
        // 13.4 gives the prefix geo:52.5,13.4.
        assertTrue(shadowOf(app()).getNextStartedActivity().getDataString().startsWith("geo:52.5,13.4"));

        car.findViewById(R.id.myspin_back).performClick();
        // Back returns to the member list, whose group-name view opens the list of circles when
        // tapped.
        await(() -> car.findViewById(R.id.myspin_group_name) != null, 5_000);
        car.findViewById(R.id.myspin_group_name).performClick();
        await(() -> shown(car.findViewById(R.id.myspin_fragment_container)).contains("Work"), 5_000);
        ListView groups = (ListView) car.findViewById(android.R.id.list);
        int work = shown(groups).startsWith("Work") ? 0 : 1;
        groups.performItemClick(groups.getChildAt(work), work, work);
        // After the switch, the screen text must begin with the circle name Work followed by Mia,
        // with pipes between the parts.
        await(() -> shown(car.findViewById(R.id.myspin_fragment_container)).matches("Work\\|Mia\\|.*"), 5_000);
        print(car);

        MySpinServerSDK.setConnected(false);
        // Unplugging the head unit must finish the car screen.
        assertTrue(car.isFinishing());
    }

    @Test
    public void ownRowStaysOpenWithoutAMarkerWhileTheCarHasNoGpsFix() throws Exception {
        String[] home = circleOfTwo();
        RefreshAccountService.refreshAccount(app(), true);
        DataStore.from(app()).setActiveGroup(DataStore.from(app()).getModel(home[0], CircleModel.class));
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MySpinServerSDK.setConnected(true);
        MyspinActivity car = Robolectric.buildActivity(MyspinActivity.class).setup().get();
        await(() -> shown(car.findViewById(R.id.myspin_fragment_container)).contains("Mia"), 10_000);
        ListView list = (ListView) car.findViewById(android.R.id.list);
        int mia = shown(list).startsWith("Mia") ? 0 : 1;
        // Opens the own user's row, Mia, found by the same first-or-second rule as above.
        list.performItemClick(list.getChildAt(mia), mia, mia);
        await(() -> car.findViewById(R.id.myspin_map) != null, 5_000);
        MySpinMapView map = (MySpinMapView) car.findViewById(R.id.myspin_map);
        // the own user's map zooms in once it follows the car's position
        await(() -> map.getMap().getZoom() > 15f, 5_000);

        Bundle noFix = new Bundle();
        // An NMEA RMC sentence whose status field is V, which marks the fix as not valid.
        noFix.putString("value", "$GPRMC,123519,V,,,,,,,230394,,*6A");
        MySpinServerSDK.sendVehicleData(1, new MySpinVehicleData(noFix));
        // the fragment's (hidden) location status
        TextView status = (TextView) car.findViewById(R.id.myspin_debug_text_location);
        // The status view is hidden but still holds text, so the test reads it to know the no-fix
        // update was handled.
        await(() -> "Location not found".contentEquals(status.getText()), 5_000);
        print(car);
        // Without a fix, the member view stays open on Mia, but the map carries no marker.
        assertEquals("Mia", ((TextView) car.findViewById(R.id.myspin_map_member_name)).getText().toString());
        assertTrue(map.getMap().getMarkers().isEmpty());
        MySpinServerSDK.setConnected(false);
    }
}
