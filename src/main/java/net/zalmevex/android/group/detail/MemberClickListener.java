/*
 * Click listener for a member row. It keeps the member captured at bind time and passes it to
 * onEditMember of the member actions held by the given GroupDetailsAdapterMembers.
 */
package net.zalmevex.android.group.detail;

import android.view.View;

import net.zalmevex.android.model.UserModel;

final class MemberClickListener implements View.OnClickListener {
    private final GroupDetailsAdapterMembers members;
    private final UserModel model;

    private MemberClickListener(GroupDetailsAdapterMembers members, UserModel model) {
        this.members = members;
        this.model = model;
    }

    public static View.OnClickListener create(GroupDetailsAdapterMembers members, UserModel model) {
        return new MemberClickListener(members, model);
    }

    @Override
    public void onClick(View v) {
        members.memberActions.onEditMember(model);
    }
}
