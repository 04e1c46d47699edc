/*
 * Fills the three view fields of a LocationRequestsViewHolder from a row view and returns an
 * Unbinder that clears them later. bind casts the target, looks each view up by id in the source,
 * casts it to the field's declared type and assigns it. The unbinder holds the holder until unbind
 * nulls the fields and drops its own reference, so a second unbind throws IllegalStateException.
 */
package net.zalmevex.android.ui.member;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.ui.widget.RoundFillImageView;

public class LocationRequestsViewHolder$$ViewBinder<T extends LocationRequestsViewHolder> implements ViewBinder {
  @Override
  public final Unbinder bind(final Finder finder, final Object target, final Object source) {
    LocationRequestsViewHolder holder = (LocationRequestsViewHolder) target;
    // The unbinder only keeps the holder reference, so creating it before the fields are assigned
    // changes nothing about the lookups below.
    LocationRequestsUnbinder<LocationRequestsViewHolder> _unbinder = new LocationRequestsUnbinder<>(holder);
    // The quoted field text is what Butter Knife puts in its error when the id is missing from the
    // row or the view has another type, so a bad layout fails here at bind time rather than
    // leaving a null field.
    holder.notificationItemTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.notification_item_title, "field 'notificationItemTitle'"), R.id.notification_item_title, "field 'notificationItemTitle'");
    holder.notificationItemIcon = (RoundFillImageView) finder.castView((View) finder.findRequiredView(source, R.id.notification_item_icon, "field 'notificationItemIcon'"), R.id.notification_item_icon, "field 'notificationItemIcon'");
    holder.notificationItemDescription = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.notification_item_description, "field 'notificationItemDescription'"), R.id.notification_item_description, "field 'notificationItemDescription'");
    return _unbinder;
  }

  protected static final class LocationRequestsUnbinder<T extends LocationRequestsViewHolder> implements Unbinder {
    private T target;

    protected LocationRequestsUnbinder(final T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
      T target = this.target;

      target.notificationItemTitle = null;
      target.notificationItemIcon = null;
      target.notificationItemDescription = null;

      this.target = null;
    }
  }
}
