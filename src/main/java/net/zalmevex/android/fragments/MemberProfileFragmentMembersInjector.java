/*
 * Dagger members injector that fills MemberProfileFragment's api field. create builds it around a
 * RequestExecutor provider, and injectMembers runs once for each fragment passed in.
 */
package net.zalmevex.android.fragments;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;

import net.zalmevex.android.fence.RequestExecutor;

/**
 * Sets MemberProfileFragment.api from the RequestExecutor provider.
 */
public final class MemberProfileFragmentMembersInjector
  implements MembersInjector<MemberProfileFragment>
{
  private final Provider<RequestExecutor> provider;
  
  @Override
  public void injectMembers(MemberProfileFragment profileFragment)
  {
    // A null fragment fails at once with a NullPointerException.
    if (profileFragment == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // DoubleCheck.lazy makes the executor come from the provider on the first get() and be reused
    // afterwards. Each injection gets its own wrapper.
    profileFragment.api = DoubleCheck.lazy(provider);
  }
  
  private MemberProfileFragmentMembersInjector(Provider<RequestExecutor> paramProvider)
  {
    // This check runs only when assertions are enabled.
    assert (paramProvider != null);
    provider = paramProvider;
  }
  
  public static MembersInjector<MemberProfileFragment> create(Provider<RequestExecutor> paramProvider)
  {
    return new MemberProfileFragmentMembersInjector(paramProvider);
  }
}
