/*
 * Hands each received broadcast to a new AdjustReferrerReceiver and then a new ReferralReceiver,
 * so both libraries see the same context and intent.
 */
package net.zalmevex.android.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.localytics.android.ReferralReceiver;

public class ZalmevexReferralReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // tracking for install attributions

        // Adjust impl
        (new AdjustReferrerReceiver()).onReceive(context, intent);
        // Localytics impl
        (new ReferralReceiver()).onReceive(context, intent);

    }
}
