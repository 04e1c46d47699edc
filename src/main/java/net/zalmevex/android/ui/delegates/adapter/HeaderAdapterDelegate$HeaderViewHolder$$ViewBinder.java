/*
 * Binds and unbinds the title view of a header row holder for ButterKnife. bind looks up the
 * required view by id and casts it into the holder's txtHeaderName field. It then returns an
 * unbinder that later sets that field back to null, and each unbinder can clear its holder only
 * once.
 */
package net.zalmevex.android.ui.delegates.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.zalmevex.android.beta.R;

public class HeaderAdapterDelegate$HeaderViewHolder$$ViewBinder<T extends HeaderAdapterDelegate.HeaderViewHolder> implements ViewBinder {
    @Override
    public final Unbinder bind(Finder finder, Object target, Object source) {

        T t = (T) target;

        HeaderViewHolderUnbinder<T> unbinder = new HeaderViewHolderUnbinder<T>(t);

        // findRequiredView throws when the id is missing from source, and the quoted field name is
        // used in that error.
        t.txtHeaderName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.header_item_title, "field 'txtHeaderName'"), R.id.header_item_title, "field 'txtHeaderName'");

        return unbinder;
    }

    protected static final class HeaderViewHolderUnbinder<T extends HeaderAdapterDelegate.HeaderViewHolder>
            implements Unbinder {
        private T target;

        protected HeaderViewHolderUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind call finds target already null and throws, because the first call
            // cleared it.
            if (this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                T t = this.target;

                t.txtHeaderName = null;
                this.target = null;
            }
        }
    }
}
