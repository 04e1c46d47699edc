package net.zalmevex.android.util.common;

import android.content.Context;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.net.Uri;

import java.util.Locale;

import net.zalmevex.android.beta.R;

/**
 * Map images from the static map host ({@code host_static_maps}), and address text.
 */
public final class StaticMapUtils {

    private StaticMapUtils() {
    }

    /** The address lines joined with ", ". */
    public static String joinAddressLines(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (i > 0) {
                text.append(", ");
            }
            text.append(address.getAddressLine(i));
        }
        return text.toString();
    }

    /**
     * Builds the URL of a map image. The API serves at most 640 x 640 points, so on screens wider
     * than that the image is asked at scale 2 and its size halved.
     */
    public static final class StaticMapUrlBuilder {

        private static final int MAX_SIZE = 640;

        private double latitude;
        private double longitude;
        private int zoom = 15;
        private int scale = 1;
        private int width = MAX_SIZE;
        private int height = MAX_SIZE;

        public StaticMapUrlBuilder withCenter(Location center, int screenWidth) {
            latitude = center.getLatitude();
            longitude = center.getLongitude();
            scale = screenWidth > MAX_SIZE ? 2 : 1;
            return this;
        }

        public StaticMapUrlBuilder withZoom(int zoom) {
            this.zoom = zoom;
            return this;
        }

        /**
         * The image size in pixels; outSize, when given, receives the size in pixels the image
         * will have.
         */
        public StaticMapUrlBuilder withSize(int width, int height, Point outSize, Context context) {
            this.width = Math.min(MAX_SIZE, Math.max(1, width / scale));
            this.height = Math.min(MAX_SIZE, Math.max(1, height / scale));
            if (outSize != null) {
                outSize.set(this.width * scale, this.height * scale);
            }
            return this;
        }

        public String build(Context context) {
            return new Uri.Builder().scheme("https").authority(context.getString(R.string.host_static_maps)).path("maps/api/staticmap")
                    .appendQueryParameter("center", String.format(Locale.US, "%f,%f", latitude, longitude))
                    .appendQueryParameter("zoom", String.valueOf(zoom))
                    .appendQueryParameter("size", width + "x" + height)
                    .appendQueryParameter("scale", String.valueOf(scale))
                    .appendQueryParameter("language", Locale.getDefault().getLanguage())
                    .build().toString();
        }
    }
}
