/*
 * Provides album storage and grid sizing. An album is a list of image ids saved in DataStore under
 * "family_album_" followed by the album id, while each image model is stored under its own id.
 * Adding and removing load each album's list, edit it and write it back, and loadImages resolves
 * ids to models and sorts them.
 */
package net.zalmevex.android.ui.album;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.persistance.DataStore;

public final class AlbumUtils {

    public static int getColumnWidth(Context context) {
        Resources resources = context.getResources();
        int nImagesPerRow = resources.getInteger(R.integer.number_of_images_per_row);
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int spacing = resources.getDimensionPixelSize(R.dimen.spacing_small);
        // With a width of 1080, 3 images per row and spacing 8, the result is (1080 - 24 - 1) / 3
        // = 351 pixels, with integer division dropping the remainder.
        return (displayMetrics.widthPixels - spacing * nImagesPerRow - 1) / nImagesPerRow;
    }

    public static void addToAlbums(Map<String, List<String>> imageIds, Context context) {
        for (Map.Entry<String, List<String>> e : imageIds.entrySet()) {
            List<String> existing =
                    DataStore.from(context).loadStringArray("family_album_" + e.getKey());
            List<String> update = e.getValue();
            for (String id : update) {
                // Ids already in the album are skipped, so repeated adds create no duplicates; new
                // ids are appended in the order given.
                if (!existing.contains(id)) {
                    existing.add(id);
                }
            }
            DataStore.from(context).saveStringArray(existing, "family_album_" + e.getKey());
        }
    }

    /**
     * Turns each album's image models into ids and appends them through addToAlbums; an empty map
     * returns without touching storage.
     */
    public static void addImages(Map<String, List<ImageModel>> imageIds, Context context) {
        if (imageIds.size() == 0) return;
        Map<String, List<String>> update = new HashMap<>();
        for (Map.Entry<String, List<ImageModel>> e : imageIds.entrySet()) {
            if (!update.containsKey(e.getKey())) {
                update.put(e.getKey(), new ArrayList<String>());
            }
            List<String> ids = update.get(e.getKey());
            for (ImageModel m : e.getValue()) {
                ids.add(m.getId());
            }
        }
        addToAlbums(update, context);
    }

    public static void removeFromAlbums(Map<String, List<String>> imageIds, Context context) {
        for (Map.Entry<String, List<String>> e : imageIds.entrySet()) {
            List<String> existing =
                    DataStore.from(context).loadStringArray("family_album_" + e.getKey());
            List<String> remove = e.getValue();
            for (String id : remove) {
                // Removes one occurrence for each id; ids that are not in the album leave it
                // unchanged.
                existing.remove(id);
            }
            DataStore.from(context).saveStringArray(existing, "family_album_" + e.getKey());
        }
    }

    public static List<ImageModel> loadImages(String albumId, Context context,
            Comparator<? super ImageModel> comparator) {
        DataStore ds = DataStore.from(context);
        List<ImageModel> images = new ArrayList<>();
        List<String> ids = ds.loadStringArray("family_album_" + albumId);

        for (int i = 0; i < ids.size(); i++) {
            // Models are collected in stored order, one entry per stored id, before sorting.
            images.add(ds.getModel(ids.get(i), ImageModel.class));
        }
        // The final order depends only on the comparator, not on the stored order.
        Collections.sort(images, comparator);
        return images;
    }
}
