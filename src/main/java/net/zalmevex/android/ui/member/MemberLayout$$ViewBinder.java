/*
 * Binds the eight annotated views of a MemberLayout from its inflated hierarchy and returns an
 * Unbinder that clears them again. bind casts the target, wraps it in the unbinder, then for each
 * field finds the view by id in the source and casts it to the field's declared type before
 * assigning it. unbind nulls all eight fields and forgets the layout, so it can run only once; a
 * second call throws IllegalStateException.
 */
package net.zalmevex.android.ui.member;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.ui.widget.RelativeTimeTextView;
import net.zalmevex.android.ui.widget.imageview.ImageStoreImageView;

public class MemberLayout$$ViewBinder<T extends MemberLayout> implements ViewBinder {
  @Override
  public final Unbinder bind(final Finder finder, final Object target,
      final Object source) {
    MemberLayout layout = (MemberLayout) target;
    MemberUnbinder<MemberLayout> _unbinder = new MemberUnbinder<>(layout);
    // Each required lookup fails with an error naming the quoted field if the single_member layout
    // lacks the id, and castView reports a type mismatch the same way, so a renamed id or changed
    // widget type surfaces at bind time.
    layout.profileImageView = (ImageStoreImageView) finder.castView((View) finder.findRequiredView(source, R.id.single_member_image_view, "field 'profileImageView'"), R.id.single_member_image_view, "field 'profileImageView'");
    layout.resendInvitationTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.resend_invitation_text_view_button, "field 'resendInvitationTextView'"), R.id.resend_invitation_text_view_button, "field 'resendInvitationTextView'");
    // parentLayout is declared as a plain View, so the found view is assigned without a castView
    // check.
    layout.parentLayout = (View) finder.findRequiredView(source, R.id.single_member_parent, "field 'parentLayout'");
    layout.userName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.single_member_name, "field 'userName'"), R.id.single_member_name, "field 'userName'");
    layout.locationState = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.single_member_location_state, "field 'locationState'"), R.id.single_member_location_state, "field 'locationState'");
    layout.locationTime = (RelativeTimeTextView) finder.castView((View) finder.findRequiredView(source, R.id.single_member_location_time, "field 'locationTime'"), R.id.single_member_location_time, "field 'locationTime'");
    layout.memberTrackingModeIndicator = (TrackingModeIndicator) finder.castView((View) finder.findRequiredView(source, R.id.member_tracking_mode_indicator, "field 'memberTrackingModeIndicator'"), R.id.member_tracking_mode_indicator, "field 'memberTrackingModeIndicator'");
    layout.resendInvitationProgress = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.resend_invitation_progress_bar, "field 'resendInvitationProgress'"), R.id.resend_invitation_progress_bar, "field 'resendInvitationProgress'");
    return _unbinder;
  }

  protected static final class MemberUnbinder<T extends MemberLayout> implements Unbinder {
    private T target;

    protected MemberUnbinder(final T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks an unbinder that has already run.
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
      T target = this.target;

      // Clearing the fields drops the layout's references to its child views.
      target.profileImageView = null;
      target.resendInvitationTextView = null;
      target.parentLayout = null;
      target.userName = null;
      target.locationState = null;
      target.locationTime = null;
      target.memberTrackingModeIndicator = null;
      target.resendInvitationProgress = null;

      this.target = null;
    }
  }
}
