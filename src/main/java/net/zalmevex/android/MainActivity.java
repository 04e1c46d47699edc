/*
 * Drives the watch's main screen, choosing between connecting, failed, not-logged-in and connected
 * views by talking to the paired phone. Once nodes are known, it asks "/login_state" and shows the
 * state from the reply, or NOT_RESPONDING if no reply arrives within 7000 ms. Check-in and speech
 * message requests go out through sendMessage, which keeps one TimeoutTimer per path in
 * pendingRequests. Replies arrive either as Wearable messages or as local broadcasts from
 * ServiceMessageReceiver, and both go through dispatchMessage. That method cancels the path's
 * timer and hands a boolean result to the stored callback. FamilyActivity is started for a result,
 * and its result codes are mapped back onto this screen.
 */
package net.zalmevex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.GridViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.callbacks.MainView;
import net.zalmevex.android.callbacks.MainView.Navigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends WatchBaseActivity implements MainView {

    /**
     * Maps a message path to the timer waiting for its reply; every access is synchronized on the
     * map itself, because send callbacks, timeouts and replies can touch it at different times.
     */
    final Map<String, TimeoutTimer> pendingRequests = new HashMap<>();

    /**
     * Each callback is kept until a reply, a timeout or a cancelled speech input consumes it, and
     * clearCallback then sets it to null, so one request receives at most one result through this
     * field.
     */
    private MainView.VoidCallback messageCallback;
    private MainView.VoidCallback checkinCallback;

    private GridViewPager pager;
    /**
     * Created in onCreate on the main thread, so runnables posted to it update views on the UI
     * thread.
     */
    private Handler handler;
    private ServiceMessageReceiver messageReceiver;

    private ViewGroup container;
    private LayoutInflater inflater;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        container = (ViewGroup) findViewById(R.id.view_container);
        inflater = LayoutInflater.from(MainActivity.this);
        handler = new Handler();

        // The connecting view is shown at once; it is replaced when onNodesReady, a connection
        // failure or a reply changes the state.
        showState(Navigator.CONNECTING);

        final IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        messageReceiver = new ServiceMessageReceiver();
        // FamilyActivity registers for the same ACTION_SEND filter; this receiver acts only on
        // intents that carry both "path_from_service" and "data_from_service".
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    @Override
    protected final void onNodesReady() {
        // With no nodes, NOT_CONNECTED is shown and the loop below sends nothing.
        if (nodes.isEmpty()) {
            showState(Navigator.NOT_CONNECTED);
        }
        for (final Node node : nodes) {
            synchronized (pendingRequests) {

                // The "/login_state" key is added only after a send succeeds, inside the callback,
                // so this check skips a new request only when an earlier one is already confirmed
                // and still waiting; the loop then stops.
                if (!pendingRequests.containsKey("/login_state")) {

                    final PendingResult<MessageApi.SendMessageResult> result =
                            Wearable.MessageApi.sendMessage(apiClient, node.getId(), "/login_state", null);
                    Log.d("MainActivity", "Sending message: " + result.toString());
                    result.setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                        @Override
                        public final void onResult(@NonNull final MessageApi.SendMessageResult sendMessageResult) {
                            if (sendMessageResult.getStatus().getStatusCode() == 0) {

                                synchronized (pendingRequests) {
                                    pendingRequests.put("/login_state",
                                            new TimeoutTimer(new TimeoutTimer.Callback() {

                                                @Override
                                                public final void onTimeout() {
                                                    synchronized (pendingRequests) {
                                                        // The timer shows NOT_RESPONDING only if the entry
                                                        // is still present; a reply that already removed it
                                                        // in dispatchMessage wins.
                                                        if (pendingRequests
                                                                .remove("/login_state") != null) {
                                                            showState(Navigator.NOT_RESPONDING);
                                                        }
                                                    }
                                                }
                                            }).start(7000));
                                }
                            } else {
                                // A failed send to a node switches straight to NOT_CONNECTED, with
                                // no timer started.
                                showState(Navigator.NOT_CONNECTED);
                            }
                        }
                    });
                } else {
                    break;
                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(final int cause) {
        showState(Navigator.NOT_CONNECTED);
    }

    @Override
    public void onConnectionFailed(@NonNull final ConnectionResult result) {
        showState(Navigator.NOT_CONNECTED);
    }

    @Override
    public final void onMessageReceived(@NonNull final MessageEvent messageEvent) {
        // Incoming Wearable messages take the same route as the service broadcasts handled by
        // ServiceMessageReceiver.
        dispatchMessage(messageEvent.getPath(), messageEvent.getData());
    }

    /**
     * Routes a reply by path after first stopping its timeout; unknown paths still cancel their
     * timer but otherwise do nothing.
     */
    private void dispatchMessage(@NonNull final String path, @NonNull final byte[] data) {
        Log.d("MainActivity", "onMessageReceived() message " + path);

        synchronized (pendingRequests) {
            // Removing the entry here makes a later timeout for the same path find nothing, so
            // NOT_RESPONDING or the timeout toast cannot follow a reply.
            TimeoutTimer timer = pendingRequests.remove(path);

            Log.d("MainActivity", "onMessageReceived() remaining " + pendingRequests);
            if (timer != null) {
                timer.cancel();
            }
        }

        switch (path) {

            case "/login_state":
                if (data != null) {
                    Log.d(getClass().getSimpleName(), "HandleMessage: " + new String(data));
                    handler.post(new Runnable() {

                        @Override
                        public final void run() {

                            // Only the exact text "logged_in" counts as logged in; any other
                            // payload, such as an empty one, shows NOT_LOGGED_IN.
                            if (TextUtils.equals("logged_in", new String(data))) {
                                showState(Navigator.CONNECTED);
                            } else {
                                showState(Navigator.NOT_LOGGED_IN);
                            }

                        }
                    });
                }
                break;

            case "/checkin":
                // The check-in and message replies share one handler and differ only in which
                // stored callback receives the result.
                handleMessageData(data, checkinCallback);
                break;

            case "/message":
                handleMessageData(data, messageCallback);
                break;

            default:
        }
    }

    private void handleMessageData(@NonNull final byte[] data,
                                   @Nullable final MainView.VoidCallback callback) {

        if (callback != null) {
            // The field is cleared before the result is posted, and only if it still refers to
            // this callback: a second copy of the same reply finds no callback, and a callback
            // from a newer request survives.
            clearCallback(callback);

            // Boolean.valueOf is true only for "true" in any letter case, so "TRUE" gives true
            // while "yes" or "1" give false.
            final boolean result = Boolean.valueOf(new String(data));
            Log.d("MainActivity", "handleMessageData result: " + result);
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    callback.onResult(result);
                }
            });
        } else {
            Log.d("MainActivity", "ActionCallback is null");
        }
    }

    /**
     * Compares by identity; if one object were stored in both fields, only messageCallback would
     * be cleared.
     */
    final void clearCallback(@Nullable final MainView.VoidCallback callback) {

        if (callback == messageCallback) {
            messageCallback = null;
        } else if (callback == checkinCallback) {
            checkinCallback = null;
        }
    }

    private void showState(@NonNull final Navigator state) {

        // Clearing the container first keeps exactly one state view inside it.
        container.removeAllViews();
        switch (state) {

            case CONNECTED: {
                final View root = inflater.inflate(R.layout.grid_pager_view, container, true);
                // The pager is created only in the CONNECTED state, and this activity is passed as
                // the MainView the pages call back into.
                final MainPagerAdapter pagerAdapter = new MainPagerAdapter(MainActivity.this, state, MainActivity.this);

                pager = (GridViewPager) root.findViewById(R.id.pager);
                pager.setAdapter(pagerAdapter);
            }
            break;

            case NOT_LOGGED_IN: {
                final View connectionMissing = inflater.inflate(R.layout.failed_view,
                        container, true);

                final TextView txtContent = (TextView) connectionMissing
                        .findViewById(R.id.txt_content);

                txtContent.setText(R.string.state_not_logged_in);

                final View retryButton = connectionMissing.findViewById(R.id.retry_container);
                retryButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(final View v) {
                        retryConnection();
                    }
                });
            }
            break;

            case NOT_CONNECTED: {
                final View connectionMissing = inflater.inflate(R.layout.failed_view,
                        container, true);
                final TextView txtContent =
                        (TextView) connectionMissing.findViewById(R.id.txt_content);
                txtContent.setText(R.string.state_not_connected);

                final View retryButton = connectionMissing.findViewById(R.id.retry_container);
                retryButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(final View v) {
                        retryConnection();
                    }
                });
            }
            break;

            case NOT_RESPONDING: {
                final View connectionMissing = inflater.inflate(R.layout.failed_view,
                        container, true);

                final TextView txtContent =
                        (TextView) connectionMissing.findViewById(R.id.txt_content);
                txtContent.setText(R.string.state_connection_timeout);

                final View retryButton = connectionMissing.findViewById(R.id.retry_container);
                retryButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(final View v) {
                        retryConnection();
                    }
                });
            }
            break;

            case CONNECTING: {
                inflater.inflate(R.layout.connecting_view, container, true);
            }
            break;
            default:
        }
    }

    /**
     * Sends path and data to every node and, for each send that succeeds, arms a timeout for that
     * path; on timeout the callback gets false, is cleared and a timeout toast is shown. A failed
     * send shows NOT_CONNECTED instead.
     */
    private void sendMessage(@NonNull final String path,
                             @Nullable final byte[] data,
                             final long timeoutMillis,
                             @Nullable final MainView.VoidCallback callback) {
        for (final Node node : nodes) {

            Wearable.MessageApi.sendMessage(apiClient, node.getId(), path, data)
                    .setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                        @Override
                        public final void onResult(@NonNull final MessageApi.SendMessageResult sendMessageResult) {
                            if (sendMessageResult.getStatus().getStatusCode() == 0) {

                                synchronized (pendingRequests) {
                                    // With several nodes, each later success replaces the timer
                                    // stored under the path, and the replaced one is cancelled
                                    // below, so only the newest deadline can fire.
                                    final TimeoutTimer replaced = pendingRequests.put(path,
                                            new TimeoutTimer(new TimeoutTimer.Callback() {

                                                @Override
                                                public final void onTimeout() {
                                                    synchronized (pendingRequests) {
                                                        pendingRequests.remove(path);
                                                    }

                                                    if (callback != null) {
                                                        callback.onResult(false);
                                                    }

                                                    clearCallback(callback);
                                                    Toast.makeText(MainActivity.this,
                                                            R.string.state_connection_timeout,
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            }).start(timeoutMillis));
                                    if (replaced != null) {
                                        replaced.cancel();
                                    }
                                }
                            } else {
                                showState(Navigator.NOT_CONNECTED);
                            }
                        }
                    });
        }
    }

    @Override
    public final void requestCheckin(final MainView.VoidCallback callback) {
        checkinCallback = callback;
        // Check-in replies are given 12000 ms, while speech messages get 7000 ms.
        sendMessage("/checkin", null, 12000, checkinCallback);
    }

    @Override
    public final void requestSpeech(final MainView.VoidCallback callback) {
        messageCallback = callback;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Request code 0 marks speech input in onActivityResult; the callback stays stored until
        // that result arrives.
        startActivityForResult(intent, 0);
    }

    @Override
    @SuppressWarnings({"WrongConstant"})
    protected void onActivityResult(final int requestCode,
                                    final int resultCode,
                                    final Intent data) {

        if (requestCode == 0) {

            if (resultCode == RESULT_OK) {
                final ArrayList<String> results =
                        data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                // Only the recognizer's first result is sent, as bytes in the platform default
                // charset.
                sendMessage("/message", results.get(0).getBytes(),
                        7000, messageCallback);
            } else {
                // Cancelled or failed speech input reports false right away and drops the callback
                // without sending anything.
                if (messageCallback != null) {
                    messageCallback.onResult(false);
                }
                clearCallback(messageCallback);
            }
        } else if (requestCode == 1) {

            // Result codes of FamilyActivity: 102 no connection, 101 phone not responding
            if (resultCode == RESULT_OK) {
                // RESULT_OK means FamilyActivity sent a navigation request, so this screen closes
                // as well.
                finish();
            } else if (resultCode == 102) {
                showState(Navigator.NOT_CONNECTED);
            } else if (resultCode == 101) {
                Toast.makeText(this, R.string.state_connection_timeout,
                        Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void showConfirmation(@NonNull final String message) {
        final Intent intent = new Intent(this, ConfirmationActivity.class);
        intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE,
                ConfirmationActivity.SUCCESS_ANIMATION);
        intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, message);
        startActivity(intent);
    }

    @Override
    public final void openFamilyActivity() {
        // Request code 1 marks FamilyActivity in onActivityResult.
        startActivityForResult(new Intent(MainActivity.this, FamilyActivity.class), 1);
    }

    @Override
    public final boolean isOnFirstPage() {
        // The pager is assigned only after the CONNECTED view has been shown, so both page checks
        // need that state first; getCurrentItem().y is the row index.
        return pager.getCurrentItem().y == 0;
    }

    @Override
    public final boolean isOnSecondPage() {
        return pager.getCurrentItem().y == 1;
    }

    @Override
    public final void retryConnection() {
        showState(Navigator.CONNECTING);
        // The connecting view is shown before reconnecting, so the screen stays in that state
        // until a connection callback or a reply replaces it.
        apiClient.reconnect();
    }

    public final class ServiceMessageReceiver extends BroadcastReceiver {

        public ServiceMessageReceiver() {

        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            final String path = intent.getStringExtra("path_from_service");
            final byte[] data = intent.getByteArrayExtra("data_from_service");

            // Both extras must be present; a broadcast missing either one is dropped.
            if (path != null && data != null) {
                MainActivity.this.dispatchMessage(path, data);
            }
        }
    }
}
