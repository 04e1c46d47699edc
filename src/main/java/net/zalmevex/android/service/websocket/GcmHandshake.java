package net.zalmevex.android.service.websocket;

/**
 * Adds GCM ID to the WebSocket handshake as a header.
 */
public final class GcmHandshake extends org.java_websocket.b.c_2 {

    protected final String gcmId;

    public GcmHandshake(String gcmId) {
        super();
        this.gcmId = gcmId;
    }

    /**
     * Base handshake fields are set first; the header is added only when an ID exists.
     */
    @Override public final org.java_websocket.d.b_2 a(org.java_websocket.d.b_2 request) {
        super.a(request);
        if (gcmId != null) {
            request.a("X-GCM-Registration-ID", gcmId);
        }
        return request;
    }

    /**
     * Returns a new GcmHandshake with the same ID, so every copy sends the same header.
     */
    @Override public final org.java_websocket.b.a_2 a() {
        return new GcmHandshake(gcmId);
    }
}
