/*
 * Binds and unbinds the single button of a left-action row holder. bind looks up the required view
 * by id, casts it to Button and stores it in the holder's field. The returned unbinder sets that
 * field back to null and can do so only once.
 */
package net.zalmevex.android.ui.delegates.adapter;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.zalmevex.android.beta.R;

public class LeftActionAdapterDelegate$LeftActionViewHolder$$ViewBinder<T extends LeftActionAdapterDelegate.LeftActionViewHolder> implements ViewBinder {
    @Override
    public final Unbinder bind(Finder finder, Object target, Object source) {
        T t = (T) target;

        // findRequiredView throws when the id is missing from source, and the quoted field name
        // appears in that error.
        LeftActionViewHolderUnbinder<T> unbinder = new LeftActionViewHolderUnbinder<T>(t);

        ((LeftActionAdapterDelegate.LeftActionViewHolder) t).button = (Button) finder.castView((View) finder.findRequiredView(source, R.id.left_action_button, "field 'button'"), R.id.left_action_button, "field 'button'");

        return unbinder;
    }

    protected static final class LeftActionViewHolderUnbinder<T extends LeftActionAdapterDelegate.LeftActionViewHolder> implements Unbinder {
        private T target;

        protected LeftActionViewHolderUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A repeat unbind throws, because target was nulled by the first call.
            if (this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            T t = this.target;

            ((LeftActionAdapterDelegate.LeftActionViewHolder) t).button = null;
            this.target = null;
        }
    }
}
