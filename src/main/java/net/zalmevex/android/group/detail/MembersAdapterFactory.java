/*
 * Dagger factory that asks the module for its member action handler on every get(). If the module
 * returns null, checkNotNull throws a NullPointerException with the message below instead of
 * handing null to the adapter.
 */
package net.zalmevex.android.group.detail;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.internal.Factory;

// Injection delegate
public final class MembersAdapterFactory implements Factory<GroupDetailsAdapterMembers.MemberActions> {
  private final GroupDetailsActivity.GroupDetailsModule module;

  @Override
  public GroupDetailsAdapterMembers.MemberActions get() {
    return (GroupDetailsAdapterMembers.MemberActions) checkNotNull(
        module.provideMemberActionHandler(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private MembersAdapterFactory(GroupDetailsActivity.GroupDetailsModule module) {
    assert module != null;
    this.module = module;
  }

  public static Factory<GroupDetailsAdapterMembers.MemberActions> create(
      GroupDetailsActivity.GroupDetailsModule module) {
    return new MembersAdapterFactory(module);
  }
}
