package net.zalmevex.android.ui.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.a.b_2;
import butterknife.a.c_2;

import net.zalmevex.android.beta.R;

/**
 * Assigns the switch's five view fields, in the same order as the annotations on the switch.
 */
public class TrackingModeSwitch$$ViewBinder<T extends TrackingModeSwitch>
    implements c_2<T> {
  @Override
  public final Unbinder a(final b_2 finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = new ViewUnbinder<>(target);
    View view;
    view = finder.a(source, R.id.location_mode_btn_always, "field 'btnAlways'");
    target.btnAlways = b_2.a(view);
    view = finder.a(source, R.id.location_mode_btn_places, "field 'btnPlaces'");
    target.btnPlaces = b_2.a(view);
    view = finder.a(source, R.id.location_mode_btn_never, "field 'btnNever'");
    target.btnNever = b_2.a(view);
    view = finder.a(source, R.id.location_mode_txt_location_mode, "field 'txtMode'");
    target.txtMode = b_2.a(view);
    view = finder.a(source, R.id.location_mode_progress, "field 'progressBar'");
    target.progressBar = b_2.a(view);
    return unbinder;
  }

  /**
   * Nulls the bound fields and forgets the target. A second call throws IllegalStateException,
   * because the target is already cleared.
   */
  protected static final class ViewUnbinder<T extends TrackingModeSwitch> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void a() {
      if (this.target == null) {
        throw new IllegalStateException("Bindings already cleared.");
      }
      T target = this.target;
      target.btnAlways = null;
      target.btnPlaces = null;
      target.btnNever = null;
      target.txtMode = null;
      target.progressBar = null;
      this.target = null;
    }
  }
}
