/*
 * Parcelable form of Sharing. writeToParcel writes image, text and circleId in that order, and
 * CREATOR rebuilds an instance by reading them back in the same order through the private Parcel
 * constructor.
 */
package net.zalmevex.android.share;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_Sharing extends $AutoValue_Sharing {

    /**
     * The reads must match writeToParcel's order exactly; swapping any two would put values into
     * the wrong fields or throw ClassCastException on the casts.
     */
    private AutoValue_Sharing(Parcel in) {
        this(
                (Uri) in.readValue(classLoader),
                (String) in.readValue(classLoader),
                (String) in.readValue(classLoader)
        );
    }

    public AutoValue_Sharing(
            Uri image,
            String text,
            String circleId) {
        super(image, text, circleId);
    }

    @Override
    public int describeContents() {
        // Nothing written here is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(image());
        dest.writeValue(text());
        dest.writeValue(circleId());
    }

    public static final Parcelable.Creator<AutoValue_Sharing> CREATOR = new Parcelable.Creator<AutoValue_Sharing>() {
        @Override
        public AutoValue_Sharing createFromParcel(Parcel in) {
            return new AutoValue_Sharing(in);
        }

        @Override
        public AutoValue_Sharing[] newArray(int size) {
            return new AutoValue_Sharing[size];
        }
    };

    /**
     * readValue uses this loader to resolve the Uri class when unparceling. It is declared after
     * CREATOR but is initialized before any createFromParcel call can run.
     */
    private static final ClassLoader classLoader = AutoValue_Sharing.class.getClassLoader();
}
