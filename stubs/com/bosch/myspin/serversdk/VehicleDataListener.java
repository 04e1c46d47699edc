// Stand-in for the mySPIN server SDK's vehicle-data listener (Bosch mySPIN server SDK, not served;
// the build names it com.bosch.myspin.serversdk.e_2).
package com.bosch.myspin.serversdk;

import com.bosch.myspin.serversdk.vehicledata.MySpinVehicleData;

public interface VehicleDataListener {

    /** A value the head unit sent, under its key. */
    void onVehicleDataUpdate(long key, MySpinVehicleData data);
}
