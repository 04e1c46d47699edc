package net.zalmevex.android.verification;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b_2;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.intro.NetworkActionView;

/**
 * Binds the title, both progress views and the retry click of ReverseVerificationFragment, after
 * the parent binder's own bindings.
 */
@SuppressWarnings({ "unchecked", "AnonymousInnerClassMayBeStatic" })
public class ReverseVerificationFragment$$ViewBinder<T extends ReverseVerificationFragment> extends VerificationFragment$$ViewBinder {
  @Override
  public final Unbinder bind(b_2 finder, Object target, Object source) {
    return bind(finder, (T) target, source);
  }

  @Override
  public final Unbinder bind(b_2 finder, VerificationFragment target,
      Object source) {
    return bind(finder, (T) target, source);
  }

  @Override
  protected final FragmentUnbinder createHolder(VerificationFragment target) {
    return new ViewHolder<>((ReverseVerificationFragment) target);
  }

  private Unbinder bind(b_2 finder, final T target,
      Object source) {
    ViewHolder viewHolder = (ViewHolder)super.bind(finder, target, source);
    target.title = (TextView) b_2.a((View) finder.a(source, R.id.intro_rv_title, "field 'title'"));
    target.processViewVerification = (NetworkActionView) b_2.a((View) finder.a(source, R.id.intro_networkaction, "field 'processViewVerification'"));
    target.processViewAccountRefresh = (ProgressBar) b_2.a((View) finder.a(source, R.id.progress, "field 'processViewAccountRefresh'"));
    View view = (View) finder.a(source, R.id.intro_button_retry, "method 'onRetryClicked'");
    // Stored so unbind can remove the click listener from this same view.
    viewHolder.retryButton = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public final void a(View p0) {
        target.onRetryClicked();
      }
    });
    return viewHolder;
  }

  protected static final class ViewHolder<T extends ReverseVerificationFragment> extends FragmentUnbinder {
    View retryButton;

    /**
     * The parent unbind runs first. Then the three bound fields are nulled and the retry listener
     * is removed.
     */
    @Override
    protected final void unbind(VerificationFragment target) {
      super.unbind(target);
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
