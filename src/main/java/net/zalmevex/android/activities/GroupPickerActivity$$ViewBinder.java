package net.zalmevex.android.activities;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;
import butterknife.a.c_2;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.group.picker.GroupPickerEmptyStateView;
import net.zalmevex.android.ui.loading.ZalmevexSwipeRefreshLayout;

public class GroupPickerActivity$$ViewBinder<T extends GroupPickerActivity> implements c_2 {
	@Override
	public final Unbinder a(
			final b_2 finder,
			final Object target,
			final Object source) {

		// Fields assigned here must be the same set that the unbinder below sets to null.
		final GroupPickerActivity activity = (GroupPickerActivity) target;
		final ActivityUnbinder<GroupPickerActivity> unbinder = new ActivityUnbinder<>(activity);

		activity.listGroups = (RecyclerView) b_2.a((View) finder.a(source, R.id.group_picker_list, "field 'listGroups'"));
		activity.btnAddGroup = (FloatingActionButton) b_2.a((View) finder.a(source, R.id.group_picker_add_group, "field 'btnAddGroup'"));
		activity.toolbar = (Toolbar) b_2.a((View) finder.a(source, R.id.toolbar, "field 'toolbar'"));
		activity.vwEmptyState = (GroupPickerEmptyStateView) b_2.a((View) finder.a(source, R.id.group_picker_empty_state, "field 'vwEmptyState'"));
		activity.vwLoading = (ProgressBar) b_2.a((View) finder.a(source, R.id.group_picker_loading, "field 'vwLoading'"));
		activity.swipeRefreshLayout = (ZalmevexSwipeRefreshLayout) b_2.a((View) finder.a(source, R.id.group_picker_swipe_refresh_layout, "field 'swipeRefreshLayout'"));
		activity.root = (CoordinatorLayout) b_2.a((View) finder.a(source, R.id.group_picker_root, "field 'root'"));
		activity.content = (RelativeLayout) b_2.a((View) finder.a(source, R.id.group_picker_content, "field 'content'"));

		// The alarm view is kept on the unbinder so its click listener can be removed on unbind.
		unbinder.alarmView = (View) finder.a(source, R.id.toolbar_group_picker_alarm, "method 'onAlarmClicked'");
		unbinder.alarmView.setOnClickListener(new a_2() {
			@Override
			public final void a(final View view) {
				activity.onAlarmClicked();
			}
		});
		return unbinder;
	}

	protected static final class ActivityUnbinder<T extends GroupPickerActivity> implements Unbinder {

		private T target;

		View alarmView;

		protected ActivityUnbinder(final T target) {
			this.target = target;
		}

		@Override
		public final void a() {
			// target is set to null at the end, so a second unbind throws.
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

			// Removes the listener so the view no longer calls back into the activity.
			this.alarmView.setOnClickListener(null);

			target = null;
		}
	}//EndStaticClass
}
