/*
 * Supplies Direct Share targets for the stored circles when an account exists. onGetChooserTargets
 * passes the circle list with a limit of 8 to CollectionUtils2.firstN. It builds one ChooserTarget
 * for each circle returned, each pointing at GroupPickerActivity with the circle ID in its extras,
 * and createIcon loads each circle image synchronously into a round icon.
 */
package net.zalmevex.android.service;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.service.chooser.ChooserTarget;
import android.service.chooser.ChooserTargetService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import net.zalmevex.android.activities.GroupPickerActivity;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.CircleModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.persistance.imagecache.CircleTransform;
import net.zalmevex.android.persistance.imagecache.ZalmevexImageLoader;
import net.zalmevex.android.persistance.imagecache.ZalmevexImageModel;
import net.zalmevex.android.util.BundleHolder;
import net.zalmevex.android.util.CollectionUtils2;
import net.zalmevex.android.util.common.AccountUtils;
import timber.log.Timber;

/**
 * ChooserTargetService exists from API 23 onward.
 */
@TargetApi(23)
public class ZalmevexGroupChooser extends ChooserTargetService {

    @Override public List<ChooserTarget> onGetChooserTargets(
            ComponentName componentName, IntentFilter intentFilter) {
        List<ChooserTarget> chooserTargets = new ArrayList<>();

        if (AccountUtils.hasAccount(this)) {
            DataStore dataStore = DataStore.from(this);

            List<CircleModel> circles = dataStore.getCircleList();
            // With no circles, or with no account, the returned list is empty, so no direct-share
            // targets appear.
            if (circles.size() > 0) {
                ComponentName pickerComponent = new ComponentName(getPackageName(), GroupPickerActivity.class.getCanonicalName());
                for (CircleModel circleModel : CollectionUtils2.firstN(circles, 8)) {
                    BundleHolder bundleHolder = new BundleHolder((byte) 0);
                    // GroupPickerActivity receives the chosen circle through this key in the
                    // target's extras.
                    bundleHolder.bundle.putString("circle-id-for-sharing", circleModel.getId());
                    ChooserTarget chooserTarget = new ChooserTarget(circleModel.getTitle(),
                            createIcon(circleModel),
                            (circleModel.getId().equals(dataStore.getActiveGroupId())) ? 0.9f : 0.7f,
                            pickerComponent,
                            bundleHolder.bundle);

                    chooserTargets.add(chooserTarget);
                }
            }
        }
        return chooserTargets;
    }

    /**
     * Returns a circle-cropped bitmap of the image at its original size. It falls back to the
     * default user avatar when the circle has no image or loading fails with an interrupt or an
     * execution error.
     */
    private Icon createIcon(CircleModel circleModel) {
        Icon icon = null;
        String img = circleModel.getImg();
        if (img != null) {
            try {
                com.bumptech.glide.DrawableTypeRequest request = Glide.with(this)
                        .using(new ZalmevexImageLoader(this))
                        .load(new ZalmevexImageModel(img));
                icon = Icon.createWithBitmap((Bitmap) request.asBitmap()
                        .transform(new BitmapTransformation[]{new CircleTransform(this)})
                        .into(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL, com.bumptech.glide.request.target.Target.SIZE_ORIGINAL).get());
            } catch (InterruptedException | ExecutionException e) {
                Timber.w(e, e.getMessage());
            }
        }

        if (icon == null) {
            icon = Icon.createWithResource(this, R.drawable.default_avatar_user);
        }
        return icon;
    }
}
