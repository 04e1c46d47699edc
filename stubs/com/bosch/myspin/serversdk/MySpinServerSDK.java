// Stand-in for the Bosch mySPIN server SDK entry point (not served; the build names it
// com.bosch.myspin.serversdk.b_2). The head unit is a device: this stand-in plays it. It reports
// itself connected when told so (setConnected), hands vehicle data to the listeners
// (sendVehicleData), and does a call or a navigation request the way a car would, through the
// phone's dialer or an ACTION_VIEW "geo:" intent.
package com.bosch.myspin.serversdk;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import com.bosch.myspin.serversdk.resource.ResourceLoader;
import com.bosch.myspin.serversdk.vehicledata.MySpinVehicleData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MySpinServerSDK {

    private static final MySpinServerSDK INSTANCE = new MySpinServerSDK();

    private final List<ConnectionStateListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<VehicleDataListener> vehicleDataListeners = new CopyOnWriteArrayList<>();
    private volatile Application application;
    private volatile boolean connected;

    private MySpinServerSDK() {
    }

    public static MySpinServerSDK sharedInstance() {
        return INSTANCE;
    }

    public void registerApplication(Application application) throws MySpinException {
        if (application == null) {
            throw new MySpinException("registerApplication: application must not be null");
        }
        this.application = application;
        ResourceLoader.resources = application.getResources();
    }

    public void registerConnectionStateListener(ConnectionStateListener listener) throws MySpinException {
        checkRegistered();
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void unregisterConnectionStateListener(ConnectionStateListener listener) throws MySpinException {
        checkRegistered();
        connectionListeners.remove(listener);
    }

    public void registerVehicleDataListener(VehicleDataListener listener) throws MySpinException {
        checkRegistered();
        if (!vehicleDataListeners.contains(listener)) {
            vehicleDataListeners.add(listener);
        }
    }

    public void unregisterVehicleDataListener(VehicleDataListener listener) throws MySpinException {
        checkRegistered();
        vehicleDataListeners.remove(listener);
    }

    public boolean isConnected() {
        return connected;
    }

    /** A connected head unit places calls through the phone. */
    public boolean hasPhoneCallCapability() throws MySpinException {
        checkRegistered();
        return connected;
    }

    /** The head unit dials the number on the phone, as the dialer does. */
    public void initiatePhoneCall(String name, String number) throws MySpinException {
        checkConnected();
        if (number == null || number.isEmpty()) {
            throw new MySpinException("initiatePhoneCall: no number for " + name);
        }
        application.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The head unit's navigation starts a route to the destination. */
    public void navigateTo(Location destination, String name) throws MySpinException {
        checkConnected();
        if (destination == null) {
            throw new MySpinException("navigateTo: no destination");
        }
        String position = destination.getLatitude() + "," + destination.getLongitude();
        String label = name == null ? "" : "(" + Uri.encode(name) + ")";
        application.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + position + "?q=" + position + label))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The head unit side: plugs the phone in (true) or out (false); the listeners hear of a change. */
    public static void setConnected(boolean connected) {
        if (INSTANCE.connected == connected) {
            return;
        }
        INSTANCE.connected = connected;
        for (ConnectionStateListener listener : INSTANCE.connectionListeners) {
            listener.onConnectionStateChanged(connected);
        }
    }

    /** The head unit side: sends one vehicle-data update to the listeners. */
    public static void sendVehicleData(long key, MySpinVehicleData data) {
        for (VehicleDataListener listener : INSTANCE.vehicleDataListeners) {
            listener.onVehicleDataUpdate(key, data);
        }
    }

    private void checkRegistered() throws MySpinException {
        if (application == null) {
            throw new MySpinException("the application is not registered with mySPIN");
        }
    }

    private void checkConnected() throws MySpinException {
        checkRegistered();
        if (!connected) {
            throw new MySpinException("no head unit connected");
        }
    }

    /** Hears when a head unit connects or disconnects (the build names it b_2.a_2). */
    public interface ConnectionStateListener {
        void onConnectionStateChanged(boolean connected);
    }
}
