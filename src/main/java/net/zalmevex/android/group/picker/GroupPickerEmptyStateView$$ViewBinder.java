/*
 * Finds the five views of the group picker empty state by id and stores them in the view's fields.
 * It returns an unbinder that nulls them again. Each lookup fails with an exception naming the
 * field if the id is missing or the view has the wrong type. Unbinding works once, and a repeat
 * call throws.
 */
package net.zalmevex.android.group.picker;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.zalmevex.android.beta.R;

public class GroupPickerEmptyStateView$$ViewBinder<T extends GroupPickerEmptyStateView> implements ViewBinder<T> {
  /** Simple ViewBinder which applies views to fields within a target class. */
  @Override public final Unbinder bind(Finder finder, T object, Object source) {
    GroupPickerEmptyStateView target = (GroupPickerEmptyStateView) object;
    // Created before the lookups and holding the same target, so unbind clears exactly the fields
    // filled here.
    Unbinder unbinder = new EmptyStateUnbinder<>(target);

    View view;
    // btnAddGroup is found by its own id and cast to FloatingActionButton. castView throws if the
    // layout uses another type there.
    view = (View) finder.findRequiredView(source, R.id.group_picker_empty_state_btn, "field 'btnAddGroup'");
    target.btnAddGroup = (FloatingActionButton) finder.castView(view, R.id.group_picker_empty_state_btn, "field 'btnAddGroup'");
    view = (View) finder.findRequiredView(source, R.id.group_picker_empty_state_description, "field 'txtDescription'");
    target.txtDescription = (TextView) finder.castView(view, R.id.group_picker_empty_state_description, "field 'txtDescription'");
    view = (View) finder.findRequiredView(source, R.id.group_picker_empty_state_title, "field 'txtTitle'");
    target.txtTitle = (TextView) finder.castView(view, R.id.group_picker_empty_state_title, "field 'txtTitle'");
    view = (View) finder.findRequiredView(source, R.id.group_picker_empty_state_bottom_image, "field 'imgvBottom'");
    target.imgvBottom = (ImageView) finder.castView(view, R.id.group_picker_empty_state_bottom_image, "field 'imgvBottom'");
    view = (View) finder.findRequiredView(source, R.id.group_picker_empty_state_nav_drawer, "field 'btnNavDrawer'");
    target.btnNavDrawer = (ImageButton) finder.castView(view, R.id.group_picker_empty_state_nav_drawer, "field 'btnNavDrawer'");
    return unbinder;
  }

  protected static final class EmptyStateUnbinder<T extends GroupPickerEmptyStateView> implements Unbinder {
    private T target;

    protected EmptyStateUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // The target is cleared at the end, so a second unbind reaches this check and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.btnAddGroup = null;
      target.txtDescription = null;
      target.txtTitle = null;
      target.imgvBottom = null;
      target.btnNavDrawer = null;

      // Releases the view so the unbinder stops referencing it.
      this.target = null;
    }
  }
}
