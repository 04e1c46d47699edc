// Stand-in for com.bosch.myspin.serversdk.MySpinManager (Bosch mySPIN server SDK, not served):
// the base of the SDK's feature managers; the in-tree navigation manager extends it.
package com.bosch.myspin.serversdk;

import android.location.Location;

public abstract class MySpinManager {

    /** Asks the head unit to navigate to the destination; true when it accepted the request. */
    public abstract boolean navigateTo(Location destination, String id);
}
