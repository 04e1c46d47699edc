/*
 * Binds VerificationFragment's back button, retry button and countdown text to views found in the
 * source. Back clicks reach onBackClicked through a debouncing listener. bind returns an unbinder
 * that keeps the back view, so that unbind can detach its listener and null the three fields.
 * unbind works once and throws if it is called again.
 */
package net.zalmevex.android.verification;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.zalmevex.android.beta.R;

public class VerificationFragment$$ViewBinder<T extends VerificationFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    FragmentUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // If the id is missing, findRequiredView fails with the quoted description, which names the
    // field and the method.
    view = (View) finder.findRequiredView(source, R.id.intro_button_back, "field 'backButton' and method 'onBackClicked'");
    target.backButton = (Button) finder.castView(view, R.id.intro_button_back, "field 'backButton' and method 'onBackClicked'");
    // The back view is kept so unbindFields can clear its click listener; it is the only view that
    // gets a listener here.
    unbinder.rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onBackClicked();
      }
    });
    target.retryButton = (Button) finder.castView((View) finder.findRequiredView(source, R.id.intro_button_retry, "field 'retryButton'"), R.id.intro_button_retry, "field 'retryButton'");
    target.countDownView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.intro_countdown, "field 'countDownView'"), R.id.intro_countdown, "field 'countDownView'");
    return unbinder;
  }

  /** Creates the unbinder for a target. */
  protected FragmentUnbinder<T> createUnbinder(T target) {
    return new FragmentUnbinder<>(target);
  }

  /** An unbinder contract that unbinds views when called. */
  protected static class FragmentUnbinder<T extends VerificationFragment>
      implements Unbinder {
    /** The target whose views are bound. */
    private T target;

    /** The view carrying the back click listener. */
    View rootView;

    protected FragmentUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) {
        throw new IllegalStateException("Bindings already cleared.");
      }

      unbindFields(target);
      // Clearing the target is what makes a second unbind throw.
      this.target = null;
    }

    protected void unbindFields(T target) {
        rootView.setOnClickListener(null);
      target.backButton = null;
      target.retryButton = null;
      target.countDownView = null;
    }
  }
}
