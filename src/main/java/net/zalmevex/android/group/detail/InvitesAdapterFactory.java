/*
 * Dagger factory that supplies the InvitationActions handler for the invites section. Each get()
 * builds a new InvitationAcceptCallback from the module and a freshly requested InvitationService.
 * The null check wraps a value that comes straight from a constructor, so it cannot fail.
 */
package net.zalmevex.android.group.detail;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.zalmevex.android.fence.InvitationService;

// Injection delegate
public final class InvitesAdapterFactory implements Factory<GroupDetailsAdapterInvites.InvitationActions> {
  private final GroupDetailsActivity.GroupDetailsModule module;

  /**
   * The service is requested from this provider on every get(), not once at creation.
   */
  private final Provider<InvitationService> dependencyProvider;

  @Override
  public GroupDetailsAdapterInvites.InvitationActions get() {
    return (GroupDetailsAdapterInvites.InvitationActions) checkNotNull(
        new InvitationAcceptCallback(
            module, dependencyProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private InvitesAdapterFactory(
      GroupDetailsActivity.GroupDetailsModule module,
      Provider<InvitationService> dependencyProvider) {
    assert module != null;
    this.module = module;
    assert dependencyProvider != null;
    this.dependencyProvider = dependencyProvider;
  }

  public static Factory<GroupDetailsAdapterInvites.InvitationActions> create(
      GroupDetailsActivity.GroupDetailsModule module,
      Provider<InvitationService> dependencyProvider) {
    return new InvitesAdapterFactory(module, dependencyProvider);
  }
}
