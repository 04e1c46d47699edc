/*
 * Finds each view of an invitation row by id and stores it in an InvitationViewHolder field. It
 * returns an unbinder that nulls those fields. Each lookup throws with the field's name if the id
 * is absent or the view is not of the field's type. Unbinding may happen once, since the unbinder
 * forgets its target and a repeat call throws.
 */
package net.zalmevex.android.group.picker;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.zalmevex.android.beta.R;

public class GroupPickerInvitationAdapterDelegate$InvitationViewHolder$$ViewBinder<T extends GroupPickerInvitationAdapterDelegate.InvitationViewHolder> implements ViewBinder<T> {
  /** Simple ViewBinder which applies views to fields within a target class. */
  @Override public final Unbinder bind(Finder finder, T object, Object source) {
    GroupPickerInvitationAdapterDelegate.InvitationViewHolder target = (GroupPickerInvitationAdapterDelegate.InvitationViewHolder) object;
    // The unbinder is made up front with the same target, so it clears the same seven fields this
    // method fills.
    Unbinder unbinder = new InvitationViewHolderUnbinder<>(target);

    View view;
    // Every field follows the same pattern. findRequiredView fails on a missing id, and castView
    // fails on a type mismatch.
    view = (View) finder.findRequiredView(source, R.id.invitation_item_name, "field 'txtGroupName'");
    target.txtGroupName = (TextView) finder.castView(view, R.id.invitation_item_name, "field 'txtGroupName'");
    // Each field is paired with the id given in its lookup here, which is the same id named in its
    // @BindView annotation.
    view = (View) finder.findRequiredView(source, R.id.invitation_item_latest_member, "field 'txtMembercount'");
    target.txtMembercount = (TextView) finder.castView(view, R.id.invitation_item_latest_member, "field 'txtMembercount'");
    view = (View) finder.findRequiredView(source, R.id.invitation_item_member_count, "field 'txtLatestMember'");
    target.txtLatestMember = (TextView) finder.castView(view, R.id.invitation_item_member_count, "field 'txtLatestMember'");
    view = (View) finder.findRequiredView(source, R.id.invitation_item_image, "field 'imgvGroupImage'");
    target.imgvGroupImage = (ImageView) finder.castView(view, R.id.invitation_item_image, "field 'imgvGroupImage'");
    // Both buttons are cast to Button, so the layout must use Button or a subclass at these ids.
    view = (View) finder.findRequiredView(source, R.id.invitation_item_btn_accept, "field 'btnAccept'");
    target.btnAccept = (Button) finder.castView(view, R.id.invitation_item_btn_accept, "field 'btnAccept'");
    view = (View) finder.findRequiredView(source, R.id.invitation_item_btn_dismiss, "field 'btnDismiss'");
    target.btnDismiss = (Button) finder.castView(view, R.id.invitation_item_btn_dismiss, "field 'btnDismiss'");
    // The progress bar is the last lookup. Any failure earlier leaves later fields unset.
    view = (View) finder.findRequiredView(source, R.id.invitation_item_progress, "field 'progressBar'");
    target.progressBar = (ProgressBar) finder.castView(view, R.id.invitation_item_progress, "field 'progressBar'");
    return unbinder;
  }

  protected static final class InvitationViewHolderUnbinder<T extends GroupPickerInvitationAdapterDelegate.InvitationViewHolder>
    implements Unbinder {
    private T target;

    protected InvitationViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind finds target already null and throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.txtGroupName = null;
      target.txtMembercount = null;
      target.txtLatestMember = null;
      target.imgvGroupImage = null;
      target.btnAccept = null;
      target.btnDismiss = null;
      target.progressBar = null;

      // Releasing the target ends this unbinder's reference to the holder.
      this.target = null;
    }
  }
}
