package net.zalmevex.android.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;
import butterknife.a.c_2;

import net.zalmevex.android.beta.R;

/**
 * Binds AlarmActivity's view fields and click handlers from the alarm_send layout; the returned
 * unbinder reverses every step done here.
 */
public class AlarmActivity$$ViewBinder<T extends AlarmActivity> implements c_2 {

   @Override
   public final Unbinder a(final b_2 finder, final Object target, Object source) {
      final T activity = (T) target;
      ViewUnbinder viewUnbinder = new ViewUnbinder(activity);

      activity.countdownLayout = (ViewGroup) b_2.a((View) finder.a(source, R.id.alarm_send_countdown_layout, "field 'countdownLayout'"));
      activity.alarmActiveLayout = (ViewGroup) b_2.a((View) finder.a(source, R.id.alarm_send_active_layout, "field 'alarmActiveLayout'"));

      // Every view given a click listener is also kept on the unbinder so that listener can be
      // detached later.
      View deactivateView = (View) finder.a(source, R.id.alarm_send_button_deactivate, "field 'buttonDeactivate' and method 'onClickDeactivated'");
      activity.buttonDeactivate = (Button) b_2.a(deactivateView);
      viewUnbinder.deactivateView = deactivateView;
      deactivateView.setOnClickListener(new a_2() {
         @Override
         public final void a(View p0) {
            activity.onClickDeactivated();
         }
      });

      View resendView = (View) finder.a(source, R.id.alarm_send_button_resend, "field 'buttonRefresh' and method 'onClickAlarmResend'");
      activity.buttonRefresh = (Button) b_2.a(resendView);
      viewUnbinder.resendView = resendView;
      resendView.setOnClickListener(new a_2() {
         @Override
         public final void a(View p0) {
            activity.onClickAlarmResend();
         }
      });

      activity.textCountdown = (TextView) b_2.a((View) finder.a(source, R.id.alarm_send_countdown_text, "field 'textCountdown'"));
      activity.textLocation = (TextView) b_2.a((View) finder.a(source, R.id.alarm_send_countdown_location, "field 'textLocation'"));
      activity.locationTitle = (TextView) b_2.a((View) finder.a(source, R.id.alarm_send_location_title, "field 'locationTitle'"));

      // The cancel and emergency views only get listeners; no activity field holds them.
      View cancelView = (View) finder.a(source, R.id.alarm_send_button_countdown_cancel, "method 'onClickCountDownCancel'");
      viewUnbinder.cancelView = cancelView;
      cancelView.setOnClickListener(new a_2() {
         @Override
         public final void a(View p0) {
            activity.onClickCountDownCancel();
         }
      });

      View emergencyView = (View) finder.a(source, R.id.alarm_send_call_emergency, "method 'onCLickEmergencyCall'");
      viewUnbinder.emergencyView = emergencyView;
      emergencyView.setOnClickListener(new a_2() {
         @Override
         public final void a(View p0) {
            activity.onCLickEmergencyCall();
         }
      });

      return viewUnbinder;
   }

   protected static final class ViewUnbinder<T extends AlarmActivity> implements Unbinder {

      View deactivateView;
      View resendView;
      View cancelView;
      View emergencyView;
      private T target;

      protected ViewUnbinder(T target) {
         this.target = target;
      }

      /**
       * Works once per binding: target is nulled at the end, so a second call throws.
       */
      @Override
      public final void a() {
         if (this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
         }

         // Clears every field set during binding and removes all four listeners, so the views no
         // longer call into the activity.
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

         this.target = null;
      }
   }
}
