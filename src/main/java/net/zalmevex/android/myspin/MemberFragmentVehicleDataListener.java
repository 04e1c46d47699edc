package net.zalmevex.android.myspin;

import com.bosch.myspin.serversdk.e_2;

/**
 * Every event goes to MemberFragment.handleVehicleData; the long argument is dropped.
 */
final class MemberFragmentVehicleDataListener implements e_2 {
	private final MemberFragment fragment;

	MemberFragmentVehicleDataListener(MemberFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void a(long l, com.bosch.myspin.serversdk.vehicledata.a_2 data) {
		MemberFragment.handleVehicleData(this.fragment, data);
	}
}
