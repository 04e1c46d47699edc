/*
 * Connects DebugActivity to its layout: it fills the two EditText fields and makes the two save
 * buttons call the activity's save handlers. bind looks up each view by its id in source through
 * the Finder. It returns a Bindings object that keeps the two buttons, so that unbind can detach
 * their listeners later. unbind also nulls the activity's fields.
 */
package net.zalmevex.android.activities;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.zalmevex.android.beta.R;

public class DebugActivity$$ViewBinder<T extends DebugActivity> implements ViewBinder<T> {
  @Override public final Unbinder bind(final Finder finder, final T target,
      Object source) {
    T activity = target;
    DebugActivity$$ViewBinder.Bindings<T> viewBinding = new DebugActivity$$ViewBinder.Bindings<T>(activity);
    View view;

    activity.edtHeartbeatInterval = (EditText) finder.castView(finder.findRequiredView(source, R.id.edt_heartbeat_interval, "field 'edtHeartbeatInterval'"), R.id.edt_heartbeat_interval, "field 'edtHeartbeatInterval'");
    activity.edtZoneprocessorTimeout = (EditText) finder.castView(finder.findRequiredView(source, R.id.edt_zoneprocessor_timeout, "field 'edtZoneprocessorTimeout'"), R.id.edt_zoneprocessor_timeout, "field 'edtZoneprocessorTimeout'");
    // The button is kept only in the Bindings, not on the activity, because it exists here just to
    // carry the click listener that unbind must remove.
    view = finder.findRequiredView(source, R.id.btn_save_heartbeat_interval, "method 'onSaveHeartBeatClicked'");
    viewBinding.heartbeatButton = view;
    // The debouncing listener drops repeated taps that arrive in quick succession, so a double tap
    // saves only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        activity.onSaveHeartBeatClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_save_zoneprocessor_timeout, "method 'onSaveZoneProcessorTimeoutClicked'");
    viewBinding.timeoutButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        activity.onSaveZoneProcessorTimeoutClicked();
      }
    });
    return viewBinding;
  }

  /**
   * Holds the activity and the two button views from one bind call, so that exactly those
   * references are released.
   */
  protected static final class Bindings<T extends DebugActivity> implements Unbinder {
    private T target;

    View heartbeatButton;

    View timeoutButton;

    protected Bindings(T target) {
    this.target = target;
    }

    @Override()
    public final void unbind() {
      // A null target marks bindings that were already released, so a second unbind fails instead
      // of touching views that are gone.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.edtHeartbeatInterval = null;
      target.edtZoneprocessorTimeout = null;

      // The listeners are removed so that the buttons no longer reference the activity through
      // their anonymous click handlers.
      heartbeatButton.setOnClickListener(null);
      timeoutButton.setOnClickListener(null);
      target = null;
    }
  }
}
