/*
 * Feeds a sticky-header image grid for one album. Images are loaded from DataStore, sorted by
 * creation date, and grouped into sections for this week, this month, each earlier month, and
 * undated images. The lists items and selected and the map headerTitles work together by position:
 * getView and getHeaderView index items, header ids are section ids, and selected holds item
 * positions. Clicks on each cell's overlay are forwarded to the supplied item listeners, with the
 * position kept in the view tag. reload rebuilds everything and maps the selection back by image
 * id.
 */
package net.zalmevex.android.ui.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.ui.widget.imageview.SquareImageStoreImageView;

public final class AlbumAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private final Context context;
    private final AdapterView.OnItemLongClickListener itemLongClickListener;
    private final AdapterView.OnItemClickListener itemClickListener;
    private final int imageSize;
    private final LayoutInflater inflater;
    private final int currentMonth;
    private final int currentYear;
    private final int currentWeek;
    private final String albumId;

    /**
     * Public and replaced wholesale by reload; items is rebuilt from it only in buildSections, so
     * changes made here show only after a rebuild.
     */
    public List<ImageModel> images;
    /**
     * Holds positions in items, not image ids; toggleSelection adds a position once and removes it
     * by value, and reload translates positions through ids because they shift when the list
     * changes.
     */
    public final List<Integer> selected;
    /**
     * Maps a section id to its title; many items share one entry.
     */
    private HashMap<Long, String> headerTitles;
    private List<GridItem> items;

    public AlbumAdapter(Context context, AdapterView.OnItemLongClickListener itemLongClickListener,
            AdapterView.OnItemClickListener itemClickListener, String albumId) {
        this.context = context;
        this.albumId = albumId;
        this.itemLongClickListener = itemLongClickListener;
        this.itemClickListener = itemClickListener;
        // Month, year and week are taken once at construction, so sections stay relative to that
        // moment, also on later reloads.
        this.currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        this.currentYear = Calendar.getInstance().get(Calendar.YEAR);
        this.currentWeek = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
        this.inflater = LayoutInflater.from(context);
        this.imageSize = AlbumUtils.getColumnWidth(context);
        images = AlbumUtils.loadImages(albumId, context, ImageCreatedComparator.getInstance());
        buildSections();
        selected = new ArrayList<>(items.size());
    }

    public final void reload() {
        // Rebuilds items and headers from the stored album; selected images that are still present
        // keep their selection at their new positions.
        List<String> selectedIds = getSelectedIds();
        // Both comparators order images by creation date through
        // DateComparator.compareNullableDates.
        images = AlbumUtils.loadImages(albumId, context, ImageCreatedComparatorAlt.getInstance());
        buildSections();
        selected.clear();
        // Images whose ids are gone drop out of the selection, and each surviving id is matched at
        // its new index.
        for (int i = 0; i < items.size(); i++) {
            if (selectedIds.contains(items.get(i).image.getId())) {
                selected.add(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Creates one GridItem per image in sorted order, so item positions equal image positions.
     * Undated images get section 0 with the "older" title. Dated images from the current week are
     * keyed on the hash of week, month and year, and all others on the hash of month and year; an
     * image from March 2019 (Calendar month 2) gets the hash of "2.2019". Titles are "this week",
     * "this month" for the same month and year in another week, and otherwise the locale's month
     * name without the year.
     */
    private void buildSections() {
        headerTitles = new HashMap<>();
        items = new ArrayList<>(images.size());
        for (int i = 0; i < images.size(); i++) {
            GridItem item = new GridItem();
            item.image = images.get(i);
            if (item.image.getCreated() == null) {
                item.sectionId = 0;
                headerTitles.put(0L, context.getString(R.string.time_older));
            } else {
                Calendar c = Calendar.getInstance();
                c.setTime(images.get(i).getCreated());
                int month = c.get(Calendar.MONTH);
                int year = c.get(Calendar.YEAR);
                int week = c.get(Calendar.WEEK_OF_YEAR);
                // images of the current week get their own section, the rest are grouped by month
                if (month == currentMonth && year == currentYear && week == currentWeek) {
                    // Adding the week to the key separates this week's images from the rest of the
                    // month, which use the plain month key.
                    item.sectionId = (week+":"+month + "." + year).hashCode();
                } else {
                    item.sectionId = (month + "." + year).hashCode();
                }
                String title;
                if (month == currentMonth && year == currentYear && week == currentWeek) {
                    title = context.getString(R.string.time_this_week);
                } else if (month == currentMonth && year == currentYear) {
                    title = context.getString(R.string.time_this_month);
                } else {
                    title = c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
                }
                headerTitles.put(item.sectionId, title);
            }
            items.add(item);
        }
    }

    /**
     * Items with the same id share one header; the date sort keeps the items of each section next
     * to each other.
     */
    @Override public final long getHeaderId(int i) {
        return items.get(i).sectionId;
    }

    @Override public final View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.header, parent, false);
            holder = new HeaderHolder();
            holder.title = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        // The title is looked up through the item's section id, because position here is an item
        // position.
        holder.title.setText(headerTitles.get(items.get(position).sectionId));
        return convertView;
    }

    @Override public final int getCount() {
        return items.size();
    }

    @Override public final Object getItem(int i) {
        return getItemAt(i);
    }

    private GridItem getItemAt(int i) {
        return items.get(i);
    }

    /**
     * The position doubles as the id, so ids do not stay stable across reload.
     */
    @Override public final long getItemId(int i) {
        return i;
    }

    @Override public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.album_item, parent, false);
            // A new cell is measured at the computed column width and its overlay is sized to
            // match; recycled cells keep that size.
            convertView.measure(imageSize, imageSize);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageSize, imageSize);
            convertView.findViewById(R.id.image_overlay).setLayoutParams(params);
        }
        SquareImageStoreImageView view = (SquareImageStoreImageView) convertView
                .findViewById(R.id.image);
        ImageModel image = getItemAt(position).image;

        ImageUtil.getInstance(context).loadWithId(image.getId()).thumbSize()
                .withDefault(R.drawable.image_placeholder_small)
                .into(view);
        View overlay = convertView.findViewById(R.id.image_overlay);
        // The position tag is what clickListener and longClickListener pass on; it is set again on
        // each bind because recycled views move between positions.
        overlay.setTag(position);
        overlay.setOnClickListener(clickListener);
        overlay.setOnLongClickListener(longClickListener);
        // The overlay's selected state marks the chosen cells.
        overlay.setSelected(selected.contains(position));

        return convertView;
    }

    public final void toggleSelection(int position) {
        if (selected.contains(position)) {
            // The cast to Integer makes List.remove(Object) remove the value, not the element at
            // that index.
            selected.remove((Integer) position);
        } else {
            selected.add(position);
        }
        // Rebinding every visible cell refreshes the overlays' selected states.
        notifyDataSetChanged();
    }

    public final int getSelectedCount() {
        return selected.size();
    }

    public final List<String> getSelectedIds() {
        List<String> ids = new ArrayList<>(selected.size());
        // Ids come back in the order in which their positions were selected.
        for (int i : selected) {
            ids.add(items.get(i).image.getId());
        }
        return ids;
    }

    /**
     * Pairs an image with the id of the section whose header it sits under.
     */
    public static final class GridItem {

        public ImageModel image;
        public long sectionId;
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            // The AdapterView argument is null and the id is 0, so the listeners can rely only on
            // the view and the position.
            itemClickListener.onItemClick(null, v, (Integer) v.getTag(), 0);
        }
    };

    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override public boolean onLongClick(View v) {
            return itemLongClickListener.onItemLongClick(null, v, (Integer) v.getTag(), 0);
        }
    };

    private static final class HeaderHolder {

        TextView title;
    }
}
