/*
 * View holder for a member card: it gives the card a white card background, passes the card view
 * to the base class's bindClickListener, and wires the resend-invitation link to a separate
 * listener.
 */
package net.zalmevex.android.ui.member;

import android.view.View;

import butterknife.ButterKnife;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.ui.ModelClickViewHolder;

public final class MemberViewHolder extends ModelClickViewHolder<MemberItem, MemberLayout> {

    final int spacing;
    final View parentView;

    public MemberViewHolder(final MemberLayout itemView,
                            final ItemClickListener<MemberItem> itemClickListener,
                            final ItemProvider<MemberItem> itemProvider,
                            final View.OnClickListener retryInvitationListener) {
        super(itemView, itemClickListener, itemProvider);
        parentView = ButterKnife.findById(itemView, R.id.single_member_parent);
        // spacing_small as a pixel offset, which truncates the dimension rather than rounding it.
        spacing = itemView.getResources().getDimensionPixelOffset(R.dimen.spacing_small);
        parentView.setBackgroundResource(R.drawable.card_white_background);
        bindClickListener(parentView);
        final View resendInvitationLink = ButterKnife.findById(itemView, R.id.resend_invitation_text_view_button);
        // The link is only wired when the inflated layout contains it; otherwise the retry
        // listener goes unused.
        if (resendInvitationLink != null) {
            resendInvitationLink.setOnClickListener(retryInvitationListener);
        }
    }
}
