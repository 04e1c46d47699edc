package net.zalmevex.android.service.websocket;

import java.net.URI;

import net.zalmevex.android.service.websocket.messages.client.ClientMessage;

/**
 * Abstraction over one websocket connection; WebSocketService calls the connection only through
 * these methods, so another implementation can be swapped in.
 */
public interface IWebSocket {
    /**
     * Connect to a websocket
     *
     * @param uri      the URI to connect to
     * @param draft    the handshake draft
     * @param listener the listener that will receive connect/disconnect as well as message callbacks
     */
    void connect(URI uri, org.java_websocket.drafts.Draft draft, WebSocketListener listener);

    /**
     * Send a message to the websocket
     *
     * @param message the message to send
     * @throws WebSocketNotConnectedException if the websocket isn't connected
     */
    void send(ClientMessage message) throws WebSocketNotConnectedException;

    /**
     * Returns true if the websocket is connected and ready to send/receive messages
     *
     * @return whether socket is currently connected or not
     */
    boolean isConnected();

    /**
     * Returns true if the websocket is currently connecting, but has not yet connected
     *
     * @return whether socket is currently connecting or not
     */
    boolean isConnecting();

    /**
     * Disconnect the websocket, if it is connected or is connecting.
     */
    void disconnect();

    /**
     * We tried to send a message, but the websocket is not connected.
     */
    class WebSocketNotConnectedException extends RuntimeException {
        /**
         * The library's failure is wrapped in this unchecked type so callers catch a single type
         * that need not be declared.
         */
        public WebSocketNotConnectedException(Throwable cause) {
            super(cause);
        }
    }
}
