/*
 * Wires IntroductionActivity's views. It looks up the phone field, the country title and the
 * dial-code prefix, stores each in its target field and gives each a click listener that calls
 * gotoVerification, then stores the pager. The returned ClickUnbinder keeps the three clickable
 * views so unbind can remove their listeners and null the target's fields, and calling unbind
 * twice throws.
 */
package net.zalmevex.android.intro;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.zalmevex.android.beta.R;

public class IntroductionActivity$$ViewBinder<T extends IntroductionActivity> implements ViewBinder<T> {
  @Override public final Unbinder bind(final Finder finder, final T target, final Object source) {
    ClickUnbinder<T> unbinder = new ClickUnbinder<>(target);
    // One local variable is reused for every lookup, so each view is saved into the unbinder
    // before the next lookup overwrites it.
    View view;
    view = (View) finder.findRequiredView(source, R.id.registration_phone, "field 'phoneNumberView' and method 'gotoVerification'");
    target.phoneNumberView = (EditText) finder.castView(view, R.id.registration_phone, "field 'phoneNumberView' and method 'gotoVerification'");
    unbinder.phoneView = view;
    view.setOnClickListener(new IntroductionActivity$$ViewBinder$1(this, target));
    view = (View) finder.findRequiredView(source, R.id.country_title, "field 'countryTitle' and method 'gotoVerification'");
    target.countryTitle = (TextView) finder.castView(view, R.id.country_title, "field 'countryTitle' and method 'gotoVerification'");
    unbinder.countryView = view;
    view.setOnClickListener(new IntroductionActivity$$ViewBinder$2(this, target));
    view = (View) finder.findRequiredView(source, R.id.phone_number_prefix, "field 'phoneCountryCode' and method 'gotoVerification'");
    target.phoneCountryCode = (TextView) finder.castView(view, R.id.phone_number_prefix, "field 'phoneCountryCode' and method 'gotoVerification'");
    unbinder.prefixView = view;
    view.setOnClickListener(new IntroductionActivity$$ViewBinder$3(this, target));
    // The pager gets no listener, so the unbinder keeps no reference to it.
    target.mViewPager = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.intro_pager, "field 'mViewPager'"), R.id.intro_pager, "field 'mViewPager'");
    return unbinder;
  }

  protected static final class ClickUnbinder<T extends IntroductionActivity> implements Unbinder {
    private T target;

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // Removing the listeners drops the views' references to the activity, which each listener
      // object holds.
      phoneView.setOnClickListener(null);
      target.phoneNumberView = null;
      countryView.setOnClickListener(null);
      target.countryTitle = null;
      prefixView.setOnClickListener(null);
      target.phoneCountryCode = null;
      target.mViewPager = null;

      target = null;
    }

    View phoneView;

    View countryView;

    View prefixView;

    protected ClickUnbinder(final T target) {this.target = target;}
  }
}
