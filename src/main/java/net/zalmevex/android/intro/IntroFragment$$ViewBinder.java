/*
 * Binds IntroFragment's title, description and container fields to views found in the given
 * source, and returns an unbinder that later nulls the same three fields. In ButterKnife,
 * findRequiredView throws if an id is missing from the layout, which is why IntroFragment skips
 * binding for the page that lacks these views.
 */
package net.zalmevex.android.intro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.zalmevex.android.beta.R;

public class IntroFragment$$ViewBinder<T extends IntroFragment> implements ViewBinder<T> {
  @Override public final Unbinder bind(final Finder finder, final T target, final Object source) {
    Unbinder unbinder = new UnbinderImpl<>(target);
    target.mIntroTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.intro_title, "field 'mIntroTitle'"), R.id.intro_title, "field 'mIntroTitle'");
    target.mIntroDescription = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.intro_description, "field 'mIntroDescription'"), R.id.intro_description, "field 'mIntroDescription'");
    target.mViewContainer = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.intro_container, "field 'mViewContainer'"), R.id.intro_container, "field 'mViewContainer'");
    return unbinder;
  }

  protected static final class UnbinderImpl<T extends IntroFragment> implements Unbinder {
    private T target;

    protected UnbinderImpl(final T target) {
      this.target = target;
    }

    @Override public void unbind() {
      // A second unbind throws, because target is cleared at the end of the first one.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mIntroTitle = null;
      target.mIntroDescription = null;
      target.mViewContainer = null;

      target = null;
    }
  }
}
