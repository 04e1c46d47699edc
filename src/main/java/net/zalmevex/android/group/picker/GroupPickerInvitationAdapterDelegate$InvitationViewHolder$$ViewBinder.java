package net.zalmevex.android.group.picker;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import net.zalmevex.android.beta.R;

/**
 * Assigns the seven view fields of an invitation row by resource id. The returned unbinder clears
 * them.
 */
public class GroupPickerInvitationAdapterDelegate$InvitationViewHolder$$ViewBinder<T extends GroupPickerInvitationAdapterDelegate.InvitationViewHolder> implements butterknife.a.c_2 {
  /** Simple ViewBinder which applies views to fields within a target class. */
  @Override public final Unbinder a(butterknife.a.b_2 finder, Object object, Object source) {
    GroupPickerInvitationAdapterDelegate.InvitationViewHolder target = (GroupPickerInvitationAdapterDelegate.InvitationViewHolder) object;
    // Created before the lookups and tied to the same target.
    Unbinder unbinder = new InvitationViewHolderUnbinder<>(target);

    View view;
    view = (View) finder.a(source, R.id.invitation_item_name, "field 'txtGroupName'");
    target.txtGroupName = (TextView) butterknife.a.b_2.a(view);
    view = (View) finder.a(source, R.id.invitation_item_latest_member, "field 'txtMembercount'");
    target.txtMembercount = (TextView) butterknife.a.b_2.a(view);
    view = (View) finder.a(source, R.id.invitation_item_member_count, "field 'txtLatestMember'");
    target.txtLatestMember = (TextView) butterknife.a.b_2.a(view);
    view = (View) finder.a(source, R.id.invitation_item_image, "field 'imgvGroupImage'");
    target.imgvGroupImage = (ImageView) butterknife.a.b_2.a(view);
    view = (View) finder.a(source, R.id.invitation_item_btn_accept, "field 'btnAccept'");
    target.btnAccept = (Button) butterknife.a.b_2.a(view);
    view = (View) finder.a(source, R.id.invitation_item_btn_dismiss, "field 'btnDismiss'");
    target.btnDismiss = (Button) butterknife.a.b_2.a(view);
    view = (View) finder.a(source, R.id.invitation_item_progress, "field 'progressBar'");
    target.progressBar = (ProgressBar) butterknife.a.b_2.a(view);
    return unbinder;
  }

  protected static final class InvitationViewHolderUnbinder<T extends GroupPickerInvitationAdapterDelegate.InvitationViewHolder>
    implements Unbinder {
    private T target;

    protected InvitationViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // One-shot: target is cleared below, so a second unbind throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.txtGroupName = null;
      target.txtMembercount = null;
      target.txtLatestMember = null;
      target.imgvGroupImage = null;
      target.btnAccept = null;
      target.btnDismiss = null;
      target.progressBar = null;

      // Cleared last so the guard above catches any repeated call.
      this.target = null;
    }
  }
}
