/*
 * Image load listener for one user marker. When the image is ready, it is stored as the marker's
 * icon and the fragment's updateMarkers is called to apply the change. A failed load does nothing,
 * so the marker keeps whatever icon it had.
 */
package net.zalmevex.android.fragments;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;

import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.ui.map.UserMarker;

final class UserMarkerImageListener implements ImageUtil.ImageLoadListener {
    final FamilyMapFragment fragment;
    final UserMarker userMarker;
    
    UserMarkerImageListener(final FamilyMapFragment fragment, final UserMarker userMarker) {
        this.fragment = fragment;
        this.userMarker = userMarker;
    }
    
    @Override
    public void onLoadFailed(final Exception ex, final Drawable drawable) {
    }
    
    @Override
    public void onResourceReady(final Drawable image, final GlideAnimation<? super GlideDrawable> animation) {
        this.userMarker.icon = image;
        this.fragment.updateMarkers();
    }
}
