/*
 * Swipes through a circle's album in a ViewPager. It is opened through start, startFromMember or
 * startWithTransition, which all put the image id, circle id and optional publisher id into the
 * intent (plus a transition name for the last). onCreate loads the album ordered by name and adds
 * the start image from the DataStore if it is absent. It drops other creators' images when a
 * publisher is given, sorts by date and opens at the start image, finishing if that image is not
 * found. Pages talk back through the ActionBarListener passed to AlbumSliderAdapter. Save writes
 * the current page's bitmap in a background task; delete goes through AlbumActivity.deleteImages
 * after confirmation and rebuilds the adapter.
 */
package net.zalmevex.android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.model.EventModel;
import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.SaveImageInPhotoAlbumTask;
import net.zalmevex.android.ui.CodedLabel;
import net.zalmevex.android.ui.DialogHelper;
import net.zalmevex.android.ui.ImageSaver;
import net.zalmevex.android.ui.SaveImageFinishedCallback;
import net.zalmevex.android.ui.album.AlbumUtils;
import net.zalmevex.android.ui.gallery.AlbumSliderAdapter;
import net.zalmevex.android.util.DateComparator;

/**
 * Swipes through a circle's album (optionally only one member's images), starting at the given
 * image. The current image can be saved to the device's photo album or deleted from the album.
 */
public class AlbumSliderActivity extends BaseActivity {

    /**
     * Intent extra keys; a null publisher id means images of all creators are shown.
     */
    private static final String EXTRA_IMAGE_ID = "image_id";
    private static final String EXTRA_CIRCLE_ID = "circle_id";
    private static final String EXTRA_PUBLISHER_ID = "publisher_id";
    private static final String EXTRA_TRANSITION = "transition_name";

    /**
     * Ids of the two action bar items, matched in onOptionsItemSelected and onPrepareOptionsMenu.
     */
    private static final int MENU_SAVE = 1;
    private static final int MENU_DELETE = 2;

    /**
     * Told by the pages when an image is tapped or finished loading.
     */
    public interface ActionBarListener {
        void refreshMenu();

        void toggleActionBar();
    }

    private String circleId;
    private ViewPager pager;
    private AlbumSliderAdapter adapter;

    /**
     * Kept in a field so the same listener goes to every adapter, including the one rebuilt after
     * a deletion.
     */
    private final ActionBarListener actionBarListener = new ActionBarListener() {
        @Override
        public void refreshMenu() {
            supportInvalidateOptionsMenu();
        }

        @Override
        public void toggleActionBar() {
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar.isShowing()) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
    };

    public static void start(Context context, ImageModel image, EventModel event) {
        // An event opens its own circle's album with no publisher filter.
        context.startActivity(intent(context, image, event.getCircleId(), null));
    }

    public static void startFromMember(Context context, ImageModel image, String circleId, String publisherId) {
        context.startActivity(intent(context, image, circleId, publisherId));
    }

