/*
 * Binds the nine views that NewCircleActivity reads from its layout into the activity's fields.
 * Each view is looked up by id as a required view and cast to its field's type, so a missing or
 * wrongly typed view fails the binding instead of leaving a null field. bind returns an
 * ActivityUnbinder that keeps the activity. Its unbind sets the same nine fields back to null and
 * drops the reference, so the fields can only be cleared once per bind.
 */
package net.zalmevex.android.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.ui.widget.imageview.RoundedImageStoreImageView;
import net.zalmevex.android.ui.widget.imageview.RoundedImageView;

public class NewCircleActivity$$ViewBinder<T extends NewCircleActivity>
        implements ViewBinder<T> {

    @Override
    public final Unbinder bind(Finder finder, T target, Object source) {
        // The cast is needed because the generic target is used below through the concrete
        // activity type.
        NewCircleActivity activity = (NewCircleActivity) target;
        ActivityUnbinder<NewCircleActivity> unbinder = new ActivityUnbinder<>(activity);

        // The field name in quotes is the description handed to both the lookup and the cast, so a
        // failure names the field that could not be bound.
        activity.invitationContainer = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.invitation_container, "field 'invitationContainer'"), R.id.invitation_container, "field 'invitationContainer'");
        activity.chkSendSms = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.chk_send_sms, "field 'chkSendSms'"), R.id.chk_send_sms, "field 'chkSendSms'");
        activity.edtCircleName = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.edt_circle_name, "field 'edtCircleName'"), R.id.edt_circle_name, "field 'edtCircleName'");
        activity.viewFlipper = (ViewFlipper) finder.castView((View) finder.findRequiredView(source, R.id.invite_flipper, "field 'viewFlipper'"), R.id.invite_flipper, "field 'viewFlipper'");
        activity.avatar = (RoundedImageView) finder.castView((View) finder.findRequiredView(source, R.id.circle_avatar, "field 'avatar'"), R.id.circle_avatar, "field 'avatar'");
        activity.finalAvatar = (RoundedImageStoreImageView) finder.castView((View) finder.findRequiredView(source, R.id.circle_avatar_final, "field 'finalAvatar'"), R.id.circle_avatar_final, "field 'finalAvatar'");
        activity.flowLayout = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.flow_layout, "field 'flowLayout'"), R.id.flow_layout, "field 'flowLayout'");
        activity.listView = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.listView, "field 'listView'"), R.id.listView, "field 'listView'");
        activity.searchView = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.searchView, "field 'searchView'"), R.id.searchView, "field 'searchView'");

        return unbinder;
    }

    /**
     * Keeps the bound activity only until unbind runs; a null target afterwards marks this
     * unbinder as spent.
     */
    protected static final class ActivityUnbinder<T extends NewCircleActivity>
            implements Unbinder {
        private T target;

        protected ActivityUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind finds the target already null and throws rather than silently doing
            // nothing.
            if (this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                T target = this.target;

                target.invitationContainer = null;
                target.chkSendSms = null;
                target.edtCircleName = null;
                target.viewFlipper = null;
                target.avatar = null;
                target.finalAvatar = null;
                target.flowLayout = null;
                target.listView = null;
                target.searchView = null;

                // Dropping the reference lets the activity be collected even if the unbinder
                // itself is kept.
                this.target = null;
            }
        }
    }

}
