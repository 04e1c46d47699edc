package net.zalmevex.android.myspin;

import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.data.Member;

// Makes main activity perform the navigation, not the Fragments themselves

interface MyspinNavigator {

    /**
     * MyspinActivity implements these by replacing the single fragment in its container.
     */
    void showGroups();

    void showMembers();

    void showMemberDetail(Member member, CircleModel group);

    void sendMemberLocation(Member member);

    void sendMemberContact(Member member);

}
