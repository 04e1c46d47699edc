package net.zalmevex.android.group.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.UserModel;

/**
 * The member rows of the group details list: what they need to bind and what a tap on them does.
 */
public final class GroupDetailsAdapterMembers {

    final Context context;
    final MemberActions memberActions;
    /**
     * The circle the members' tracking modes are looked up for.
     */
    final String groupId;

    GroupDetailsAdapterMembers(FamilonetApplication context, MemberActions memberActions, String groupId) {
        this.context = context;
        this.memberActions = memberActions;
        this.groupId = groupId;
    }

    /**
     * A tap on a member row edits the member; a tap on its remove icon removes it.
     */
    public interface MemberActions {
        void onEditMember(UserModel member);

        void onRemoveMember(UserModel member);
    }

    static final class MemberViewHolder extends RecyclerView.ViewHolder {
        final View view;
        final ImageView leftImage;
        final TextView title;
        final ImageView rightImage;

        MemberViewHolder(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.group_details_member);
            leftImage = (ImageView) itemView.findViewById(R.id.group_details_member_image);
            title = (TextView) itemView.findViewById(R.id.group_details_member_title);
            rightImage = (ImageView) itemView.findViewById(R.id.group_details_member_remove);
        }
    }
}
