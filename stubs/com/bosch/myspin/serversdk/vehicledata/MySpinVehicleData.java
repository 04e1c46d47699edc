// Stand-in for the mySPIN server SDK's vehicle data (Bosch mySPIN server SDK, not served; the build
// names it com.bosch.myspin.serversdk.vehicledata.a_2): the values of one update from the head unit.
package com.bosch.myspin.serversdk.vehicledata;

import android.os.Bundle;

public final class MySpinVehicleData {

    private final Bundle values;

    public MySpinVehicleData(Bundle values) {
        this.values = new Bundle(values);
    }

    /** The value under the name, e.g. "value" for the NMEA sentence of a position update. */
    public Object get(String name) {
        return values.get(name);
    }
}
