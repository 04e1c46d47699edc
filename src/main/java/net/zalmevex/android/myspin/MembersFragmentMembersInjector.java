/*
 * Dagger members injector for MembersFragment: create wraps a CircleDataSource provider, and
 * injectMembers assigns a value taken from it to the fragment's circleRepository field.
 */
package net.zalmevex.android.myspin;

import javax.inject.Provider;

import dagger.MembersInjector;

import net.zalmevex.android.data.CircleDataSource;

public final class MembersFragmentMembersInjector implements MembersInjector {
	private final Provider<CircleDataSource> dataSourceProvider;

	@Override
	public final void injectMembers(Object instance) {
		MembersFragment fragment = (MembersFragment) instance;
		if (fragment == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		// A value is requested from the provider on every call; whether it is the same object each
		// time is up to the provider.
		fragment.circleRepository = dataSourceProvider.get();
	}

	private MembersFragmentMembersInjector(Provider<CircleDataSource> obj) {
		// The assert only runs when assertions are enabled; otherwise a null provider is accepted
		// here.
		assert obj != null;
		dataSourceProvider = obj;
	}

	public static MembersInjector<MembersFragment> create(Provider<CircleDataSource> obj) {
		return new MembersFragmentMembersInjector(obj);
	}
}
