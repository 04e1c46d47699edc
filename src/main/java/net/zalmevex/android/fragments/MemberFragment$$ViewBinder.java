/*
 * Binds MemberFragment's three view fields from an inflated layout and fails on any missing id. It
 * returns an unbinder that sets those fields back to null.
 */
package net.zalmevex.android.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.ui.loading.ZalmevexSwipeRefreshLayout;
import net.zalmevex.android.ui.widget.TrackingModeSwitch;

public class MemberFragment$$ViewBinder<T extends MemberFragment> implements ViewBinder<T> {
  @Override 
  public final Unbinder bind(Finder finder, T target, Object source) {
    MemberFragment fragment = (MemberFragment) target;
    // The unbinder holds the fragment until unbind(), so it can clear the same fields.
    ViewBinderUnbinder<MemberFragment> unbinder = new ViewBinderUnbinder<>(fragment);

    // findRequiredView throws when the id is missing, and castView checks the view's type; the
    // field description is used in their error messages.
    fragment.recyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.member_fragment_recycler_view,
        "field 'recyclerView'"), R.id.member_fragment_recycler_view, "field 'recyclerView'");
    fragment.trackingModeSwitch = (TrackingModeSwitch) finder.castView((View) finder.findRequiredView(source,
        R.id.main_tracking_mode_switch, "field 'trackingModeSwitch'"), R.id.main_tracking_mode_switch, "field 'trackingModeSwitch'");
    fragment.swipeRefreshLayout = (ZalmevexSwipeRefreshLayout) finder.castView((View) finder.findRequiredView(source,
        R.id.member_fragment_swipe_refresh_layout, "field 'swipeRefreshLayout'"), R.id.member_fragment_swipe_refresh_layout, "field 'swipeRefreshLayout'");
    return unbinder;
  }

  protected static final class ViewBinderUnbinder<T extends MemberFragment> implements Unbinder {
    private T target;

    protected ViewBinderUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind() throws, because target is set to null at the end of the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.recyclerView = null;
      target.trackingModeSwitch = null;
      target.swipeRefreshLayout = null;

      // Dropping the reference marks the bindings as cleared and no longer keeps the fragment
      // reachable.
      target = null;
    }
  }
}
