package net.zalmevex.android.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.a.b_2;
import butterknife.a.c_2;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.ui.loading.ZalmevexSwipeRefreshLayout;
import net.zalmevex.android.ui.widget.TrackingModeSwitch;

/**
 * Looks up three views by id in source and assigns them to the fragment. The description string
 * names the field in lookup errors. The returned unbinder clears them.
 */
public class MemberFragment$$ViewBinder<T extends MemberFragment> implements c_2 {
  @Override 
  public final Unbinder a(b_2 finder, Object target, Object source) {
    MemberFragment fragment = (MemberFragment) target;
    ViewBinderUnbinder<MemberFragment> unbinder = new ViewBinderUnbinder<>(fragment);

    fragment.recyclerView = (RecyclerView) b_2.a((View) finder.a(source, R.id.member_fragment_recycler_view,
        "field 'recyclerView'"));
    fragment.trackingModeSwitch = (TrackingModeSwitch) b_2.a((View) finder.a(source,
        R.id.main_tracking_mode_switch, "field 'trackingModeSwitch'"));
    fragment.swipeRefreshLayout = (ZalmevexSwipeRefreshLayout) b_2.a((View) finder.a(source,
        R.id.member_fragment_swipe_refresh_layout, "field 'swipeRefreshLayout'"));
    return unbinder;
  }

  protected static final class ViewBinderUnbinder<T extends MemberFragment> implements Unbinder {
    private T target;

    protected ViewBinderUnbinder(T target) {
      this.target = target;
    }

    @Override public final void a() {
      // A second unbind throws, because target is nulled after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.recyclerView = null;
      target.trackingModeSwitch = null;
      target.swipeRefreshLayout = null;

      // Dropping the fragment reference keeps the unbinder from holding it after unbinding.
      target = null;
    }
  }
}
