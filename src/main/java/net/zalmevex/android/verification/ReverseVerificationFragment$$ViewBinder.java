/*
 * Connects the reverse-verification layout's views to a ReverseVerificationFragment, layered on
 * VerificationFragment$$ViewBinder. Both public bind overloads cast the target and route to the
 * private bind. That method takes the ViewHolder from super.bind, then stores the title, network
 * action view and progress bar in the target. It attaches a debounced retry click that calls
 * onRetryClicked, and unbindFields later nulls those fields and clears that click listener.
 */
package net.zalmevex.android.verification;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.intro.NetworkActionView;

@SuppressWarnings({ "unchecked", "AnonymousInnerClassMayBeStatic" })
public class ReverseVerificationFragment$$ViewBinder<T extends ReverseVerificationFragment> extends VerificationFragment$$ViewBinder {
  @Override
  public final Unbinder bind(Finder finder, Object target, Object source) {
    // The cast to T selects the private overload, the most specific match.
    return bind(finder, (T) target, source);
  }

  @Override
  public final Unbinder bind(Finder finder, VerificationFragment target,
      Object source) {
    return bind(finder, (T) target, source);
  }

  @Override
  protected final FragmentUnbinder createUnbinder(VerificationFragment target) {
    // The private bind casts super.bind's result to ViewHolder, so this must return this file's
    // ViewHolder.
    return new ViewHolder<>((ReverseVerificationFragment) target);
  }

  private Unbinder bind(Finder finder, final T target,
      Object source) {
    ViewHolder viewHolder = (ViewHolder)super.bind(finder, target, source);
    // Each required view is looked up by id and cast to the field's type.
    target.title = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.intro_rv_title, "field 'title'"), R.id.intro_rv_title, "field 'title'");
    target.processViewVerification = (NetworkActionView) finder.castView((View) finder.findRequiredView(source, R.id.intro_networkaction, "field 'processViewVerification'"), R.id.intro_networkaction, "field 'processViewVerification'");
    target.processViewAccountRefresh = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.progress, "field 'processViewAccountRefresh'"), R.id.progress, "field 'processViewAccountRefresh'");
    // The retry button has no target field, only a click handler, so it is kept on the holder for
    // unbinding.
    View view = (View) finder.findRequiredView(source, R.id.intro_button_retry, "method 'onRetryClicked'");
    viewHolder.retryButton = view;
    // Debouncing drops rapid repeat clicks, so one tap starts one retry.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onRetryClicked();
      }
    });
    return viewHolder;
  }

  protected static final class ViewHolder<T extends ReverseVerificationFragment> extends FragmentUnbinder {
    View retryButton;

    @Override
    protected final void unbindFields(VerificationFragment target) {
      // The base fields are cleared first, then this fragment's own fields.
      super.unbindFields(target);
      T t = (T)target;
      t.title = null;
      t.processViewVerification = null;
      t.processViewAccountRefresh = null;
      retryButton.setOnClickListener(null);
    }

    protected ViewHolder(T target) {
      super(target);
    }
  }
}
