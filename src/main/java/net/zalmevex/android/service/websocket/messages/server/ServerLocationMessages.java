/*
 * Wrapper for a batch of server location messages; getLocations returns null until the list field
 * is filled.
 */
package net.zalmevex.android.service.websocket.messages.server;

import java.util.List;

public class ServerLocationMessages {
    List<ServerLocationMessage> locations;

    public List<ServerLocationMessage> getLocations() {
        return locations;
    }
}
