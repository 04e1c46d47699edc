package net.zalmevex.android.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.a.b_2;
import butterknife.a.c_2;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.ui.widget.imageview.RoundedImageStoreImageView;
import net.zalmevex.android.ui.widget.imageview.RoundedImageView;

/**
 * Sets the nine view fields of NewCircleActivity from their layout ids. The returned unbinder sets
 * them back to null.
 */
public class NewCircleActivity$$ViewBinder<T extends NewCircleActivity>
        implements c_2 {

    @Override
    public final Unbinder a(b_2 finder, Object target, Object source) {
        // The fields are filled in the same order as the unbinder clears them.
        NewCircleActivity activity = (NewCircleActivity) target;
        ActivityUnbinder<NewCircleActivity> unbinder = new ActivityUnbinder<>(activity);

        activity.invitationContainer = (ViewGroup) b_2.a((View) finder.a(source, R.id.invitation_container, "field 'invitationContainer'"));
        activity.chkSendSms = (CheckBox) b_2.a((View) finder.a(source, R.id.chk_send_sms, "field 'chkSendSms'"));
        activity.edtCircleName = (EditText) b_2.a((View) finder.a(source, R.id.edt_circle_name, "field 'edtCircleName'"));
        activity.viewFlipper = (ViewFlipper) b_2.a((View) finder.a(source, R.id.invite_flipper, "field 'viewFlipper'"));
        activity.avatar = (RoundedImageView) b_2.a((View) finder.a(source, R.id.circle_avatar, "field 'avatar'"));
        activity.finalAvatar = (RoundedImageStoreImageView) b_2.a((View) finder.a(source, R.id.circle_avatar_final, "field 'finalAvatar'"));
        activity.flowLayout = (ViewGroup) b_2.a((View) finder.a(source, R.id.flow_layout, "field 'flowLayout'"));
        activity.listView = (ListView) b_2.a((View) finder.a(source, R.id.listView, "field 'listView'"));
        activity.searchView = (EditText) b_2.a((View) finder.a(source, R.id.searchView, "field 'searchView'"));

        return unbinder;
    }

    /**
     * Holds the activity until unbind(), then drops it, so the views are no longer referenced
     * through it.
     */
    protected static final class ActivityUnbinder<T extends NewCircleActivity>
            implements Unbinder {
        private T target;

        protected ActivityUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind() throws instead of clearing fields twice.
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

                // Clearing the target makes any later unbind() call fail with the exception above.
                this.target = null;
            }
        }
    }

}
