/*
 * Feeds a grid of square thumbnails from a list of ImageModel. The constructor keeps the list
 * reference it is given, and count, item, id and view lookups all read that list directly. Each
 * cell loads its thumbnail through ImageUtil and gets a click listener built from this adapter,
 * the cell's view and its image. GroupDetailsAdapter builds a new instance each time its album row
 * binds.
 */
package net.zalmevex.android.group.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.ui.album.AlbumUtils;
import net.zalmevex.android.ui.widget.imageview.SquareImageView;

public final class ImageGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<ImageModel> images;
    /**
     * Package-visible, so classes in this package, such as the click listener made for each cell,
     * can reach it.
     */
    final OnImageClickListener listener;
    /**
     * Column width from AlbumUtils, used to size newly inflated cells.
     */
    private final int thumbSize;

    public ImageGridAdapter(Context context, List<ImageModel> images, OnImageClickListener listener) {
        this.context = context;
        this.images = images;
        this.listener = listener;
        this.thumbSize = AlbumUtils.getColumnWidth(context);
    }

    public interface OnImageClickListener {
        void onImageClick(final ImageView view, final ImageModel image);
    }

    @Override public int getCount() {
        return images.size();
    }

    @Override public Object getItem(int i) {
        return images.get(i);
    }

    @Override public long getItemId(int i) {
        // Item ids come from the hash of the image id, so two images with equal ids share an item
        // id.
        return images.get(i).getId().hashCode();
    }

    @Override public View getView(int i, View convertView, ViewGroup parent) {
        // Only a new view is inflated and measured. A recycled view keeps its size, and the image
        // and listener below are replaced on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.square_image_view, parent, false);
            convertView.measure(thumbSize, thumbSize);
        }
        final SquareImageView imageView = (SquareImageView) convertView.findViewById(R.id.square_image_view);

        final ImageModel image = images.get(i);

        ImageUtil.getInstance(context)
            .loadWithId(image.getId())
            .thumbSize()
            .withDefault(R.drawable.image_placeholder_small)
            .into(imageView);

        imageView.setOnClickListener(ImageClickListener.create(this, imageView, image));

        return convertView;
    }
}
