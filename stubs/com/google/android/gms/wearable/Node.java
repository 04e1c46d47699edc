// Stand-in for Google Play services (client API 8.x/9.x): a device (here: a program) of the network.
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    boolean isNearby();
}
