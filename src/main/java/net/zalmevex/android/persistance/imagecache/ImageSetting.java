/*
 * Builds and runs one image load, set up by chained calls and started by one of the into methods
 * or by save. ImageUtil creates each instance with either a URL/Uri or an image id. The size
 * setters are allowed only when no URL is given, while rounding, center crop and a default
 * drawable can be added in either case. Each into method checks that it runs on the main thread
 * and then posts the load to the main-thread handler. The load takes one of three routes: the
 * default drawable when there is neither id nor URI, a contact photo read through the content
 * resolver for content URIs, or a Glide request for everything else.
 */
package net.zalmevex.android.persistance.imagecache;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import net.zalmevex.android.logging.Logger;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.util.Util;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.persistance.imagecache.ImageUtil.ImageLoadListener;
import net.zalmevex.android.persistance.imagecache.ImageUtil.TransformationType;
import net.zalmevex.android.ui.widget.imageview.ImageStoreImageView;
import net.zalmevex.android.util.CallbackUtils;
import net.zalmevex.android.util.common.image.BitmapUtils;

public class ImageSetting {

    private final Handler uiHandler;
    private final Context context;
    private final Uri imageUri;
    private final String imageId;
    /**
     * Null means no transformation. ROUNDED, set by transformToRounded, is the only other value.
     */
    private TransformationType type;
    /**
     * Stays null for a non-empty URL, because the size setters reject that case. It is only read
     * when sizing requests made by id.
     */
    private ImageFormat format;
    /**
     * Null when no default was given or resource id 0 was passed. Every fallback path checks it
     * before use.
     */
    private Drawable defaultDrawable;
    private boolean centerCrop;

    ImageSetting(final Handler uiHandler, final Context context, final String imageUrl, final String imageId) {
        this.uiHandler = uiHandler;
        this.context = context;
        // A null URL leaves imageUri null, and the load paths treat that the same as an empty URI.
        this.imageUri = imageUrl == null ? null : Uri.parse(imageUrl);
        this.imageId = imageId;
        type = null;

        // Without a URL the load goes by id, so the full display width is the starting size.
        // loadWithId passes an empty string and ends up here.
        if (TextUtils.isEmpty(imageUrl)) {
            format = ImageFormat.DISPLAY_FULL;
        }
    }

