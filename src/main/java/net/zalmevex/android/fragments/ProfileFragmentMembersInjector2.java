package net.zalmevex.android.fragments;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;

import net.zalmevex.android.fence.RequestExecutor;

/**
 * Sets ProfileFragment2.api from the RequestExecutor provider.
 */
public final class ProfileFragmentMembersInjector2
  implements MembersInjector<ProfileFragment2>
{
  private final Provider<RequestExecutor> provider;
  
  @Override
  public void injectMembers(ProfileFragment2 profileFragment)
  {
    // A null fragment fails at once with a clear message.
    if (profileFragment == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    profileFragment.api = DoubleCheck.lazy(provider);
  }
  
  private ProfileFragmentMembersInjector2(Provider<RequestExecutor> paramProvider)
  {
    // Checked only when assertions are enabled.
    assert (paramProvider != null);
    provider = paramProvider;
  }
  
  public static MembersInjector<ProfileFragment2> create(Provider<RequestExecutor> paramProvider)
  {
    return new ProfileFragmentMembersInjector2(paramProvider);
  }
}
