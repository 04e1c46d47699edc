/*
 * Implements IWebSocket on top of the Java-WebSocket client. connect builds an anonymous
 * WebSocketClient whose callbacks forward open, close, error and parsed server messages to the
 * WebSocketListener. send encodes a ClientMessage with the shared Moshi and writes it as text. The
 * connecting flag and the client field are the shared state: isConnecting and isConnected read
 * them, and disconnect closes and drops the client so the next connect builds a fresh one.
 * Callbacks arrive on the client's own thread, not on the caller's.
 */
package net.zalmevex.android.service.websocket;

import android.net.SSLCertificateSocketFactory;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;

import javax.net.SocketFactory;

import com.squareup.moshi.Moshi;

import net.zalmevex.android.service.websocket.messages.client.ClientMessage;
import net.zalmevex.android.service.websocket.messages.server.ServerLocationMessages;
import net.zalmevex.android.service.websocket.messages.server.ServerSideLocationRequestMessage;
import net.zalmevex.android.util.Preconditions;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import timber.log.Timber;

public final class DefaultWebSocket implements IWebSocket {

    final Moshi moshi;
    /**
     * Set at the start of connect and cleared on open, close, error or a failed setup, so it
     * covers the time before the library reports its own CONNECTING state.
     */
    boolean connecting;
    WebSocketClient client;

    public DefaultWebSocket(Moshi moshi) {
        this.moshi = moshi;
    }

    @Override public final void connect(URI uri, Draft handshakeFactory, WebSocketListener listener) {
        this.connecting = true;

        try {
            SocketFactory factory = SSLCertificateSocketFactory.getDefault();
            Socket socket = factory.createSocket();
            client = new WebSocketClient(uri, handshakeFactory) {
                @Override public void onOpen(ServerHandshake handshake) {
                    connecting = false;
                    listener.onOpen();
                }

                @Override public void onMessage(String message) {
                    try {
                        // Routing is by substring, not by a parsed type field. A text containing
                        // location_request is checked first and wins even if it also contains
                        // locations, and a text with neither is dropped without notice.
                        if (message.contains("location_request")) {
                            Timber.tag("WebSocket").i("Received message of type location_request %s", message);
                            listener.onLocationRequest(moshi.adapter(ServerSideLocationRequestMessage.class).fromJson(message));
                        } else if (message.contains("locations")) {
                            Timber.tag("WebSocket").i("Received message of type locations %s", message);
                            ServerLocationMessages locations = moshi.adapter(ServerLocationMessages.class)
                                    .fromJson(message);
                            listener.onLocations(locations.getLocations());
                        }
                    } catch (IOException e) {
                        // A parse failure is only logged; the listener hears nothing for that
                        // message.
                        Timber.w(e, e.getMessage());
                    }
                }

                @Override public void onClose(int i, String s, boolean remote) {
                    connecting = false;
                    listener.onClose(i, s);
                }

                @Override public void onError(Exception e) {
                    connecting = false;
                    listener.onError(e);
                }
            };
            // Both calls reject a client that already has a socket or a thread.
            client.setSocket(socket);
            // the client connects on its own thread
            client.connect();
        } catch (Exception e) {
            // Any failure while building the socket or starting the client goes down the same
            // onError path as a runtime error, with the flag cleared so isConnecting stops
            // reporting true.
            Timber.w(e, e.getMessage());
            connecting = false;
            listener.onError(e);
        }
    }

    @Override public final boolean isConnected() {
        return client != null && client.getConnection().isOpen();
    }

    @Override public final boolean isConnecting() {
        // True while the library is handshaking or while the flag is still set, so a caller asking
        // between connect and the handshake already sees a connection in progress.
        return (client != null && client.getReadyState() == WebSocket.READYSTATE.CONNECTING) || connecting;
    }

    @Override public final void disconnect() {
        if (client != null) {
            Timber.tag("WebSocket").i("Closing webSocketClient");
            this.client.close();
        }
        // Dropping the reference makes isConnected return false and send fail until the next
        // connect.
        client = null;
    }

    @Override public final void send(ClientMessage message) throws WebSocketNotConnectedException {
        // Fails here through Preconditions.requireNonNull when connect never ran or disconnect has
        // cleared the client.
        WebSocketClient client = Preconditions.requireNonNull(this.client, "webSocketClient is null");

        String messageData = message.encode(moshi);
        try {
            // A null text is rejected with IllegalArgumentException.
            client.send(messageData);
            Timber.tag("WebSocket").i("Sent message %s", messageData);
        } catch (WebsocketNotConnectedException e) {
            // The library's exception is rewrapped in the interface's own unchecked type, which is
            // the type WebSocketService.onOpen catches.
            throw new WebSocketNotConnectedException(e);
        }
    }
}