    ImageSetting(final Handler uiHandler, final Context context, final Uri uri, final String imageId) {
        this.uiHandler = uiHandler;
        this.context = context;
        this.imageUri = uri;
        this.imageId = imageId;
        type = null;

        // Same default as the String constructor, applied for a null Uri and for a Uri whose text
        // is empty.
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            format = ImageFormat.DISPLAY_FULL;
        }
    }

    /**
     * Calls assertImageUrlIsNull first, so it throws IllegalArgumentException once a non-empty URL
     * was given. The chosen format only matters for id-based requests, where getGenericRequest
     * turns it into a pixel size.
     */
    public ImageSetting size(final ImageFormat format) {
        assertImageUrlIsNull();
        this.format = format;
        return this;
    }

    public ImageSetting thumbSize() {
        assertImageUrlIsNull();
        this.format = ImageFormat.THUMB;
        return this;
    }

    public ImageSetting originalSize() {
        assertImageUrlIsNull();
        this.format = ImageFormat.FULL;
        return this;
    }

    public ImageSetting halfScreen() {
        assertImageUrlIsNull();
        this.format = ImageFormat.DISPLAY_HALF;
        return this;
    }

    public ImageSetting fullScreen() {
        assertImageUrlIsNull();
        this.format = ImageFormat.DISPLAY_FULL;
        return this;
    }

    public ImageSetting withDefault(final int defaultDrawable) {
        // Zero counts as no default, so the fallback paths show nothing instead of a placeholder.
        this.defaultDrawable = defaultDrawable == 0 ? null : ContextCompat.getDrawable(context, defaultDrawable);
        return this;
    }

    /**
     * Also switches to thumbnail size, so, like the size setters, it throws when a non-empty URL
     * was given.
     */
    public ImageSetting transformToRounded() {
        type = ImageUtil.TransformationType.ROUNDED;
        return thumbSize();
    }

    /**
     * Together with rounding it becomes part of the transformation chain. Otherwise centerIfNeeded
     * applies it at the end of the request.
     */
    public ImageSetting centerCrop() {
        this.centerCrop = true;
        return this;
    }

    public void save() {
        BackgroundThreadFactory.get().save(this);
    }

    public void into(final ImageView imageView) {
        into(imageView, null);
    }

    public void into(final ImageView imageView, final ValueCallback<Bitmap> callback) {
        // Must be called on the main thread, but the load is posted to a later pass of the main
        // looper instead of running inline.
        Util.assertMainThread();
        uiHandler.post(() -> load(imageView, callback));
    }

    public void into(final ImageStoreImageView view) {
        into(new ImageLoadListener() {
            @Override
            public void onResourceReady(final Drawable drawable, final GlideAnimation<? super GlideDrawable> target) {
                // A null drawable, which can come from a content photo that does not decode into a
                // drawable, falls back to the default when one is set.
                if (drawable == null && defaultDrawable != null) {
                    view.setImageDrawable(defaultDrawable);
                } else {
                    view.setImageDrawable(drawable);
                }
            }

            @Override
            public void onLoadFailed(final Exception e, final Drawable drawable) {
                view.setImageDrawable(drawable);
            }
        });
    }

    public void into(final ImageLoadListener listener) {
        Util.assertMainThread();

        // Glide's callbacks are forwarded to the listener. On failure the listener is called only
        // when a default drawable exists, and it then gets that default instead of Glide's
        // drawable.
        final SimpleTarget target = new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(final GlideDrawable resource, final GlideAnimation<? super GlideDrawable> transition) {
                listener.onResourceReady(resource, transition);
            }

            @Override
            public void onLoadFailed(final Exception e, final Drawable drawable) {
                if (defaultDrawable != null) {
                    Logger.tag("ImageSetting").log("loading %s failed", imageUri);
                    listener.onLoadFailed(e, defaultDrawable);
                }
            }
        };
        uiHandler.post(() -> load(listener, target));
    }

    private void load(final ImageLoadListener listener, final SimpleTarget<GlideDrawable> target) {
        // With neither id nor URI nothing is loaded, and the target hears of failure only when a
        // default exists. For loadWithId the URI is parsed from an empty string, so its text is
        // empty and the id alone decides the route.
        if (TextUtils.isEmpty(imageId) && (imageUri == null || TextUtils.isEmpty(imageUri.toString()))) {
            if (defaultDrawable != null) {
                target.onLoadFailed(new Exception("Not a uri"), defaultDrawable);
            }
        } else if (isContentUri(imageUri)) {
            loadWithContentResolver(listener, target);
        } else {
            getGenericRequest().into(target);
        }
    }

    /**
     * Follows the same three routes as the listener variant, but puts the result straight into the
     * view and, when a callback is given, hands it a Bitmap.
     */
    private void load(final ImageView imageView, final ValueCallback<Bitmap> callback) {
        if (TextUtils.isEmpty(imageId) && (imageUri == null || TextUtils.isEmpty(imageUri.toString()))) {
            if (defaultDrawable != null) {
                imageView.setImageDrawable(defaultDrawable);
                if (callback != null) {
                    callback.accept(BitmapUtils.drawableToBitmap(defaultDrawable));
                }
            }
        } else if (isContentUri(imageUri)) {
            final Bitmap resource = loadContentThumbnail();
            // Null means there was no photo stream or it could not be decoded. The default is
            // shown only if one is set; otherwise the view is left unchanged.
            if (resource == null) {
                if (defaultDrawable != null) {
                    imageView.setImageDrawable(defaultDrawable);
                    if (callback != null) {
                        callback.accept(BitmapUtils.drawableToBitmap(defaultDrawable));
                    }
                }
            } else {
                imageView.setImageBitmap(resource);
                CallbackUtils.invokeValueCallback(callback, resource);
            }
        } else {
            final DrawableRequestBuilder genericRequest = getGenericRequest();
            // A callback needs a custom target to get the drawable, so Glide's own view handling
            // is skipped and the drawable is set by hand.
            if (callback != null) {
                genericRequest.into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(final GlideDrawable drawable, final GlideAnimation<? super GlideDrawable> transition) {
                        imageView.setImageDrawable(drawable);
                        CallbackUtils.invokeValueCallback(callback, BitmapUtils.drawableToBitmap(drawable));
                    }
                });
            } else {
                genericRequest.into(imageView);
            }
        }
    }


    static boolean isContentUri(final Uri imageUri) {
        // TextUtils.equals accepts a null scheme, so a URI such as the empty parsed string from
        // loadWithId is simply not a content URI.
        return imageUri != null && TextUtils.equals(ContentResolver.SCHEME_CONTENT, imageUri.getScheme());
    }

    private void loadWithContentResolver(final ImageLoadListener listener, final SimpleTarget target) {
        final Bitmap resource = loadContentThumbnail();
        if (resource == null) {
            // defaultDrawable may be null here. The target's own check then keeps the listener
            // from being called.
            target.onLoadFailed(new Exception("Image not found"), defaultDrawable);
        } else {
            // The bitmap is re-encoded as JPEG at quality 100 and decoded back into a Drawable
            // named after the URI path. No animation is passed.
            listener.onResourceReady(Drawable.createFromStream(createInputStream(resource), imageUri.getPath()), null);
        }
    }

    private ByteArrayInputStream createInputStream(final Bitmap resource) {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        resource.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        final byte[] byteArray = stream.toByteArray();
        return new ByteArrayInputStream(byteArray);
    }

    private Bitmap loadContentThumbnail() {
        // Returns null both when the contact has no photo stream and when decoding yields nothing.
        // The stream is closed after any decode attempt.
        final InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), imageUri);
        if (stream == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(stream);
        } finally {
            try {
                stream.close();
            } catch (final IOException ignored) {
                // Nothing more to release.
            }
        }
    }


    DrawableRequestBuilder getGenericRequest() {
        final RequestManager requestManager = Glide.with(context);
        final DrawableRequestBuilder failedRequest;

        // Without an id the URI itself is the model. Content URIs go through Glide's media store
        // loader, and any other URI goes through the loader registered for its scheme.
        if (TextUtils.isEmpty(imageId)) {
            if (isContentUri(imageUri)) {
                final Uri destUri = imageUri;
                failedRequest = requestManager.loadFromMediaStore(destUri);
            } else {
                final Uri destUri = imageUri;
                // Throws IllegalArgumentException when no loader is registered for Uri.
                failedRequest = requestManager.load(destUri);
            }
        } else {
            // Id-based requests use the app's own loader and model on the application context,
            // resized to a square of the format's width. For example, a 1080 px wide screen with
            // THUMB gives 270 x 270.
            final DrawableRequestBuilder imageModelQualifier = requestManager.using(new ZalmevexImageLoader(context.getApplicationContext())).load(new ZalmevexImageModel(imageId));
            final int imageSize = getFormatSize();
            // A size of 0, as for FULL, means no override, so Glide keeps the source size.
            if (imageSize > 0) {
                failedRequest = imageModelQualifier.override(imageSize, imageSize);
            } else {
                failedRequest = imageModelQualifier;
            }
        }

        DrawableRequestBuilder imageRequest;

        if (defaultDrawable == null) {
            imageRequest = transformIfNeeded(failedRequest);
        } else {
            imageRequest = transformIfNeeded(failedRequest.error(defaultDrawable));
        }

        // Order: error drawable, then transformation, then caching of all variants, with centerCrop
        // applied last unless it is already part of the rounding transformation.
        return centerIfNeeded(imageRequest.diskCacheStrategy(DiskCacheStrategy.ALL));
    }

    /**
     * Returns for a null or empty URI and throws IllegalArgumentException otherwise.
     */
    private void assertImageUrlIsNull() {
        if (imageUri == null || TextUtils.isEmpty(imageUri.toString())) {
            return;
        }

        throw new IllegalArgumentException("image url have to be null to use image format");
    }

    private DrawableRequestBuilder transformIfNeeded(DrawableRequestBuilder imageRequest) {
        if (type != null) {
            switch (type) {
                case ROUNDED:
                    // CenterCrop runs before the circle so that the circle is cut from a filled
                    // square. centerIfNeeded then skips its own crop because type is set.
                    imageRequest = centerCrop
                            ? imageRequest.transform(new BitmapTransformation[]{new CenterCrop(context), new CircleTransform(context)})
                            : imageRequest.transform(new BitmapTransformation[]{new CircleTransform(context)});
                    break;
            }
        }
        return imageRequest;
    }

    private DrawableRequestBuilder centerIfNeeded(final DrawableRequestBuilder imageRequest) {
        // Applies only when no transformation handles the crop, so the crop is never applied
        // twice.
        return centerCrop && type == null ? imageRequest.centerCrop() : imageRequest;
    }

    private int getFormatSize() {
        // Delegates to the shared ImageUtil, whose sizes come from the screen width.
        return ImageUtil.getInstance(context).getImageSize(format);
    }

    public Uri getImageUri() {
        return imageUri;
    }

    /**
     * Uses the same fallback rules as the ImageStoreImageView variant and refreshes the header
     * after each icon change so the drawer shows the new icon.
     */
    public void into(final ProfileDrawerItem profileItem, final AccountHeader accountHeader) {
        into(new ImageLoadListener() {
            @Override
            public void onResourceReady(final Drawable drawable, final GlideAnimation<? super GlideDrawable> target) {
                if (drawable == null && defaultDrawable != null) {
                    profileItem.withIcon(defaultDrawable);
                } else {
                    profileItem.withIcon(drawable);
                }
                accountHeader.updateProfile(profileItem);
            }

            @Override
            public void onLoadFailed(final Exception e, final Drawable drawable) {
                profileItem.withIcon(drawable);
                accountHeader.updateProfile(profileItem);
            }
        });
    }
}
