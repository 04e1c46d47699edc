/*
 * Binds GroupPickerActivity's view fields to views in the given source by id, and routes clicks on
 * the toolbar alarm view to onAlarmClicked through a debouncing listener. The returned unbinder
 * keeps the activity and the alarm view. Its unbind nulls every bound field and removes the click
 * listener again.
 */
package net.zalmevex.android.activities;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.group.picker.GroupPickerEmptyStateView;
import net.zalmevex.android.ui.loading.ZalmevexSwipeRefreshLayout;

public class GroupPickerActivity$$ViewBinder<T extends GroupPickerActivity> implements ViewBinder<T> {
	@Override
	public final Unbinder bind(
			final Finder finder,
			final T target,
			final Object source) {

		final GroupPickerActivity activity = (GroupPickerActivity) target;
		final ActivityUnbinder<GroupPickerActivity> unbinder = new ActivityUnbinder<>(activity);

		// findRequiredView fails when the id is missing from the source, and castView fails when
		// the view is not of the field's type. The quoted field name is used in those error
		// messages.
		activity.listGroups = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.group_picker_list, "field 'listGroups'"), R.id.group_picker_list, "field 'listGroups'");
		activity.btnAddGroup = (FloatingActionButton) finder.castView((View) finder.findRequiredView(source, R.id.group_picker_add_group, "field 'btnAddGroup'"), R.id.group_picker_add_group, "field 'btnAddGroup'");
		activity.toolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
		activity.vwEmptyState = (GroupPickerEmptyStateView) finder.castView((View) finder.findRequiredView(source, R.id.group_picker_empty_state, "field 'vwEmptyState'"), R.id.group_picker_empty_state, "field 'vwEmptyState'");
		activity.vwLoading = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.group_picker_loading, "field 'vwLoading'"), R.id.group_picker_loading, "field 'vwLoading'");
		activity.swipeRefreshLayout = (ZalmevexSwipeRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.group_picker_swipe_refresh_layout, "field 'swipeRefreshLayout'"), R.id.group_picker_swipe_refresh_layout, "field 'swipeRefreshLayout'");
		activity.root = (CoordinatorLayout) finder.castView((View) finder.findRequiredView(source, R.id.group_picker_root, "field 'root'"), R.id.group_picker_root, "field 'root'");
		activity.content = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.group_picker_content, "field 'content'"), R.id.group_picker_content, "field 'content'");

		// The alarm view is kept only on the unbinder, not on the activity, so that unbind can
		// remove its listener.
		unbinder.alarmView = (View) finder.findRequiredView(source, R.id.toolbar_group_picker_alarm, "method 'onAlarmClicked'");
		// The debouncing listener turns taps that arrive before its posted re-enable runs into a
		// single onAlarmClicked call.
		unbinder.alarmView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public final void doClick(final View view) {
				activity.onAlarmClicked();
			}
		});
		return unbinder;
	}

	/**
	 * Holds the activity until unbind. After that this unbinder cannot be used again.
	 */
	protected static final class ActivityUnbinder<T extends GroupPickerActivity> implements Unbinder {

		private T target;

		View alarmView;

		protected ActivityUnbinder(final T target) {
			this.target = target;
		}

		@Override
		public final void unbind() {
			// A second unbind call throws, because the first one nulled the target.
			if (this.target == null) {
				throw new IllegalStateException("Bindings already cleared.");
			}
			T activity = this.target;

			activity.listGroups = null;
			activity.btnAddGroup = null;
			activity.toolbar = null;
			activity.vwEmptyState = null;
			activity.vwLoading = null;
			activity.swipeRefreshLayout = null;
			activity.root = null;
			activity.content = null;

			this.alarmView.setOnClickListener(null);

			target = null;
		}
	}//EndStaticClass
}
