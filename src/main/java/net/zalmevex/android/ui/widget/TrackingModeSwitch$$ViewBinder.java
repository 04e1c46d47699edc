/*
 * Fills the five view fields of a TrackingModeSwitch by id and returns an unbinder that clears
 * those same fields. findRequiredView and castView receive a field description for their error
 * messages when a view is missing or has the wrong type.
 */
package net.zalmevex.android.ui.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.zalmevex.android.beta.R;

public class TrackingModeSwitch$$ViewBinder<T extends TrackingModeSwitch>
    implements ViewBinder<T> {
  @Override
  public final Unbinder bind(final Finder finder, final T target, Object source) {
    // Created first so that it holds the target; it is returned after all five fields are set.
    ViewUnbinder<T> unbinder = new ViewUnbinder<>(target);
    View view;
    view = finder.findRequiredView(source, R.id.location_mode_btn_always, "field 'btnAlways'");
    target.btnAlways = finder.castView(view, R.id.location_mode_btn_always, "field 'btnAlways'");
    view = finder.findRequiredView(source, R.id.location_mode_btn_places, "field 'btnPlaces'");
    target.btnPlaces = finder.castView(view, R.id.location_mode_btn_places, "field 'btnPlaces'");
    view = finder.findRequiredView(source, R.id.location_mode_btn_never, "field 'btnNever'");
    target.btnNever = finder.castView(view, R.id.location_mode_btn_never, "field 'btnNever'");
    view = finder.findRequiredView(source, R.id.location_mode_txt_location_mode, "field 'txtMode'");
    target.txtMode = finder.castView(view, R.id.location_mode_txt_location_mode, "field 'txtMode'");
    view = finder.findRequiredView(source, R.id.location_mode_progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.location_mode_progress, "field 'progressBar'");
    return unbinder;
  }

  protected static final class ViewUnbinder<T extends TrackingModeSwitch> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws instead of passing silently, because the first unbind sets target
      // to null.
      if (this.target == null) {
        throw new IllegalStateException("Bindings already cleared.");
      }
      T target = this.target;
      target.btnAlways = null;
      target.btnPlaces = null;
      target.btnNever = null;
      target.txtMode = null;
      target.progressBar = null;
      // Dropping the reference releases the view holder and marks the bindings as cleared for the
      // check above.
      this.target = null;
    }
  }
}
