package com.bosch.myspin.serversdk.navigation;

import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * INavigation is the interface for navigation requests between IVI navigation module and the client application.<br>
 */
public interface Navigation extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    static abstract class NavigationStub extends Binder implements com.bosch.myspin.serversdk.navigation.Navigation {
        /**
         * Written as the interface token by the proxy and checked by enforceInterface in
         * onTransact. Both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.bosch.myspin.serversdk.navigation.INavigation";

        /**
         * Cast an IBinder object into a Navigation interface,
         * generating a proxy if needed.
         */
        public static com.bosch.myspin.serversdk.navigation.Navigation asInterface(final IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder from the same process returns its local object, so calls skip parceling.
            // Only a remote binder gets a proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.bosch.myspin.serversdk.navigation.Navigation))) {
                return ((com.bosch.myspin.serversdk.navigation.Navigation) iin);
            }
            return new NavigationProxy(obj);
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getCapabilityState:
                    // Throws SecurityException if the caller's token differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getCapabilityState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_navigateTo:
                    data.enforceInterface(DESCRIPTOR);
                    Location _arg0;
                    // Reads must mirror the proxy's writes exactly. The order is token, then a 1/0
                    // presence flag, then the Location when 1, then the provider string.
                    if (0 != data.readInt()) {
                        _arg0 = android.location.Location.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    String _arg1;
                    _arg1 = data.readString();
                    boolean _result1 = navigateTo(_arg0, _arg1);
                    reply.writeNoException();
                    // Booleans travel as int, with 1 for true and 0 for false; the proxy treats
                    // any nonzero value as true.
                    reply.writeInt(((_result1) ? (1) : (0)));
                    return true;
                case TRANSACTION_sendNavigationExtras:
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg02;
                    if (0 != data.readInt()) {
                        _arg02 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg02 = null;
                    }
                    boolean _result2 = sendNavigationExtras(_arg02);
                    reply.writeNoException();
                    reply.writeInt(((_result2) ? (1) : (0)));
                    return true;
                default:
                    break;
            }
            // Unknown codes are passed to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Proxy to the INavigation interface of the IVI module.
         */
        static final class NavigationProxy implements com.bosch.myspin.serversdk.navigation.Navigation {
            private IBinder mRemote;

            NavigationProxy(final IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int getCapabilityState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCapabilityState, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote with writeException; otherwise
                    // readInt follows.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // Both parcels are returned to the pool on every path, including when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean navigateTo(final Location location, final String providerID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null location is sent as flag 0 alone, and the stub passes null to
                    // navigateTo.
                    if ((null != location)) {
                        _data.writeInt(1);
                        location.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(providerID);
                    mRemote.transact(TRANSACTION_navigateTo, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean sendNavigationExtras(final Bundle extras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((extras != null)) {
                        _data.writeInt(1);
                        extras.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_sendNavigationExtras, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION and must match on both processes.
         * Reordering or inserting one changes which method a remote peer calls.
         */
        static final int TRANSACTION_getCapabilityState = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_navigateTo = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_sendNavigationExtras = (IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    /**
     * Returns the current navigation capability state of the IVI system.
     *
     * @return the navigation capability state.
     * @throws android.os.RemoteException
     */
    int getCapabilityState() throws RemoteException;

    /**
     * Send a navigate to command to the IVI system.
     *
     * @param location   The location where to navigate to.
     * @param providerID The provider ID can be used to identify a datasource of the navigation.
     * @return true if the location and the provider is available to the IVI system. Otherwise return false.
     * @throws android.os.RemoteException
     */
    boolean navigateTo(Location location, String providerID) throws RemoteException;

    /**
     * Deliver any Bundle object with additional navigation data from client application (navigation) side to the
     * connected IVI system.
     *
     * @param extras The navigation data.
     * @return true if the IVI is available and could process the additional navigation data. Otherwise return false.
     * @throws android.os.RemoteException
     */
    boolean sendNavigationExtras(Bundle extras) throws RemoteException;
}
