package net.zalmevex.android.myspin;

/**
 * The emitted value is ignored; every emission refreshes the member list.
 */
final class MembersFragmentCallback implements rx.functions.Action1 {
	private final MembersFragment fragment;

	MembersFragmentCallback(MembersFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void call(Object obj) {
		this.fragment.adapter.notifyDataSetChanged();
	}
}
