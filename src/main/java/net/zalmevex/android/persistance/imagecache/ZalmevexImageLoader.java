/*
 * Glide URL loader that asks each BaseImageModel for its URL at the requested size, based on an
 * https URI whose host comes from a string resource with the path api/v3/. The model cache is
 * static, so every loader instance shares URLs already built for equal models.
 */
package net.zalmevex.android.persistance.imagecache;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

import net.zalmevex.android.beta.R;

/**
 * {@link BaseGlideUrlLoader} for {@link BaseImageModel}s
 */

public final class ZalmevexImageLoader extends BaseGlideUrlLoader<BaseImageModel> {
    private static final ModelCache<BaseImageModel, GlideUrl> MODEL_CACHE = new ModelCache<>();

    private final Uri baseUri;

    public ZalmevexImageLoader(Context context) {
        super(context, MODEL_CACHE);
        baseUri = new Uri.Builder().scheme("https")
                .encodedAuthority(context.getString(R.string.host_image))
                .appendEncodedPath("api/v3/")
                .build();
    }

    @Override
    protected final String getUrl(BaseImageModel model, int width, int height) {
        return model.generateUrl(width, height, baseUri).toString();
    }
}
