package net.zalmevex.android;

import net.zalmevex.android.beta.R;

/**
 * The attribute sets of the app's own views, declared in res/values/attrs.xml. Each set holds one
 * attribute, read at index 0.
 */
public final class AppAttr {

    private AppAttr() {
    }

    public static final class Styleable {

        /** indicatorDrawable: a level-list that replaces the default mode indicator. */
        public static final int[] TrackingModeIndicator = R.styleable.TrackingModeIndicator;

        /** selectionShape: 1 (oval) or 0 (rect) for the pressed highlight. */
        public static final int[] SelectableImageView = R.styleable.SelectableImageView;

        /** imageScaleType: index 0..7 into the scale types of the inner image. */
        public static final int[] ImageStoreImageView = R.styleable.ImageStoreImageView;

        private Styleable() {
        }
    }
}
