/*
 * Defines the binder contract for the service side and both ends of its transport: ServiceStub
 * unpacks incoming transactions and calls the abstract methods a subclass implements, while
 * ServiceProxy packs the same calls into parcels for a remote binder. Transaction codes 1 to 5 map
 * to updateSize, registerClient, getInfo, isConnected and getConfig, and both sides must write and
 * read the fields in the same order behind the same descriptor token. Codes 1 and 2 are one-way
 * and carry no reply, while codes 3 to 5 wait for a reply that begins with an exception header.
 * asInterface chooses between a same-process object and a new proxy.
 */
package com.bosch.myspin.serversdk.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**.
 * Service binding interface.
 */
public interface MySpinService extends IInterface {

    /**.
     * Binder stub for the service interface.
     */
    abstract class ServiceStub extends Binder implements MySpinService {

        /**
         * Cast an IBinder object into an service interface, generating a proxy if needed.
         *
         * @param obj IBinder
         * @return MySpinService
         */
        public static MySpinService asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy, so callers must check the result
            // before using it.
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns non-null only when an object in this process attached
            // itself under this descriptor; for a binder from another process it returns null.
            IInterface iin = obj.queryLocalInterface("com.bosch.myspin.serversdk.service.IMySpinService");

            // find whether local implementation for the desired interface is available
            if (iin != null && iin instanceof MySpinService) {
                // In the same-process case the object is used directly, so calls skip parceling
                // and run on the caller's thread.
                return (MySpinService) iin;
            }

            // use the supplied implementation
            return new ServiceProxy(obj);
        }

        /**
         * {@link android.os.Binder#onTransact(int, android.os.Parcel, android.os.Parcel, int)}.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case must read exactly what the ServiceProxy method with the same code writes,
            // in the same order; enforceInterface checks the descriptor token first and throws if
            // it differs.
            switch (code) {
                // System query for the interface name; the reply is the same descriptor string
                // used throughout this file.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.bosch.myspin.serversdk.service.IMySpinService");
                    return true;

                // Matches updateSize: two ints, width then height. Nothing is written to reply
                // because the proxy sends this call one-way.
                case 1: {
                    data.enforceInterface("com.bosch.myspin.serversdk.service.IMySpinService");
                    int width = data.readInt();
                    int height = data.readInt();
                    updateSize(width, height);
                    return true;
                }

                case 2: {
                    data.enforceInterface("com.bosch.myspin.serversdk.service.IMySpinService");
                    IBinder clientBinder = data.readStrongBinder();
                    MySpinServiceClient client;
                    // The proxy writes a null binder when no client is given, so a null here
                    // becomes a null client.
                    if (clientBinder == null) {
                        client = null;
                    } else {
                        // A client living in this process is used directly; otherwise it is
                        // wrapped in a ClientProxy so later callbacks travel back over binder.
                        IInterface iin = clientBinder.queryLocalInterface("com.bosch.myspin.serversdk.service.IMySpinServiceClient");
                        client = iin != null && iin instanceof MySpinServiceClient
                                ? (MySpinServiceClient) iin
                                : new MySpinServiceClient.ClientStub.ClientProxy(clientBinder);
                    }
                    // The remaining fields follow the proxy's order: density, license key, app
                    // name, protocol version, then an optional bundle.
                    int densityDpi = data.readInt();
                    String licenseKey = data.readString();
                    String appName = data.readString();
                    int protocolVersion = data.readInt();
                    Bundle extras = null;
                    // A leading int says whether a bundle follows: 0 leaves extras null, and any
                    // nonzero value means the bundle data comes next.
                    if (0 != data.readInt()) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    }
                    registerClient(client, densityDpi, licenseKey, appName, protocolVersion, extras);
                    return true;
                }

                case 3: {
                    data.enforceInterface("com.bosch.myspin.serversdk.service.IMySpinService");
                    Bundle infoBundle = getInfo();
                    // writeNoException must come before the payload because ServiceProxy.getInfo
                    // calls readException before it reads the flag.
                    reply.writeNoException();
                    // Example: a null bundle produces a reply of [no-exception header, 0], which
                    // the proxy turns back into null.
                    if (infoBundle != null) {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the
                        // bundle as a return value.
                        infoBundle.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }

                case 4: {
                    data.enforceInterface("com.bosch.myspin.serversdk.service.IMySpinService");
                    boolean connection = isConnected();
                    reply.writeNoException();
                    // true is sent as 1 and false as 0; the proxy treats any nonzero int as true.
                    reply.writeInt(connection ? 1 : 0);
                    return true;
                }

                case 5: {
                    data.enforceInterface("com.bosch.myspin.serversdk.service.IMySpinService");
                    // Uses the same null-flag-then-bundle layout as getInfo.
                    Bundle serverConfig = getConfig();
                    reply.writeNoException();
                    if (null != serverConfig) {
                        reply.writeInt(1);
                        serverConfig.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }

            }

            // Codes not handled above go to Binder, which handles its own system codes and returns
            // false for unknown ones.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Proxy an instance of the MySpinService implementation.
         */
        static final class ServiceProxy implements MySpinService {
            /**
             * Binder of the remote service; every call is a transact on it, and asBinder hands it
             * back so the proxy can be passed on or compared.
             */
            private IBinder remote;

            ServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            /**
             * {@link com.bosch.myspin.serversdk.service.MySpinService#asBinder()}.
             */
            @Override
            public final IBinder asBinder() {
                return remote;
            }

            /**
             * {@link com.bosch.myspin.serversdk.service.MySpinService#updateSize(int, int)}.
             */
            @Override
            public final void updateSize(int width, int height) throws RemoteException {
                // Parcels come from a pool; the finally block recycles them even when transact
                // throws RemoteException.
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.bosch.myspin.serversdk.service.IMySpinService");
                    parcel.writeInt(width);
                    parcel.writeInt(height);
                    // FLAG_ONEWAY with a null reply means the call returns without waiting, and
                    // exceptions thrown inside the service implementation are not reported back.
                    remote.transact(1, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            /**
             * {@link com.bosch.myspin.serversdk.service.MySpinService#registerClient(com.bosch.myspin.serversdk.service.MySpinServiceClient, int, String, String, int, android.os.Bundle)}.
             */
            @Override
            public final void registerClient(MySpinServiceClient client, int densityDpi, String licenseKey, String appName, int protocolVersion, Bundle extras) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.bosch.myspin.serversdk.service.IMySpinService");
                    // A null client is written as a null binder; otherwise the client's binder is
                    // written, which is the stub itself for a ClientStub and the wrapped binder
                    // for a ClientProxy.
                    parcel.writeStrongBinder((client != null) ? client.asBinder() : null);
                    parcel.writeInt(densityDpi);
                    parcel.writeString(licenseKey);
                    parcel.writeString(appName);
                    parcel.writeInt(protocolVersion);
                    if (null != extras) {
                        parcel.writeInt(1);
                        // Flag 0 is used here, unlike on the reply side, because the bundle is an
                        // argument rather than a return value.
                        extras.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Code 2 must match the registerClient case in onTransact.
                    remote.transact(2, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            /**
             * {@link com.bosch.myspin.serversdk.service.MySpinService#getInfo()}.
             */
            @Override
            public final Bundle getInfo() throws RemoteException {
                // Two parcels are needed: data carries the token out and reply receives the
                // service's answer.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Bundle infoBundle;
                try {
                    data.writeInterfaceToken("com.bosch.myspin.serversdk.service.IMySpinService");
                    // Flags 0 make this a blocking call that waits for the reply.
                    remote.transact(3, data, reply, 0);
                    // Rethrows an exception written by the service side; on success it consumes
                    // the no-exception header so that the flag int is read next.
                    reply.readException();
                    // A flag of 0 means the service returned null.
                    if (0 != reply.readInt()) {
                        infoBundle = Bundle.CREATOR.createFromParcel(reply);
                    } else {
                        infoBundle = null;
                    }
                } finally {
                    // Recycling happens only after the bundle has been read out of reply.
                    reply.recycle();
                    data.recycle();
                }
                return infoBundle;
            }

            /**
             * {@link com.bosch.myspin.serversdk.service.MySpinService#isConnected()}.
             */
            @Override
            public final boolean isConnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean connection;
                try {
                    data.writeInterfaceToken("com.bosch.myspin.serversdk.service.IMySpinService");
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as connected.
                    connection = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return connection;
            }

            /**
             * {@link com.bosch.myspin.serversdk.service.MySpinService#getConfig()}.
             */
            @Override
            public final Bundle getConfig() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Bundle config;
                try {
                    data.writeInterfaceToken("com.bosch.myspin.serversdk.service.IMySpinService");
                    // Code 5 pairs with the getConfig case, and its layout mirrors getInfo:
                    // exception header, flag, then an optional bundle.
                    remote.transact(5, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        config = Bundle.CREATOR.createFromParcel(reply);
                    } else {
                        config = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return config;
            }
        }
    }

    /**
     * Sends a width and a height to the service.
     *
     * @param width The width in pixels.
     * @param height The height in pixels.
     *
     * @throws android.os.RemoteException
     */
    void updateSize(int width, int height) throws RemoteException;

    /**
     * Register a {@link MySpinServiceClient} with this service.
     *
     * @param client  An implementation of {@link MySpinServiceClient}
     * @param densityDpi  The display density of the client.
     * @param licenseKey The license key.
     * @param appName The client app name.
     * @param protocolVersion The client protocol version.
     * @param extras Additional parameters. Might be null.
     * @throws android.os.RemoteException
     */
    void registerClient(MySpinServiceClient client, int densityDpi, String licenseKey, String appName, int protocolVersion, Bundle extras)
        throws RemoteException;

    /**
     * Get information about this service.
     *
     * @return The information bundle, or null if none was sent.
     * @throws android.os.RemoteException
     */
    Bundle getInfo() throws RemoteException;

    /**
     * Get the connection status.
     *
     * @return Return true if connected, otherwise false.
     * @throws android.os.RemoteException
     */
    boolean isConnected() throws RemoteException;

    /**
     * Get configuration information from the service.
     *
     * @return The configuration bundle, or null if none was sent.
     * @throws android.os.RemoteException
     */
    Bundle getConfig() throws RemoteException;

}
