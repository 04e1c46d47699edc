package net.zalmevex.android.fragments;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;

import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.ui.map.UserMarker;

/**
 * Loads the image for one user marker. On success it sets the marker's image and redraws all
 * markers; on failure the marker keeps its previous image.
 */
final class FamilyMapFragment$10 implements ImageUtil.ImageLoadListener {
    final FamilyMapFragment this$0;
    final UserMarker val$userMarker;
    
    FamilyMapFragment$10(final FamilyMapFragment this$0, final UserMarker val$userMarker) {
        this.this$0 = this$0;
        this.val$userMarker = val$userMarker;
    }
    
    @Override
    public void onLoadFailed(final Exception ex, final Drawable drawable) {
    }
    
    @Override
    public void onResourceReady(final Drawable image, final GlideAnimation<? super GlideDrawable> animation) {
        this.val$userMarker.icon = image;
        this.this$0.updateMarkers();
    }
}
