/*
 * Assigns LoggingSettingsActivity's send button and logging switch from source, found by their ids
 * and cast to their declared types. It returns an Unbinder that nulls both fields again. No
 * listeners are attached here; the activity sets them itself in onCreate.
 */
package net.zalmevex.android.activities;

import android.widget.Button;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.zalmevex.android.beta.R;

public class LoggingSettingsActivity$$ViewBinder<T extends LoggingSettingsActivity> implements ViewBinder<T> {
  @Override public final Unbinder bind(final Finder finder, final T target,
      Object source) {
    T activity = target;
    LoggingSettingsActivity$$ViewBinder.Bindings<T> viewBinding = new LoggingSettingsActivity$$ViewBinder.Bindings<T>(activity);

    activity.btnSendLog = (Button) finder.castView(finder.findRequiredView(source, R.id.logging_settings_send, "field 'btnSendLog'"), R.id.logging_settings_send, "field 'btnSendLog'");
    activity.switchEnableLogging = (CompoundButton) finder.castView(finder.findRequiredView(source, R.id.logging_settings_enable, "field 'switchEnableLogging'"), R.id.logging_settings_enable, "field 'switchEnableLogging'");
    return viewBinding;
  }

  protected static final class Bindings<T extends LoggingSettingsActivity> implements Unbinder {
    private T target;

    protected Bindings(T target) {
    this.target = target;
    }

    @Override()
    public final void unbind() {
      // A null target means these bindings were already released, so a second unbind throws
      // instead of clearing fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.btnSendLog = null;
      target.switchEnableLogging = null;
      // Clearing the target makes any later unbind fail the check above.
      target = null;
    }
  }
}
