// Stand-in for Google Play services (client API 8.x/9.x): receives a GCM push and starts the app's
// service that handles it (the GcmListenerService declared for its action, or the
// InstanceIDListenerService for token refreshes).
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class GcmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction() != null ? intent.getAction() : GcmListenerService.ACTION_RECEIVE;
        Intent service = new Intent(action).setPackage(context.getPackageName());
        if (intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(service, 0);
        if (services.isEmpty()) {
            return;
        }
        service.setClassName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name);
        context.startService(service);
    }
}
