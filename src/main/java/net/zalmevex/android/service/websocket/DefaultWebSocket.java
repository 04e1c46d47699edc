package net.zalmevex.android.service.websocket;

import android.net.SSLCertificateSocketFactory;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.util.Collection;

import javax.net.SocketFactory;

import net.zalmevex.android.service.websocket.messages.client.ClientMessage;
import net.zalmevex.android.service.websocket.messages.server.ServerLocationMessages;
import net.zalmevex.android.service.websocket.messages.server.ServerSideLocationRequestMessage;
import net.zalmevex.android.util.Preconditions;

import org.java_websocket.exceptions.WebsocketNotConnectedException;

/**
 * Holds one client at a time; connect creates a new one, and disconnect sets it to null.
 */
public final class DefaultWebSocket implements IWebSocket {

    final com.squareup.moshi.m moshi;
    /**
     * Set before the client exists, so isConnecting is true during setup; the open, close and
     * error callbacks clear it.
     */
    boolean connecting;
    org.java_websocket.a.a_2 client;

    public DefaultWebSocket(com.squareup.moshi.m moshi) {
        this.moshi = moshi;
    }

    @Override public final void connect(URI uri, org.java_websocket.b.a_2 handshakeFactory, WebSocketListener listener) {
        this.connecting = true;

        try {
            // The socket is created here and handed to the client before the client's thread
            // starts.
            SocketFactory factory = SSLCertificateSocketFactory.getDefault();
            Socket socket = factory.createSocket();
            client = new org.java_websocket.a.a_2(uri, handshakeFactory) {
                @Override public void a() {
                    connecting = false;
                    listener.onOpen();
                }

                @Override public void a(String message) {
                    try {
                        // The request type is tested first, so a request message is never parsed
                        // as a location list even if its text contains "locations"; other messages
                        // are ignored.
                        if (message.contains("location_request")) {
                            c.a.a_2.a("WebSocket").b("Received message of type location_request %s", message);
                            listener.onLocationRequest(moshi.a(ServerSideLocationRequestMessage.class).a(message));
                        } else if (message.contains("locations")) {
                            c.a.a_2.a("WebSocket").b("Received message of type locations %s", message);
                            ServerLocationMessages locations = moshi.a(ServerLocationMessages.class)
                                    .a(message);
                            listener.onLocations(locations.getLocations());
                        }
                    } catch (IOException e) {
                        c.a.a_2.c(e, e.getMessage());
                    }
                }

                @Override public void a(int i, String s) {
                    connecting = false;
                    listener.onClose(i, s);
                }

                @Override public void a(Exception e) {
                    connecting = false;
                    listener.onError(e);
                }
            };
            // Both checks reject a client that already has a socket or a thread.
            if (client.e != null) {
                throw new IllegalStateException("socket has already been set");
            }
            client.e = socket;
            if (client.f != null) {
                throw new IllegalStateException("WebSocketClient objects are not reuseable");
            }
            // the client connects on its own thread
            client.f = new Thread(client);
            client.f.start();
        } catch (Exception e) {
            c.a.a_2.c(e, e.getMessage());
        }
    }

    @Override public final boolean isConnected() {
        return client != null && client.d.c();
    }

    @Override public final boolean isConnecting() {
        // The connecting flag also covers the gap between connect() and the client's own
        // connecting state.
        return (client != null && client.d.i == org.java_websocket.a_2.a_3.CONNECTING) || connecting;
    }

    @Override public final void disconnect() {
        if (client != null) {
            c.a.a_2.a("WebSocket").b("Closing webSocketClient");
            if (this.client.f != null) {
                // Closes with code 1000, normal closure, only if the client's thread was started.
                this.client.d.a(1000, "", false);
            }
        }
        // Cleared either way, so isConnected reports false afterwards.
        client = null;
    }

    @Override public final void send(ClientMessage message) throws WebSocketNotConnectedException {
        org.java_websocket.a.a_2 client = Preconditions.requireNonNull(this.client, "webSocketClient is null");

        String messageData = message.encode(moshi);
        try {
            org.java_websocket.c_2 connection = client.d;
            if (messageData == null) {
                throw new IllegalArgumentException("Cannot send 'null' data to a WebSocketImpl.");
            }
            connection.a((Collection) connection.k.a(messageData, connection.l == org.java_websocket.a_2.b_2.CLIENT));
            c.a.a_2.a("WebSocket").b("Sent message %s", messageData);
        } catch (WebsocketNotConnectedException e) {
            throw new WebSocketNotConnectedException(e);
        }
    }
}
