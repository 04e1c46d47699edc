/*
 * Finds each view of a group picker contact row by resource id and stores it in the matching field
 * of a GroupZalmevexContactsHolder. It returns an unbinder that later nulls those same fields.
 * bind takes the row's root view as source. The unbinder works only once, because unbind clears
 * its own target and a second call throws.
 */
package net.zalmevex.android.group.picker;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.zalmevex.android.beta.R;

public class GroupPickerContactsDelegate$GroupZalmevexContactsHolder$$ViewBinder<T extends GroupPickerContactsDelegate.GroupZalmevexContactsHolder> implements ViewBinder<T> {
  /** Simple ViewBinder which applies views to fields within a target class. */
  @Override public final Unbinder bind(Finder finder, T object, Object source) {
    GroupPickerContactsDelegate.GroupZalmevexContactsHolder target = (GroupPickerContactsDelegate.GroupZalmevexContactsHolder) object;
    // The unbinder is built before any lookup and captures the same target, so unbind clears
    // exactly the fields filled below.
    Unbinder unbinder = new ContactHolderUnbinder<>(target);

    View view;
    // Each field uses two steps. findRequiredView fails with an exception naming the field if the
    // id is absent from source, and castView fails if the view found is not of the field's type.
    view = (View) finder.findRequiredView(source, R.id.group_contact_name, "field 'contactName'");
    target.contactName = (TextView) finder.castView(view, R.id.group_contact_name, "field 'contactName'");
    view = (View) finder.findRequiredView(source, R.id.group_contact_phone_number, "field 'phoneNumber'");
    target.phoneNumber = (TextView) finder.castView(view, R.id.group_contact_phone_number, "field 'phoneNumber'");
    view = (View) finder.findRequiredView(source, R.id.group_contact_action_view, "field 'actionView'");
    target.actionView = (TextView) finder.castView(view, R.id.group_contact_action_view, "field 'actionView'");
    view = (View) finder.findRequiredView(source, R.id.group_contact_image, "field 'imageView'");
    target.imageView = (ImageView) finder.castView(view, R.id.group_contact_image, "field 'imageView'");
    view = (View) finder.findRequiredView(source, R.id.group_contact_image_icon, "field 'icon'");
    target.icon = (ImageView) finder.castView(view, R.id.group_contact_image_icon, "field 'icon'");
    view = (View) finder.findRequiredView(source, R.id.group_picker_divider, "field 'dividerView'");
    // The divider field is a plain View, so it is stored without a castView step.
    target.dividerView = view;
    view = (View) finder.findRequiredView(source, R.id.group_contact_progress_bar, "field 'progressBar'");
    target.progressBar = (ProgressBar) finder.castView(view, R.id.group_contact_progress_bar, "field 'progressBar'");
    return unbinder;
  }

  protected static final class ContactHolderUnbinder<T extends GroupPickerContactsDelegate.GroupZalmevexContactsHolder>
    implements Unbinder {
    private T target;

    protected ContactHolderUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Nulling target at the end makes this check fire on a repeated unbind instead of clearing
      // an already released holder again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.contactName = null;
      target.phoneNumber = null;
      target.actionView = null;
      target.imageView = null;
      target.icon = null;
      target.dividerView = null;
      target.progressBar = null;

      // The unbinder drops its own reference too, so it no longer holds the holder after
      // unbinding.
      this.target = null;
    }
  }
}
