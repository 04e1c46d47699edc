package net.zalmevex.android.myspin;

/**
 * The emitted value is ignored; every emission triggers refreshMembers.
 */
final class MembersFragmentCallback implements rx.b.b_2 {
	private final MembersFragment fragment;

	MembersFragmentCallback(MembersFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void call(Object obj) {
		MembersFragment.refreshMembers(this.fragment);
	}
}
