package net.zalmevex.android.myspin;

import com.bosch.myspin.serversdk.maps.e;

/**
 * Holds fragment and map so a later run() can call MemberFragment.updateMap with both.
 */
final class MemberFragmentMapRunnable implements Runnable {
	private final MemberFragment fragment;
	private final e map;

	private MemberFragmentMapRunnable(MemberFragment fragment, e map) {
		this.fragment = fragment;
		this.map = map;
	}

	public static Runnable create(MemberFragment fragment, e map) {
		return new MemberFragmentMapRunnable(fragment, map);
	}

	@Override
	public final void run() {
		MemberFragment.updateMap(this.fragment, this.map);
	}
}
