/*
 * Binds the alarm screen's views to an AlarmActivity and connects its buttons to the activity's
 * click methods, then returns an unbinder that undoes the work. bind finds each required view in
 * source through the Finder, casts it to the field's type and assigns it. For the four clickable
 * views it also records the raw view in the ViewUnbinder so their listeners can be detached later.
 * Each click passes through a DebouncingOnClickListener to a method on the activity. unbind may
 * run only once: a second call throws because the target reference has been cleared.
 */
package net.zalmevex.android.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.zalmevex.android.beta.R;

public class AlarmActivity$$ViewBinder<T extends AlarmActivity> implements ViewBinder<T> {

   @Override
   public final Unbinder bind(final Finder finder, final T target, Object source) {
      final T activity = (T) target;
      // The unbinder is created first so that each clickable view can be recorded on it as soon as
      // it is bound.
      ViewUnbinder viewUnbinder = new ViewUnbinder(activity);

      activity.countdownLayout = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.alarm_send_countdown_layout, "field 'countdownLayout'"), R.id.alarm_send_countdown_layout, "field 'countdownLayout'");
      activity.alarmActiveLayout = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.alarm_send_active_layout, "field 'alarmActiveLayout'"), R.id.alarm_send_active_layout, "field 'alarmActiveLayout'");

      // The description names both the field and the click method, so a missing or mistyped view
      // shows up as an error that names both.
      View deactivateView = (View) finder.findRequiredView(source, R.id.alarm_send_button_deactivate, "field 'buttonDeactivate' and method 'onClickDeactivated'");
      activity.buttonDeactivate = (Button) finder.castView(deactivateView, R.id.alarm_send_button_deactivate, "field 'buttonDeactivate' and method 'onClickDeactivated'");
      // The raw view is kept apart from the Button field because unbind nulls the field but still
      // needs the view to remove its listener.
      viewUnbinder.deactivateView = deactivateView;
      // A debouncing listener merges rapid repeated taps, so one tap calls the activity's handler
      // once.
      deactivateView.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public final void doClick(View p0) {
            activity.onClickDeactivated();
         }
      });

      View resendView = (View) finder.findRequiredView(source, R.id.alarm_send_button_resend, "field 'buttonRefresh' and method 'onClickAlarmResend'");
      activity.buttonRefresh = (Button) finder.castView(resendView, R.id.alarm_send_button_resend, "field 'buttonRefresh' and method 'onClickAlarmResend'");
      viewUnbinder.resendView = resendView;
      resendView.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public final void doClick(View p0) {
            activity.onClickAlarmResend();
         }
      });

      activity.textCountdown = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.alarm_send_countdown_text, "field 'textCountdown'"), R.id.alarm_send_countdown_text, "field 'textCountdown'");
      activity.textLocation = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.alarm_send_countdown_location, "field 'textLocation'"), R.id.alarm_send_countdown_location, "field 'textLocation'");
      activity.locationTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.alarm_send_location_title, "field 'locationTitle'"), R.id.alarm_send_location_title, "field 'locationTitle'");

      // The cancel and emergency views are bound to methods only, with no activity field, so the
      // unbinder holds the only reference to them.
      View cancelView = (View) finder.findRequiredView(source, R.id.alarm_send_button_countdown_cancel, "method 'onClickCountDownCancel'");
      viewUnbinder.cancelView = cancelView;
      cancelView.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public final void doClick(View p0) {
            activity.onClickCountDownCancel();
         }
      });

      View emergencyView = (View) finder.findRequiredView(source, R.id.alarm_send_call_emergency, "method 'onCLickEmergencyCall'");
      viewUnbinder.emergencyView = emergencyView;
      emergencyView.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public final void doClick(View p0) {
            activity.onCLickEmergencyCall();
         }
      });

      return viewUnbinder;
   }

   /**
    * Holds the target and the clickable views until unbind, which clears the fields and listeners
    * in the order they were set.
    */
   protected static final class ViewUnbinder<T extends AlarmActivity> implements Unbinder {

      View deactivateView;
      View resendView;
      View cancelView;
      View emergencyView;
      private T target;

      protected ViewUnbinder(T target) {
         this.target = target;
      }

      @Override
      public final void unbind() {
         // A null target means unbind has already run. Calling it twice is treated as a state
         // error instead of being ignored.
         if (this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
         }

         this.target.countdownLayout = null;
         this.target.alarmActiveLayout = null;
         this.deactivateView.setOnClickListener(null);
         this.target.buttonDeactivate = null;
         this.resendView.setOnClickListener(null);
         this.target.buttonRefresh = null;
         this.target.textCountdown = null;
         this.target.textLocation = null;
         this.target.locationTitle = null;
         this.cancelView.setOnClickListener(null);
         this.emergencyView.setOnClickListener(null);

         // Clearing the target marks the bindings as released and lets the activity be collected.
         this.target = null;
      }
   }
}
