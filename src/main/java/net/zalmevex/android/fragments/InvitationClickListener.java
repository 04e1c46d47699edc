/*
 * Click handler bound to one invitation row. It keeps the row view, invitation model and progress
 * bar given at creation and forwards them to the fragment's resendInvitation.
 */
package net.zalmevex.android.fragments;

import android.view.View;
import android.widget.ProgressBar;

import net.zalmevex.android.model.InvitationModel;

final class InvitationClickListener implements View.OnClickListener {
    private final MemberFragment fragment;
    private final View view;
    private final InvitationModel model;
    private final ProgressBar progressBar;

    private InvitationClickListener(MemberFragment fragment, View view, InvitationModel model, ProgressBar progressBar) {
        this.fragment = fragment;
        this.view = view;
        this.model = model;
        this.progressBar = progressBar;
    }

    public static View.OnClickListener create(MemberFragment fragment, View view, InvitationModel model, ProgressBar progressBar) {
        return new InvitationClickListener(fragment, view, model, progressBar);
    }

    @Override
    public final void onClick(View view) {
        // this.view is the row captured at creation; the clicked view passed in as a parameter is
        // ignored.
        fragment.resendInvitation(this.view, model, progressBar);
    }
}
