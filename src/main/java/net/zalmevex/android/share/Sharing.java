/*
 * Turns an incoming ACTION_SEND intent into a Sharing value that keeps either an image stream or
 * text, plus an optional circle id. It returns null for any other intent.
 */
package net.zalmevex.android.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

public abstract class Sharing implements Parcelable {
    public abstract Uri image();

    public abstract String text();

    public abstract String circleId();

    public static Sharing fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }

        String type = intent.getType();
        String action = intent.getAction();
        // A null intent, any action other than ACTION_SEND, or a missing or empty MIME type yields
        // null.
        if (!Intent.ACTION_SEND.equals(action) || TextUtils.isEmpty(type)) {
            return null;
        }

        Uri image = null;
        String text = null;
        // Exactly one of image and text is set. For example, type "image/png" keeps EXTRA_STREAM
        // and leaves text null, while "application/pdf" returns null.
        if (type.startsWith("image/")) {
            image = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        } else if (type.startsWith("text/")) {
            text = intent.getStringExtra(Intent.EXTRA_TEXT);
        } else {
            return null;
        }

        // The circle id extra is read for both image and text shares and may be null.
        return new AutoValue_Sharing(image, text, intent.getStringExtra("circle-id-for-sharing"));
    }
}
