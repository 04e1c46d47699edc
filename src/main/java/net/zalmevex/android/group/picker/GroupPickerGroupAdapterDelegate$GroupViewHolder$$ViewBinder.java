/*
 * Finds each view of a group row by id and stores it in a GroupViewHolder field. It returns an
 * unbinder that nulls those fields again. bind takes the row's root view as source. Each lookup
 * throws with the field's name if the id is missing or the view has the wrong type. The unbinder
 * may run once, since it releases its target and a second call throws.
 */
package net.zalmevex.android.group.picker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.zalmevex.android.beta.R;

public class GroupPickerGroupAdapterDelegate$GroupViewHolder$$ViewBinder<T extends GroupPickerGroupAdapterDelegate.GroupViewHolder> implements ViewBinder<T> {
  /** Simple ViewBinder which applies views to fields within a target class. */
  @Override public final Unbinder bind(Finder finder, T object, Object source) {
    GroupPickerGroupAdapterDelegate.GroupViewHolder target = (GroupPickerGroupAdapterDelegate.GroupViewHolder) object;
    // Created first and sharing the target, so unbind clears exactly the six fields filled below.
    Unbinder unbinder = new GroupViewHolderUnbinder<>(target);

    View view;
    // findRequiredView fails when the id is missing from source. castView then checks the view is
    // a TextView before it is stored.
    view = (View) finder.findRequiredView(source, R.id.group_item_name, "field 'txtGroupName'");
    target.txtGroupName = (TextView) finder.castView(view, R.id.group_item_name, "field 'txtGroupName'");
    view = (View) finder.findRequiredView(source, R.id.group_item_latest_member, "field 'txtLatestEventMember'");
    target.txtLatestEventMember = (TextView) finder.castView(view, R.id.group_item_latest_member, "field 'txtLatestEventMember'");
    view = (View) finder.findRequiredView(source, R.id.group_item_latest_member_action, "field 'txtLatestEventAction'");
    target.txtLatestEventAction = (TextView) finder.castView(view, R.id.group_item_latest_member_action, "field 'txtLatestEventAction'");
    view = (View) finder.findRequiredView(source, R.id.group_item_latest_event_time, "field 'txtLatestEventTime'");
    target.txtLatestEventTime = (TextView) finder.castView(view, R.id.group_item_latest_event_time, "field 'txtLatestEventTime'");
    view = (View) finder.findRequiredView(source, R.id.group_item_image, "field 'imgvGroupImage'");
    target.imgvGroupImage = (ImageView) finder.castView(view, R.id.group_item_image, "field 'imgvGroupImage'");
    // The divider shares its id with the contact row's divider and is kept as a plain View with no
    // cast.
    view = (View) finder.findRequiredView(source, R.id.group_picker_divider, "field 'dividerView'");
    target.dividerView = view;
    return unbinder;
  }

  protected static final class GroupViewHolderUnbinder<T extends GroupPickerGroupAdapterDelegate.GroupViewHolder>
    implements Unbinder {
    private T target;

    protected GroupViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Guards against a second unbind after target has been released below.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.txtGroupName = null;
      target.txtLatestEventMember = null;
      target.txtLatestEventAction = null;
      target.txtLatestEventTime = null;
      target.imgvGroupImage = null;
      target.dividerView = null;

      // Dropping the reference releases the holder from this unbinder.
      this.target = null;
    }
  }
}
