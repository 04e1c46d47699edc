/*
 * Binds the single root view of the recommend row into RecommendHolder.root and returns an
 * unbinder that nulls it. The lookup throws with the field name if the id is missing. Unbinding
 * works once, and a second call throws.
 */
package net.zalmevex.android.group.picker;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.zalmevex.android.beta.R;

public class GroupPickerRecommend$RecommendHolder$$ViewBinder<T extends GroupPickerRecommend.RecommendHolder> implements ViewBinder<T> {
  /** Simple ViewBinder which applies views to fields within a target class. */
  @Override public final Unbinder bind(Finder finder, T object, Object source) {
    GroupPickerRecommend.RecommendHolder target = (GroupPickerRecommend.RecommendHolder) object;
    Unbinder unbinder = new RecommendHolderUnbinder<>(target);

    View view;
    view = (View) finder.findRequiredView(source, R.id.group_picker_recommend, "field 'root'");
    // The root is kept as a plain View, so no cast is needed.
    target.root = view;
    return unbinder;
  }

  protected static final class RecommendHolderUnbinder<T extends GroupPickerRecommend.RecommendHolder>
    implements Unbinder {
    private T target;

    protected RecommendHolderUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target is nulled below, so a repeat unbind reaches this check and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.root = null;

      this.target = null;
    }
  }
}
