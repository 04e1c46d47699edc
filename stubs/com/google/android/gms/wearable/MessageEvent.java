// Stand-in for Google Play services (client API 8.x/9.x): a message received from a node.
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