    public static void startWithTransition(Activity activity, ImageModel image, CircleModel circle, ImageView imageView) {
        // The name is unique per image id. It is set on the source view and passed as an extra so
        // that onCreate can give it, with the start position, to the adapter.
        final String transitionName = "album_image_" + image.getId();
        ViewCompat.setTransitionName(imageView, transitionName);
        Intent intent = intent(activity, image, circle.getId(), null);
        intent.putExtra(EXTRA_TRANSITION, transitionName);
        ActivityCompat.startActivity(activity, intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView, transitionName).toBundle());
    }

    private static Intent intent(Context context, ImageModel image, String circleId, String publisherId) {
        return new Intent(context, AlbumSliderActivity.class)
                .putExtra(EXTRA_IMAGE_ID, image.getId())
                .putExtra(EXTRA_CIRCLE_ID, circleId)
                .putExtra(EXTRA_PUBLISHER_ID, publisherId);
    }

    /**
     * Image ids stand for names; the date order below keeps this order among equal dates.
     */
    static int compareByName(ImageModel lhs, ImageModel rhs) {
        // Plain String order, so for example "a10" sorts before "a9".
        return lhs.getId().compareTo(rhs.getId());
    }

    static int compareByDate(ImageModel lhs, ImageModel rhs) {
        // Null creation dates are left to DateComparator.compareNullableDates.
        return DateComparator.compareNullableDates(lhs.getCreated(), rhs.getCreated());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_slider);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.actionbar_title_photo);

        final Intent intent = getIntent();
        final String imageId = intent.getStringExtra(EXTRA_IMAGE_ID);
        final String publisherId = intent.getStringExtra(EXTRA_PUBLISHER_ID);
        circleId = intent.getStringExtra(EXTRA_CIRCLE_ID);

        // The list is loaded in name order first; the date sort below is stable
        // (Collections.sort), so images with equal dates keep this name order.
        List<ImageModel> images = AlbumUtils.loadImages(circleId, this, AlbumSliderNameComparator.getInstance());
        // a chat image may not be in the album yet
        if (indexOf(images, imageId) < 0) {
            // The image is appended only if the DataStore has it; otherwise the lookup below fails
            // and the activity finishes.
            ImageModel image = DataStore.from(this).getModel(imageId, ImageModel.class);
            if (image != null) {
                images.add(image);
            }
        }
        // With a publisher, every image whose creator differs is dropped. TextUtils.equals also
        // drops images with a null creator, because the publisher here is non-null.
        if (publisherId != null) {
            for (Iterator<ImageModel> it = images.iterator(); it.hasNext(); ) {
                if (!TextUtils.equals(publisherId, it.next().getCreatorId())) {
                    // Removing through the iterator keeps the loop valid while the list shrinks.
                    it.remove();
                }
            }
        }
        Collections.sort(images, AlbumSliderDateComparator.getInstance());

        // Looked up again after filtering and sorting. The start image may have been filtered out
        // or never found, giving -1.
        final int position = indexOf(images, imageId);
        if (position < 0) {
            finish();
            return;
        }
        adapter = new AlbumSliderAdapter(this, images, actionBarListener);
        final String transitionName = intent.getStringExtra(EXTRA_TRANSITION);
        if (transitionName != null) {
            // The transition name goes only with the start position, so only that page takes part
            // in the shared-element animation.
            adapter.selection = new CodedLabel(position, transitionName);
        }
        pager = (ViewPager) findViewById(R.id.album_slider_pager);
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
        // Each page change refreshes the menu, so Save is enabled only when the new page's bitmap
        // is loaded.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBarListener.refreshMenu();
            }
        });
    }

    /**
     * Linear search by id; returns -1 when absent.
     */
    private static int indexOf(List<ImageModel> images, String imageId) {
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).getId().equals(imageId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items are always added; onPrepareOptionsMenu only switches Save on or off.
        menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, R.string.actionbar_title_save)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.album_delete)
                .setIcon(R.drawable.ic_delete)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // saving needs the loaded bitmap of the current page
        menu.findItem(MENU_SAVE).setEnabled(pager != null && adapter.getBitmap(pager.getCurrentItem()) != null);
        // The pager check covers menu preparation before onCreate has set up the pager.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case MENU_SAVE:
                // The position is read once, so the bitmap and the image model both come from the
                // same page.
                final int position = pager.getCurrentItem();
                final ImageSaver saver = new ImageSaver(this, adapter.getBitmap(position), adapter.getImage(position));
                // Indeterminate and not cancelable, so the user waits until the save callback from
                // the task closes it.
                saver.progressDialog = ProgressDialog.show(this, null, getString(R.string.album_saving_image), true, false);
                new SaveImageInPhotoAlbumTask(FamilonetApplication.from(this), saver.bitmap, saver.image.getId(),
                        SaveImageFinishedCallback.create(saver)).execute();
                return true;
            case MENU_DELETE:
                // The position is captured when the dialog opens, so confirming deletes the page
                // that was shown when Delete was tapped.
                DialogHelper.showConfirmDialog(this, R.string.album_delete_title, R.string.album_delete_image_message,
                        android.R.string.ok, android.R.string.cancel,
                        AlbumSliderDialogClickListener.create(this, pager.getCurrentItem()),
                        AlbumSliderDismissListener.getInstance());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Confirmed deletion of the image at position.
     */
    void onDialogItemClick(int position, DialogInterface dialog) {
        dialog.dismiss();
        final List<ImageModel> images = adapter.images;
        // remove both takes the image out of the adapter's list and supplies its id. That same
        // list, now shorter, is reused for the new adapter.
        AlbumActivity.deleteImages(this, circleId, Collections.singletonList(images.remove(position).getId()));
        // Deleting the last remaining image closes the slider.
        if (images.isEmpty()) {
            finish();
            return;
        }
        // a new adapter, since the bitmap cache is keyed by position
        adapter = new AlbumSliderAdapter(this, images, actionBarListener);
        pager.setAdapter(adapter);
        // The index stays in range. For example, deleting position 4 of 5 images shows the new
        // last image at 3, while deleting position 2 shows the image that followed, now at 2.
        pager.setCurrentItem(Math.min(position, images.size() - 1));
        // The new current page may not have its bitmap yet, so Save is re-evaluated.
        actionBarListener.refreshMenu();
    }

    /**
     * Cancelling only closes the dialog.
     */
    static void onDialogDismiss(DialogInterface dialog) {
        dialog.dismiss();
    }
}
