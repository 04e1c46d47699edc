/*
 * Dagger factory for the LeaveGroupActions handler. Each get() resolves a CircleService from its
 * provider and wraps it, together with the module, in a new LeaveCircleDialogAction cast to the
 * interface the adapter expects.
 */
package net.zalmevex.android.group.detail;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.zalmevex.android.fence.CircleService;

public final class LeaveGroupFactory implements Factory<GroupDetailsAdapter.LeaveGroupActions> {
  private final GroupDetailsActivity.GroupDetailsModule module;

  private final Provider<CircleService> dependencyProvider;

  @Override
  public GroupDetailsAdapter.LeaveGroupActions get() {
    return (GroupDetailsAdapter.LeaveGroupActions) checkNotNull(
        new LeaveCircleDialogAction(
            module, dependencyProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private LeaveGroupFactory(
      GroupDetailsActivity.GroupDetailsModule module,
      Provider<CircleService> dependencyProvider) {
    // These asserts only fire when assertions are enabled. With them off, a null provider is
    // stored and fails only when get() calls it.
    assert module != null;
    this.module = module;
    assert dependencyProvider != null;
    this.dependencyProvider = dependencyProvider;
  }

  public static Factory<GroupDetailsAdapter.LeaveGroupActions> create(
      GroupDetailsActivity.GroupDetailsModule module,
      Provider<CircleService> dependencyProvider) {
    return new LeaveGroupFactory(module, dependencyProvider);
  }
}
