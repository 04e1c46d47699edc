/*
 * Packages a deferred showVehicleLocation call as a Runnable: fragment and location are captured
 * at creation, and the map update happens only when run() is called.
 */
package net.zalmevex.android.myspin;

import com.bosch.myspin.serversdk.maps.MySpinLatLng;

/**
 * Holds fragment and location so a later run() can call MemberFragment.showVehicleLocation.
 */
final class MemberFragmentMapRunnable implements Runnable {
	private final MemberFragment fragment;
	private final MySpinLatLng location;

	private MemberFragmentMapRunnable(MemberFragment fragment, MySpinLatLng location) {
		this.fragment = fragment;
		this.location = location;
	}

	/**
	 * The constructor is private, so this factory is the only way to build one; the location
	 * reference is stored as given.
	 */
	public static Runnable create(MemberFragment fragment, MySpinLatLng location) {
		return new MemberFragmentMapRunnable(fragment, location);
	}

	@Override
	public final void run() {
		this.fragment.showVehicleLocation(this.location);
	}
}
