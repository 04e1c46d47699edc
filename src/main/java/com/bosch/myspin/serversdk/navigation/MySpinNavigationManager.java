/*
 * Holds one process-wide instance that forwards navigate-to requests to the IVI side over the
 * Navigation binder interface. serviceConnection is built with this instance, and navigateTo
 * relies on the connected flag and the navigation field that this instance holds. A request is
 * sent only when the instance is connected, the destination is non-null and the capability state
 * is 0. Remote failures are logged and reported as false.
 */
package com.bosch.myspin.serversdk.navigation;

import android.content.Context;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.RemoteException;

import com.bosch.myspin.serversdk.MySpinManager;
import com.bosch.myspin.serversdk.utils.Logger2;
import com.bosch.myspin.serversdk.utils.Logger2.LogCategory;

/**
 * Sends navigation requests to the IVI system.
 */
public final class MySpinNavigationManager extends MySpinManager {
    public static final LogCategory logCategory = LogCategory.NavigateTo;
    private static MySpinNavigationManager instance;
    /**
     * The navigation AIDL interface.
     */
    public Navigation navigation;
    /**
     * The Service connection instance.
     */
    public ServiceConnection serviceConnection = new MyspinNavigationServiceConnection(this);

    public boolean connected;
    public Context context;

    /**
     * A null context fails here with IllegalArgumentException, so the first getInstance call must
     * pass a real context.
     */
    private MySpinNavigationManager(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("MySpinNavigationManager: Context must not be null");
        }
        this.context = context;
    }

    /**
     * The instance is created lazily on the first call, and the context passed on any later call
     * is ignored.
     */
    public static MySpinNavigationManager getInstance(final Context context) {
        if (instance == null) {
            instance = new MySpinNavigationManager(context);
        }
        return instance;
    }

    /**
     * Retrieves the current state of the IVI side navigation capability.<br>
     * See {@link #navigateTo(Location, String)}
     *
     * @return 0 if the capability is available, -3 if the service is not connected, -2 or -1 otherwise
     */
    private int getCapabilityState() {
        int returnValue = -1;
        if (!connected) {
            returnValue = -3;
        } else {
            try {
                if (null != navigation) {
                    // Remote 0 maps to 0 and remote -1 maps to -2. Any other remote value, a null
                    // navigation, or a RemoteException leaves -1. For example, remote 5 gives -1.
                    switch (navigation.getCapabilityState()) {
                        case 0:
                            returnValue = 0;
                            break;
                        case -1:
                            returnValue = -2;
                            break;
                        default:
                            break;
                    }
                }
            } catch (RemoteException e) {
                Logger2.logWarning(logCategory, "MySpinNavigationManager"
                        + "/getNavigationCapabilityState: Calling remote method not possible as there is no service "
                        + "connection yet!");
            }
        }
        return returnValue;
    }

    @Override
    public boolean navigateTo(final Location destination, final String id) {
        boolean isSuccess = false;
        // The && short-circuits, so the remote capability query runs only when connected and the
        // destination is non-null. A capability state of -1, -2 or -3 makes the method return
        // false without calling navigateTo.
        if (connected && destination != null && getCapabilityState() == 0) {
            try {
                // If navigation is null, isSuccess stays false.
                if (null != navigation) {
                    isSuccess = navigation.navigateTo(destination, id);
                }
            } catch (RemoteException e) {
                Logger2.logWarning(logCategory, "MySpinNavigationManager"
                        + "/navigateTo: Calling remote method not possible as there is no service connection yet!");
            }
        }
        return isSuccess;
    }

}
