/*
 * Copies the views of an inflated layout into a GroupActivity's fields and returns an object that
 * clears them again. bind looks up each id through the Finder, casts it to the field's type where
 * that type is not a plain View, and returns an ActivityUnbinder that holds the target. unbind
 * sets the same eleven fields to null and then drops the target, so a second call fails.
 */
package net.zalmevex.android.activities;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.vanniktech.emoji.EmojiEditText;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.ui.widget.TabBar;

public class GroupActivity$$ViewBinder<T extends GroupActivity> implements ViewBinder<T> {
  /**
   * findRequiredView fails for any id that is missing from the source, so every listed view must
   * exist in the layout. The quoted string names the field in that failure message. castView
   * checks the found view against the field's type under the same id and description.
   */
  @Override public final Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created before any lookup and keeps the same target whose fields are
    // assigned below.
    ActivityUnbinder<T> unbinder = new ActivityUnbinder<>(target);
    target.indicatorNoInternet = (View) finder.findRequiredView(source, R.id.main_nointernet_indicator, "field 'indicatorNoInternet'");
    target.indicatorLogging = (View) finder.findRequiredView(source, R.id.main_loggin_indicator, "field 'indicatorLogging'");
    target.indicatorAuthFailed = (View) finder.findRequiredView(source, R.id.main_auth_failed_indicator, "field 'indicatorAuthFailed'");
    target.coordinatorLayout = (CoordinatorLayout) finder.castView((View) finder.findRequiredView(source, R.id.main_coordinator_layout, "field 'coordinatorLayout'"), R.id.main_coordinator_layout, "field 'coordinatorLayout'");
    target.buttonCheckin = (FloatingActionButton) finder.castView((View) finder.findRequiredView(source, R.id.bottom_bar_button_checkin, "field 'buttonCheckin'"), R.id.bottom_bar_button_checkin, "field 'buttonCheckin'");
    target.writeMessageEdittext = (EmojiEditText) finder.castView((View) finder.findRequiredView(source, R.id.chat_bottom_message_edittext, "field 'writeMessageEdittext'"), R.id.chat_bottom_message_edittext, "field 'writeMessageEdittext'");
    target.viewPager = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.main_viewpager, "field 'viewPager'"), R.id.main_viewpager, "field 'viewPager'");
    target.tabbar = (TabBar) finder.castView((View) finder.findRequiredView(source, R.id.main_tabbar, "field 'tabbar'"), R.id.main_tabbar, "field 'tabbar'");
    target.toolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.writeMessageBar = (View) finder.findRequiredView(source, R.id.chat_bottom_message_bar, "field 'writeMessageBar'");
    target.writeMessageEmojiButton = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.chat_bottom_message_bar_emoji, "field 'writeMessageEmojiButton'"), R.id.chat_bottom_message_bar_emoji, "field 'writeMessageEmojiButton'");
    return unbinder;
  }

  /**
   * Holds the bound activity until unbind runs; a null target means the bindings have already been
   * cleared.
   */
  protected static final class ActivityUnbinder<T extends GroupActivity> implements Unbinder {
    private T target;

    protected ActivityUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A repeated unbind throws instead of silently nulling the fields a second time.
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
      T target = this.target;
      target.indicatorNoInternet = null;
      target.indicatorLogging = null;
      target.indicatorAuthFailed = null;
      target.coordinatorLayout = null;
      target.buttonCheckin = null;
      target.writeMessageEdittext = null;
      target.viewPager = null;
      target.tabbar = null;
      target.toolbar = null;
      target.writeMessageBar = null;
      target.writeMessageEmojiButton = null;
      // Clearing the target last makes the check above reject every later call.
      this.target = null;
    }
  }
}
