/*
 * Base RecyclerView holder that turns clicks on chosen views into ItemClickListener calls, passing
 * the model at the holder's current adapter position. Subclasses pass views to bindClickListener,
 * and the holder itself acts as their click listener.
 */
package net.zalmevex.android.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ModelClickViewHolder<ModelType, ViewType extends View>
        extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final ItemClickListener<ModelType> clickListener;
    public final ViewType itemView;
    public final ItemProvider<ModelType> itemProvider;

    public interface ItemClickListener<ModelType> {
        void onItemClick(ModelType item, View view);
    }

    public interface ItemProvider<ModelType> {
        ModelType getItem(int position);
    }

    public ModelClickViewHolder(ViewType itemView,
                                ItemClickListener<ModelType> clickListener,
                                ItemProvider<ModelType> itemProvider) {
        super(itemView);
        this.itemView = itemView;
        this.clickListener = clickListener;
        this.itemProvider = itemProvider;
    }

    /**
     * Does nothing when no click listener was given or the view is null.
     */
    public final void bindClickListener(View view) {
        if (clickListener != null) {
            if (view != null) {
                view.setClickable(true);
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            int position = getAdapterPosition();
            // NO_POSITION means the holder has no current adapter position, for example during a
            // removal, so the click is dropped.
            if (position != RecyclerView.NO_POSITION) {
                // Without a provider the item is null. The holder's itemView is passed, not the
                // view that was clicked.
                ModelType item = itemProvider == null ? null : itemProvider.getItem(position);
                clickListener.onItemClick(item, itemView);
            }
        }
    }
}
