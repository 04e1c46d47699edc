/*
 * Connects the forward-verification layout's views to a ForwardVerificationFragment's fields and
 * callbacks, layered on VerificationFragment$$ViewBinder. Both public bind overloads cast the
 * target and route to the private bind. That method first takes the ViewHolder from super.bind,
 * then looks up each required view by id and stores it in the target. It also attaches
 * editor-action, text-watcher and debounced click listeners that forward to fragment methods. The
 * ViewHolder keeps the view and watcher references that unbindFields needs to detach those
 * listeners later and null the fields.
 */
package net.zalmevex.android.verification;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import net.zalmevex.android.beta.R;

@SuppressWarnings({ "unchecked", "AnonymousInnerClassMayBeStatic" })
public class ForwardVerificationFragment$$ViewBinder<T extends ForwardVerificationFragment> extends VerificationFragment$$ViewBinder {
  @Override
  public final Unbinder bind(Finder finder, Object target, Object source) {
    // The cast to T makes the private overload the most specific match, so every entry point ends
    // up there.
    return bind(finder, (T) target, source);
  }

  @Override
  public final Unbinder bind(Finder finder, VerificationFragment target,
      Object source) {
    return bind(finder, (T) target, source);
  }

  @Override
  protected final FragmentUnbinder createUnbinder(VerificationFragment target) {
    // The private bind casts super.bind's result to ViewHolder, so this override has to return
    // this file's ViewHolder.
    return new ViewHolder<>((ForwardVerificationFragment) target);
  }

  private Unbinder bind(Finder finder, final T target,
      Object source) {
    ViewHolder viewHolder = (ViewHolder)super.bind(finder, target, source);
    target.title = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.intro_fv_title, "field 'title'"), R.id.intro_fv_title, "field 'title'");
    target.processView = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.progress, "field 'processView'"), R.id.progress, "field 'processView'");
    // One lookup serves the field and three listeners, and the description names each of them so a
    // lookup failure reports every dependent member.
    View view = (View) finder.findRequiredView(source, R.id.registration_code, "field 'codeView', method 'onEditorAction', method 'onTextChanged', and method 'afterTextChanged'");
    target.codeView = (EditText) finder.castView(view, R.id.registration_code, "field 'codeView', method 'onEditorAction', method 'onTextChanged', and method 'afterTextChanged'");
    // The raw view is kept on the holder because unbindFields must still reach it after
    // target.codeView has been nulled.
    viewHolder.codeView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public final boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Only the action id is passed on, and the fragment's boolean tells the TextView whether
        // the action was consumed.
        return target.onEditorAction(p1);
      }
    });
    // The watcher is kept in a variable because removeTextChangedListener needs this same instance
    // during unbinding.
    TextWatcher codeViewTextWatcher = new TextWatcher() {
      @Override
      public final void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged();
      }

      @Override
      public final void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public final void afterTextChanged(Editable p0) {
        target.afterTextChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(codeViewTextWatcher);
    viewHolder.codeViewTextWatcher = codeViewTextWatcher;
    // The retry button gets only a click handler and no target field, so the holder is the only
    // place its listener can be cleared from.
    view = (View) finder.findRequiredView(source, R.id.intro_button_retry, "method 'onRetryClicked'");
    viewHolder.retryButton = view;
    // DebouncingOnClickListener drops repeat clicks arriving in quick succession, so a double tap
    // does not start two retries.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onRetryClicked();
      }
    });
    return viewHolder;
  }

  protected static final class ViewHolder<T extends ForwardVerificationFragment> extends FragmentUnbinder {
    View codeView;

    TextWatcher codeViewTextWatcher;

    View retryButton;

    @Override
    protected final void unbindFields(VerificationFragment target) {
      // The base fields are cleared first, then this fragment's fields and listeners.
      super.unbindFields(target);
      T t = (T)target;
      t.title = null;
      t.processView = null;
      ((TextView) codeView).setOnEditorActionListener(null);
      ((TextView) codeView).removeTextChangedListener(codeViewTextWatcher);
      t.codeView = null;
      retryButton.setOnClickListener(null);
    }

    protected ViewHolder(T target) {
      super(target);
    }
  }
}
