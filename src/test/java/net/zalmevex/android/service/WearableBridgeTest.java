package net.zalmevex.android.service;

import static net.zalmevex.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.LocationModel;
import net.zalmevex.android.network.ConnectionListenerService;
import net.zalmevex.android.persistance.DataStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J47: the phone's wearable bridge, asked by a client on the watch's node through the wearable stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WearableBridgeTest {

    @Rule
    public final FreshProgram program = new FreshProgram();

    @Test
    public void phoneAnswersTheWatchFromItsDataAndStartsCheckinAndNavigation() throws Exception {
        String[] home = circleOfTwo();
        httpsAs(home[3], "POST", "api/v3/checkin/", LocationModel.createCheckInModel(home[2], "Otto", 13.4, 52.5, 0f, 0f, 10,
                "here", null, null, new String[]{home[0]}).encode());
        RefreshAccountService.refreshAccount(app(), true);
        runServices();
        // the circle the user chose on the phone
        DataStore.from(app()).setActiveGroup(DataStore.from(app()).getModel(home[0], CircleModel.class));

        // The watch's listener service places the client on the watch's node.
        GoogleApiClient watch = new GoogleApiClient.Builder(Robolectric.buildService(ConnectionListenerService.class).create().get())
                .addApi(Wearable.API).build();
        List<String> answers = new CopyOnWriteArrayList<>();
        Wearable.MessageApi.addListener(watch, e -> answers.add(e.getPath() + " " + new String(e.getData())));
        Wearable.DataApi.addListener(watch, events -> events.forEach(e -> {
            DataMap member = DataMapItem.fromDataItem(e.getDataItem()).getDataMap();
            answers.add(e.getDataItem().getUri().getPath() + " " + member.getString("title") + " "
                    + member.getDouble("latitude") + "," + member.getDouble("longitude"));
        }));
        String phone = Wearable.NodeApi.getConnectedNodes(watch).await().getNodes().get(0).getId();

        Wearable.MessageApi.sendMessage(watch, phone, "/login_state", new byte[0]);
        await(() -> shadowOf(app()).peekNextStartedService() != null, 5_000);
        // Android starts the listener service the stand-in asked for.
        Robolectric.buildService(FamilonetWearableListenerService.class, shadowOf(app()).getNextStartedService()).create();
        await(() -> answers.contains("/login_state logged_in"), 5_000);

        Wearable.MessageApi.sendMessage(watch, phone, "/family", new byte[0]);
        await(() -> answers.contains("/" + home[2] + " Otto 52.5,13.4"), 5_000);
        assertFalse(answers.stream().anyMatch(a -> a.startsWith("/" + home[1])));

        Wearable.MessageApi.sendMessage(watch, phone, "/checkin", new byte[0]);
        await(() -> shadowOf(app()).peekNextStartedService() != null, 5_000);
        Intent checkin = shadowOf(app()).getNextStartedService();
        assertEquals(CheckinService.class.getName(), checkin.getComponent().getClassName());
        assertFalse(checkin.getBooleanExtra("extra_show_notifications", true));

        Wearable.MessageApi.sendMessage(watch, phone, "/navigate", "{\"latitude\":52.5,\"longitude\":13.4}".getBytes());
        await(() -> shadowOf(app()).peekNextStartedActivity() != null, 5_000);
        assertEquals("google.navigation:q=52.5,13.4", shadowOf(app()).getNextStartedActivity().getDataString());
    }
}
