/*
 * Fills the title, icon and description fields of a NotificationsViewHolder and returns an
 * Unbinder that clears them. bind casts the target, looks each view up by id in the source, casts
 * it to the field's declared type and assigns it. The unbinder keeps the holder only until unbind
 * nulls the three fields and drops its reference; a second unbind throws IllegalStateException.
 */
package net.zalmevex.android.ui.member;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.ui.widget.RoundFillImageView;

public class NotificationsViewHolder$$ViewBinder<T extends NotificationsViewHolder> implements ViewBinder {
  @Override
  public final Unbinder bind(final Finder finder, final Object target, final Object source) {
    NotificationsViewHolder holder = (NotificationsViewHolder) target;
    NotificationsUnbinder<NotificationsViewHolder> _unbinder = new NotificationsUnbinder<>(holder);
    // The quoted field text names the field in Butter Knife's error when the id is missing or the
    // view has another type, so a mismatched row layout fails during bind instead of leaving a
    // null field.
    holder.notificationItemTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.notification_item_title, "field 'notificationItemTitle'"), R.id.notification_item_title, "field 'notificationItemTitle'");
    holder.notificationItemIcon = (RoundFillImageView) finder.castView((View) finder.findRequiredView(source, R.id.notification_item_icon, "field 'notificationItemIcon'"), R.id.notification_item_icon, "field 'notificationItemIcon'");
    holder.notificationItemDescription = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.notification_item_description, "field 'notificationItemDescription'"), R.id.notification_item_description, "field 'notificationItemDescription'");
    return _unbinder;
  }

  protected static final class NotificationsUnbinder<T extends NotificationsViewHolder> implements Unbinder {
    private T target;

    protected NotificationsUnbinder(final T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target means unbind already ran for this holder.
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
      T target = this.target;

      target.notificationItemTitle = null;
      target.notificationItemIcon = null;
      target.notificationItemDescription = null;

      this.target = null;
    }
  }
}
