/*
 * Routes each incoming push broadcast by its extras: intents carrying an "ll" key go to the
 * Localytics PushReceiver and all others go to the standard GcmReceiver, each handled by a new
 * receiver instance.
 */
package net.zalmevex.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmReceiver;
import com.localytics.android.PushReceiver;

public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras.containsKey("ll")) {
            new PushReceiver().onReceive(context, intent);
        } else {
            new GcmReceiver().onReceive(context, intent);
        }
    }
}
