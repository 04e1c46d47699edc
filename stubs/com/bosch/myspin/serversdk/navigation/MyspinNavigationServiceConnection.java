// Stand-in for the mySPIN server SDK's navigation service connection (Bosch mySPIN server SDK, not
// served): binds the in-tree MySpinNavigationManager to the head unit's navigation service.
package com.bosch.myspin.serversdk.navigation;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class MyspinNavigationServiceConnection implements ServiceConnection {

    private final MySpinNavigationManager manager;

    MyspinNavigationServiceConnection(MySpinNavigationManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        manager.navigation = Navigation.NavigationStub.asInterface(service);
        manager.connected = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        manager.connected = false;
        manager.navigation = null;
    }
}
