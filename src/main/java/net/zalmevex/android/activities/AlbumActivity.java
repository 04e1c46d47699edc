/*
 * Shows the active group's album in a sticky-header grid through AlbumAdapter, which gets this
 * activity as its click and long-click listener and action mode callback. Outside selection mode a
 * tap opens AlbumSliderActivity at that image for the whole circle. A long click starts a support
 * ActionMode, and from then on every tap toggles a selection. When the count drops to zero the
 * mode finishes, and onDestroyActionMode clears the adapter's selection. The delete action asks
 * for confirmation; confirming runs onDialogClick, which deletes through deleteImages (also used
 * by the slider), ends the mode and reloads the grid.
 */
package net.zalmevex.android.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.SettingsModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.ui.DialogHelper;
import net.zalmevex.android.ui.album.AlbumAdapter;
import net.zalmevex.android.ui.album.AlbumUtils;

/**
 * Grid of the active circle's album under sticky date headers. A long click starts selection
 * mode, in which the selected images can be deleted from the album.
 */
public class AlbumActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ActionMode.Callback {

    /**
     * Item id of the delete entry in the action mode's menu, checked in onActionItemClicked.
     */
    private static final int MENU_DELETE = 1;

    /**
     * Read once in onCreate; the grid, the slider and deletions all use this circle.
     */
    private String circleId;
    private AlbumAdapter adapter;
    /**
     * Non-null exactly while selection mode is active; onItemClick branches on it.
     */
    private ActionMode actionMode;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AlbumActivity.class));
    }

    /**
     * Deleting is local: the ids leave the circle's album and are stored in the settings' deleted
     * images, which the image sync skips.
     */
    static void deleteImages(Context context, String circleId, List<String> imageIds) {
        DataStore store = DataStore.from(context);
        SettingsModel settings = store.getSettingsModel();
        // Without a settings model the ids are not recorded as deleted, but they are still removed
        // from the album below.
        if (settings != null) {
            // A null list is replaced by a new one, so the first deletion creates it. Ids already
            // present are skipped, so deleting the same image twice still stores it once.
            List<String> deleted = settings.getDeletedImages() != null
                    ? settings.getDeletedImages() : new ArrayList<String>();
            for (String id : imageIds) {
                if (!deleted.contains(id)) {
                    deleted.add(id);
                }
            }
            settings.setDeletedImages(deleted);
            store.storeModel(settings);
        }
        // The map holds only this circle, so only its album loses the ids.
        AlbumUtils.removeFromAlbums(Collections.singletonMap(circleId, imageIds), context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.shared_photos_videos);

        circleId = DataStore.from(this).getActiveGroupId();
        adapter = new AlbumAdapter(this, this, this, circleId);
        ((StickyGridHeadersGridView) findViewById(R.id.album_grid)).setAdapter(adapter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // images may have been deleted in the slider or synced meanwhile
        adapter.reload();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (actionMode != null) {
            toggleSelection(position);
        } else {
            // no publisher: the slider shows the whole circle's album
            AlbumSliderActivity.startFromMember(this, ((AlbumAdapter.GridItem) adapter.getItem(position)).image,
                    circleId, null);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (actionMode == null) {
            // Only the first long click starts the mode; later long clicks just toggle, like a
            // tap.
            actionMode = startSupportActionMode(this);
        }
        toggleSelection(position);
        // Returning true consumes the long click, so no item click follows it.
        return true;
    }

    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        // Deselecting the last item ends the mode, and onDestroyActionMode then resets actionMode
        // to null.
        if (adapter.getSelectedCount() == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(getString(R.string.actionbar_title_delete_items, adapter.getSelectedCount()));
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.album_delete)
                .setIcon(R.drawable.ic_delete)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False: the menu built in onCreateActionMode needs no update.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == MENU_DELETE) {
            DialogHelper.showConfirmDialog(this, R.string.album_delete_title, R.string.album_delete_selected_message,
                    android.R.string.ok, android.R.string.cancel,
                    AlbumDialogClickListener.create(this), AlbumDismissClickListener.getInstance());
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the field returns taps to opening the slider. The cleared selection and the
        // redraw drop the selection state from the grid.
        actionMode = null;
        adapter.selected.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Confirmed deletion of the selected images.
     */
    void onDialogClick(DialogInterface dialog) {
        dialog.dismiss();
        // The ids are read before the mode finishes, because finishing runs onDestroyActionMode,
        // which clears adapter.selected.
        deleteImages(this, circleId, adapter.getSelectedIds());
        // The mode may already have ended, so it is finished only if still active.
        if (actionMode != null) {
            actionMode.finish();
        }
        adapter.reload();
    }

    /**
     * Cancelling only closes the dialog and keeps the selection.
     */
    static void onDismissClick(DialogInterface dialog) {
        dialog.dismiss();
    }
}
