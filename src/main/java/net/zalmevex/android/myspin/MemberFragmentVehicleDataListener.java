/*
 * Adapts MemberFragment to the MySpin VehicleDataListener interface by forwarding each update's
 * data object to the fragment given to the constructor.
 */
package net.zalmevex.android.myspin;

import com.bosch.myspin.serversdk.VehicleDataListener;
import com.bosch.myspin.serversdk.vehicledata.MySpinVehicleData;

/**
 * Every event goes to MemberFragment.onVehicleDataUpdate; the long argument is dropped.
 */
final class MemberFragmentVehicleDataListener implements VehicleDataListener {
	private final MemberFragment fragment;

	MemberFragmentVehicleDataListener(MemberFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onVehicleDataUpdate(long l, MySpinVehicleData data) {
		this.fragment.onVehicleDataUpdate(data);
	}
}
