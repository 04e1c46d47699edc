/*
 * Holds what the album row needs to bind, a Context and the listener that image taps go to, and
 * both are fixed at construction. AlbumHolder finds the row's GridView once, when the holder is
 * created, so each later bind reuses it without another lookup.
 */
package net.zalmevex.android.group.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;

/**
 * The image grid row of the group details list.
 */
public final class GroupDetailsAdapterAlbum {

    final Context context;
    final ImageGridAdapter.OnImageClickListener imageClickListener;

    GroupDetailsAdapterAlbum(FamilonetApplication context, ImageGridAdapter.OnImageClickListener imageClickListener) {
        this.context = context;
        this.imageClickListener = imageClickListener;
    }

    static final class AlbumHolder extends RecyclerView.ViewHolder {
        final GridView view;

        AlbumHolder(View itemView) {
            super(itemView);
            // The cast expects the view with this id to be a GridView; any other type makes
            // construction throw ClassCastException.
            view = (GridView) itemView.findViewById(R.id.group_details_album_grid);
        }
    }
}
