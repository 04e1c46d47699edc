// Stand-in for com.bosch.myspin.serversdk.service.client.ServiceClient (Bosch mySPIN server SDK,
// not served): the client of the mySPIN service that tracks which window roots are projected to the
// head unit. The stand-in keeps that list.
package com.bosch.myspin.serversdk.service.client;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class ServiceClient {

    private static final ServiceClient INSTANCE = new ServiceClient();

    private final List<View> views = new ArrayList<>();

    private ServiceClient() {
    }

    public static ServiceClient getInstance() {
        return INSTANCE;
    }

    public synchronized void addView(View view) {
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    public synchronized void removeView(View view) {
        views.remove(view);
    }
}
