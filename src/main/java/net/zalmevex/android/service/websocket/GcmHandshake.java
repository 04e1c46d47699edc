/*
 * Extends the RFC 6455 draft so that each client handshake request also carries the
 * X-GCM-Registration-ID header when an ID was given. A null ID leaves the request as the base
 * draft built it. copyInstance passes the ID on, so copies add the same header.
 */
package net.zalmevex.android.service.websocket;

import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ClientHandshakeBuilder;

/**
 * Adds GCM ID to the WebSocket handshake as a header.
 */
public final class GcmHandshake extends Draft_17 {

    protected final String gcmId;

    public GcmHandshake(String gcmId) {
        super();
        this.gcmId = gcmId;
    }

    @Override public final ClientHandshakeBuilder postProcessHandshakeRequestAsClient(ClientHandshakeBuilder request) {
        super.postProcessHandshakeRequestAsClient(request);
        if (gcmId != null) {
            request.put("X-GCM-Registration-ID", gcmId);
        }
        return request;
    }

    @Override public final Draft copyInstance() {
        return new GcmHandshake(gcmId);
    }
}
