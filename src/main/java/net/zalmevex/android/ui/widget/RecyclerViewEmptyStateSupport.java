/*
 * Keeps a separate empty-state view in step with the adapter's item count. setAdapter moves a
 * single observer onto the new adapter and applies the state at once. The observer reapplies the
 * state whenever the adapter reports a full data change.
 */
package net.zalmevex.android.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that shows the view set with {@link #setEmptyView(android.view.View)} instead of
 * itself while its adapter has no items.
 */
public class RecyclerViewEmptyStateSupport extends RecyclerView {

    private View emptyView;

    private Adapter observedAdapter;

    /**
     * Only onChanged is overridden, so range notifications leave both views untouched until
     * updateEmptyView is called.
     */
    private final AdapterDataObserver adapterObserver = new AdapterDataObserver() {
        @Override
        public final void onChanged() {
            Adapter adapter = getAdapter();
            if (adapter != null && emptyView != null) {
                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(VISIBLE);
                    // The list hides itself with GONE, so it takes no layout space while empty.
                    setVisibility(GONE);
                } else {
                    emptyView.setVisibility(GONE);
                    setVisibility(VISIBLE);
                }
            }
        }
    };

    public RecyclerViewEmptyStateSupport(Context context) {
        super(context);
    }

    public RecyclerViewEmptyStateSupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEmptyStateSupport(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering first keeps a replaced adapter from toggling visibility later.
        if (observedAdapter != null) {
            observedAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.setAdapter(adapter);
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
        // Applies the state for the new adapter at once; with a null adapter or no empty view this
        // does nothing.
        adapterObserver.onChanged();
    }

    public void setEmptyView(View emptyView) {
        // Only stored here; the state is applied when setAdapter or updateEmptyView next runs.
        this.emptyView = emptyView;
    }

    /**
     * Applies the empty state now, for changes notified by item ranges.
     */
    public void updateEmptyView() {
        adapterObserver.onChanged();
    }
}
