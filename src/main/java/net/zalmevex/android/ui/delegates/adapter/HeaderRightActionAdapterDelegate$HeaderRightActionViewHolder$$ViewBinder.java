/*
 * Binds and unbinds the views of a header row that has a title and an action button. bind resolves
 * both required views by id and casts them into the holder's public fields. The returned unbinder
 * sets both fields back to null, so the fields can be read only between these two calls. Each
 * unbinder clears its holder at most once.
 */
package net.zalmevex.android.ui.delegates.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.zalmevex.android.beta.R;

public class HeaderRightActionAdapterDelegate$HeaderRightActionViewHolder$$ViewBinder<T extends HeaderRightActionAdapterDelegate.HeaderRightActionViewHolder> implements ViewBinder {
    @Override
    public final Unbinder bind(Finder finder, Object target, Object source) {
        T t = (T) target;

        // The unbinder is created before the lookups; if either required view is missing,
        // findRequiredView throws and no unbinder is returned.
        RightActionViewHolderUnbinder<T> unbinder = new RightActionViewHolderUnbinder<T>(t);

        ((HeaderRightActionAdapterDelegate.HeaderRightActionViewHolder) t).title = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.header_item_right_action_title, "field 'title'"), R.id.header_item_right_action_title, "field 'title'");
        ((HeaderRightActionAdapterDelegate.HeaderRightActionViewHolder) t).button = (Button) finder.castView((View) finder.findRequiredView(source, R.id.header_item_right_action_button, "field 'button'"), R.id.header_item_right_action_button, "field 'button'");

        return unbinder;
    }

    protected static final class RightActionViewHolderUnbinder<T extends HeaderRightActionAdapterDelegate.HeaderRightActionViewHolder> implements Unbinder {
        private T target;

        protected RightActionViewHolderUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // Throws on a repeat call, since target is cleared at the end of the first one.
            if (this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            T t = this.target;

            ((HeaderRightActionAdapterDelegate.HeaderRightActionViewHolder) t).title = null;
            ((HeaderRightActionAdapterDelegate.HeaderRightActionViewHolder) t).button = null;

            // Nulling target both drops this unbinder's hold on the holder and marks the bindings
            // as cleared for the check above.
            this.target = null;
        }
    }
}
