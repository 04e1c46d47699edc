/*
 * Row click handler in the group picker that opens the clicked group in the picker's activity,
 * using the id of the circle bound to that row.
 */
package net.zalmevex.android.group.picker;

import android.view.View;

import net.zalmevex.android.model.CircleModel;

final class GroupItemClickListener implements View.OnClickListener {
    private final GroupPickerGroupAdapterDelegate delegate;
    private final CircleModel circleModel;

    private GroupItemClickListener(GroupPickerGroupAdapterDelegate delegate, CircleModel circleModel) {
        this.delegate = delegate;
        this.circleModel = circleModel;
    }

    public static View.OnClickListener create(GroupPickerGroupAdapterDelegate delegate, CircleModel circleModel) {
        return new GroupItemClickListener(delegate, circleModel);
    }

    @Override
    public void onClick(View v) {
        // The circle is captured at bind time, and each bind attaches a new listener, so a
        // recycled row opens the circle it currently shows.
        delegate.activity.openGroup(circleModel.getId());
    }
}
