/*
 * Shows a list of family members sent by the paired phone and, on a tap, asks the phone to
 * navigate to the chosen member's location. After the connection to the phone is ready, it sends
 * "/family" to every connected node and starts a 7000 ms reply timer. Family data comes back as
 * data item URIs, either through onDataChanged or through a local broadcast caught by UriReceiver.
 * Both routes cancel the timer and call handleUri, which loads the item, builds a FamilyMember and
 * appends it to the adapter. The activity ends with result codes that MainActivity reads:
 * RESULT_OK after a navigation request, 102 for lost or failed connection, 101 when the phone
 * stays silent.
 */
package net.zalmevex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.view.WearableListView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import net.zalmevex.android.beta.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyActivity extends WatchBaseActivity implements WearableListView.ClickListener, DataApi.DataListener {

    private WearableListView listView;

    FamilyAdapter adapter;
    ProgressBar progressBar;
    /**
     * Holds at most one reply timer: each successful "/family" send cancels the previous one, and
     * any incoming family data cancels it, so result 101 is set only when nothing arrives within
     * 7000 ms of the latest send.
     */
    TimeoutTimer timer;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or the
     * local broadcast manager keeps a reference to a finished activity.
     */
    private UriReceiver messageReceiver;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family);

        // The handler is an inherited field; creating it in onCreate binds it to the main thread's
        // looper, so the refresh runnables posted by handleUri run on the UI thread.
        handler = new Handler();
        this.listView = (WearableListView) findViewById(R.id.wearable_list);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // Starts with an empty list; members are only ever appended by handleUri.
        this.adapter = new FamilyAdapter(this, new ArrayList<FamilyMember>());
        this.listView.setClickListener(this);
        this.listView.setAdapter(this.adapter);

        // MainActivity also registers a local receiver for ACTION_SEND, so while both are alive
        // each broadcast reaches both receivers; each one reads its own extra key and ignores
        // intents that lack it.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        messageReceiver = new UriReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, filter);
    }

    @Override
    protected void onStop() {
        // The listener can only be removed through a connected client; if the client is already
        // gone, the removal is skipped.
        if (apiClient != null && apiClient.isConnected()) {
            Wearable.DataApi.removeListener(apiClient, this);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    @Override
    public void onConnected(final Bundle bundle) {
        super.onConnected(bundle);
        // The data listener is attached only once the client is connected and is detached again in
        // onStop.
        Wearable.DataApi.addListener(apiClient, this);
    }

    @Override
    protected final void onNodesReady() {
        // With no nodes the activity is told to finish with 102; the loop below then runs zero
        // times.
        if (nodes.isEmpty()) {
            // 102: no connection to the phone
            setResult(102);
            finish();
        }
        for (final Node node : nodes) {

            // The "/family" request carries no payload.
            Wearable.MessageApi.sendMessage(apiClient, node.getId(), "/family", null)
                    .setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                        @Override
                        public final void onResult(@NonNull final MessageApi.SendMessageResult wearableResult) {
                            // Status code 0 is the Play services success code.
                            if (wearableResult.getStatus().getStatusCode() == 0) {

                                // With two nodes, the second successful send cancels the first
                                // node's timer, leaving a single 7000 ms deadline counted from the
                                // later send.
                                if (timer != null) {
                                    timer.cancel();
                                }
                                timer = new TimeoutTimer(new TimeoutTimer.Callback() {
                                    @Override
                                    public final void onTimeout() {
                                        // 101: the phone did not answer in time
                                        setResult(101);
                                        finish();
                                    }
                                }).start(7000);
                            } else {
                                // A failed send to any one node ends the activity with 102.
                                setResult(102);
                                finish();
                            }
                        }
                    });
        }
    }

    @Override
    public void onConnectionSuspended(final int cause) {
        // A suspended connection ends the activity with 102, which MainActivity shows as its
        // NOT_CONNECTED state.
        setResult(102);
        finish();
    }

    @Override
    public void onConnectionFailed(@NonNull final ConnectionResult result) {
        setResult(102);
        finish();
    }

    /**
     * Family data does not arrive as messages; it arrives as data items through onDataChanged or
     * UriReceiver, so messages are ignored here.
     */
    @Override
    public final void onMessageReceived(@NonNull final MessageEvent messageEvent) {

    }

    /**
     * Fetches the data items at the given URI asynchronously and turns the first one into a
     * FamilyMember whose id is the URI's last path segment, with title, coordinates and an
     * optional profile image. The buffer is released on every path, including the empty result and
     * the null-item exception.
     */
    private void handleUri(final Uri dataItemUri) {
        Log.d("FamilyActivity", "handleUri");
        Wearable.DataApi.getDataItems(apiClient, dataItemUri)
                .setResultCallback(new ResultCallback<DataItemBuffer>() {
                    @Override
                    public final void onResult(@NonNull final DataItemBuffer dataItemResult) {
                        Log.d("FamilyActivity", "onResult items size: " +
                                dataItemResult.getCount());
                        // An empty result adds no member and leaves the progress bar showing.
                        if (dataItemResult.getCount() > 0) {
                            final DataItem dataItem = dataItemResult.get(0);
                            final DataMapItem dataMapItem;
                            if (dataItem != null) {
                                dataMapItem = DataMapItem.fromDataItem(dataItem);
                            } else {
                                dataItemResult.release();
                                throw new IllegalStateException("provided dataItem is null");
                            }
                            final DataMap dataMap = dataMapItem.getDataMap();

                            // A missing coordinate reads as 0.0, which onClick treats as "no
                            // location" and ignores.
                            final double latitude = dataMap.getDouble("latitude");
                            final double longitude = dataMap.getDouble("longitude");

                            final Asset asset = dataMapItem.getDataMap().getAsset("profile_image");

                            // A one-element array lets the anonymous asset callback store the
                            // decoded bitmap, since captured locals must be effectively final.
                            final Bitmap[] inputStreamHelper = new Bitmap[1];

                            if (asset != null) {
                                Wearable.DataApi.getFdForAsset(apiClient, asset)
                                        .setResultCallback(new ResultCallback<DataApi.GetFdForAssetResult>() {
                                            @Override
                                            public final void onResult(@NonNull final DataApi.GetFdForAssetResult assetResult) {
                                                // Try-with-resources closes the asset stream; if the
                                                // data cannot be decoded, decodeStream returns null
                                                // and the member is built without an image.
                                                try (InputStream fdis = assetResult.getInputStream()) {
                                                    inputStreamHelper[0] = BitmapFactory.decodeStream(fdis);
                                                } catch (final IOException exception) {
                                                    // A read error is only logged; the member is still
                                                    // added, with whatever bitmap the array holds.
                                                    exception.printStackTrace();
                                                }

                                                adapter.add(new FamilyMember(dataItemUri.getLastPathSegment(),
                                                        dataMap.getString("title"),
                                                        inputStreamHelper[0],
                                                        latitude,
                                                        longitude
                                                ));

                                                // The progress bar is hidden as soon as the first
                                                // member appears.
                                                if (progressBar.getVisibility() == View.VISIBLE) {
                                                    progressBar.setVisibility(View.INVISIBLE);
                                                }

                                                // The refresh is posted to the handler so it runs on
                                                // the UI thread after this callback returns.
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        adapter.helper.refresh();
                                                    }
                                                });
                                            }
                                        });
                            }

                            adapter.add(new FamilyMember(dataItemUri.getLastPathSegment(),
                                    dataMap.getString("title"),
                                    inputStreamHelper[0],
                                    latitude,
                                    longitude
                            ));

                            if (progressBar.getVisibility() == View.VISIBLE) {
                                progressBar.setVisibility(View.INVISIBLE);
                            }

                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    adapter.helper.refresh();
                                }
                            });

                            // Release here covers a result that held at least one item.
                            dataItemResult.release();
                        } else {
                            dataItemResult.release();
                        }
                    }
                });
    }

    /**
     * Any data change counts as the phone's answer and stops the 101 timeout; each event's URI is
     * passed to handleUri, which reads the item again through the data API.
     */
    @Override
    public final void onDataChanged(@NonNull final DataEventBuffer dataEventBuffer) {
        // Family member data sent by the phone
        if (timer != null) {
            timer.cancel();
        }
        for (final DataEvent event : dataEventBuffer) {
            final Uri uri = event.getDataItem().getUri();

            handleUri(uri);
        }
    }

    @Override
    public final void onClick(final WearableListView.ViewHolder viewHolder) {
        // The row tag is read as the member's list position; a null tag fails at unboxing and a
        // non-Integer tag fails at the cast.
        final Integer tag = (Integer) viewHolder.itemView.getTag();
        final FamilyAdapter adapter = this.adapter;
        final int position = tag;
        final FamilyMember member = adapter.members.get(position);
        final double latitude = member.latitude;
        final double longitude = member.longitude;
        // A coordinate of exactly 0.0 on either axis, the value a missing key gives, means no
        // location, so the tap does nothing.
        if (latitude != 0D && longitude != 0D) {
            // The request goes to every node, and the first send result to come back sets the
            // activity's result and finishes it.
            for (final Node node : nodes) {

                final JSONObject json = new JSONObject();

                try {
                    json.put("latitude", latitude);
                    json.put("longitude", longitude);
                    // For example, latitude 52.5 and longitude 13.4 are sent as the bytes of
                    // {"latitude":52.5,"longitude":13.4} in the platform default charset.
                    Wearable.MessageApi.sendMessage(apiClient, node.getId(), "/navigate", json
                            .toString().getBytes())
                            .setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                                @Override
                                public final void onResult(@NonNull final MessageApi.SendMessageResult wearableResult) {
                                    if (wearableResult.getStatus().getStatusCode() == 0) {
                                        // -1 equals RESULT_OK; MainActivity reacts to it by
                                        // finishing itself as well.
                                        setResult(-1);
                                        finish();
                                    } else {
                                        setResult(102);
                                        finish();
                                    }
                                }
                            });

                } catch (final JSONException exception) {
                    // If the JSON cannot be built, nothing is sent to that node and the activity
                    // stays open.
                    exception.printStackTrace();
                }
            }
        }
    }

    public final class UriReceiver extends BroadcastReceiver {

        public UriReceiver() {

        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            Log.d("FamilyActivity", "receivedBroadcast");
            // Broadcasts without a Uri under this key are ignored, including the path/data
            // broadcasts meant for MainActivity's receiver.
            final Uri uri = intent.getParcelableExtra("received_data_from_host");
            if (uri != null) {
                // A URI from the host counts as the reply, so the 101 timeout is cancelled before
                // the item is loaded.
                if (timer != null) {
                    timer.cancel();
                }
                handleUri(uri);
                Log.d("FamilyActivity", "didSendUri");
            }
        }
    }
}
