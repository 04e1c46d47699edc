/*
 * Opens a chooser of dialer apps, titled with title and prefilled with tel: plus the number.
 * ACTION_DIAL fills the dialer but does not place the call.
 */
package net.zalmevex.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class PhoneDialer {

    @SuppressWarnings("StringBufferReplaceableByString")
    public static void dialNumber(final Context context, final String phoneNumber, final String title) {
        context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_DIAL, Uri.parse(new StringBuilder().append("tel:").append(phoneNumber).toString())), title));
    }

}
