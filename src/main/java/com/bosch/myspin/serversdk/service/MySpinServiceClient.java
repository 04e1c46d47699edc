/*
 * Defines the callback contract the service uses to drive a client, with ClientStub on the
 * receiving end and ClientProxy on the sending end. ClientStub attaches itself under its
 * descriptor, so a same-process lookup returns the stub, and its onTransact decodes codes 1 to 9
 * into onConnected, setVisible, onDataReceived, updateLayout, onDisconnected, onReady,
 * setDisplayMode, setEnabled and dispatchTouch. ClientProxy writes each call into a pooled parcel
 * behind the same descriptor token and sends it one-way, so no call waits for the client or gets a
 * reply. Stub and proxy must agree on the code numbers and field order of every method.
 */
package com.bosch.myspin.serversdk.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.MotionEvent;

/**.
 * Service callback interface.
 */
public interface MySpinServiceClient extends IInterface {

    /**.
     * Callback methods.
     */
    abstract class ClientStub extends Binder implements MySpinServiceClient {

        /**
         * Attaches this stub as the local client interface.
         */
        public ClientStub() {
            // Registers this object under the client descriptor so that queryLocalInterface
            // returns it, which lets MySpinService's registerClient decoding use the stub directly
            // when both ends share a process.
            attachInterface(this, "com.bosch.myspin.serversdk.service.IMySpinServiceClient");
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so writeStrongBinder on it sends this object.
            return this;
        }

        /**
         * {@link android.os.Binder#onTransact(int, android.os.Parcel, android.os.Parcel, int)}.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every case reads what the ClientProxy method with the same code writes. None writes
            // a reply because all proxy calls are one-way, and enforceInterface throws if the
            // token does not match.
            switch (code) {
                // Answers the system query for the interface name with the same descriptor that
                // attachInterface uses.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.bosch.myspin.serversdk.service.IMySpinServiceClient");
                    return true;

                // Code 1 carries no payload beyond the token.
                case 1: {
                    data.enforceInterface("com.bosch.myspin.serversdk.service.IMySpinServiceClient");
                    onConnected();
                    return true;
                }

                case 2: {
                    data.enforceInterface("com.bosch.myspin.serversdk.service.IMySpinServiceClient");
                    // Booleans travel as ints, 1 for true and 0 for false; any nonzero value reads
                    // as true.
                    boolean visible = (0 != data.readInt());
                    setVisible(visible);
                    return true;
                }

                case 3: {
                    data.enforceInterface("com.bosch.myspin.serversdk.service.IMySpinServiceClient");
                    Bundle extraData = null;
                    // An int flag comes before the bundle: 0 means the sender passed null, so the
                    // callback receives null.
                    if (0 != data.readInt()) {
                        extraData = Bundle.CREATOR.createFromParcel(data);
                    }
                    onDataReceived(extraData);
                    return true;
                }

                case 4: {
                    data.enforceInterface("com.bosch.myspin.serversdk.service.IMySpinServiceClient");
                    // Four length-prefixed int arrays are followed by one int, in the proxy's
                    // order; an array written as null comes back as null.
                    int[] position = data.createIntArray();
                    int[] scaleRatio = data.createIntArray();
                    int[] screenResolution = data.createIntArray();
                    int[] offset = data.createIntArray();
                    int displayDensity = data.readInt();
                    // Arguments are matched only by position: the interface declares these
                    // parameters as size, widthOffset, heightOffset and scale, so the position
                    // array arrives as size in the implementation.
                    updateLayout(position, scaleRatio, screenResolution, offset, displayDensity);
                    return true;
                }

                case 5: {
                    data.enforceInterface("com.bosch.myspin.serversdk.service.IMySpinServiceClient");
                    // Code 5, like codes 1 and 6, carries only the token.
                    onDisconnected();
                    return true;
                }

                case 6: {
                    data.enforceInterface("com.bosch.myspin.serversdk.service.IMySpinServiceClient");
                    onReady();
                    return true;
                }

                case 7: {
                    data.enforceInterface("com.bosch.myspin.serversdk.service.IMySpinServiceClient");
                    // The display mode int is passed through unchecked, and its meaning is left to
                    // the implementation.
                    int displayMode = data.readInt();
                    setDisplayMode(displayMode);
                    return true;
                }

                case 8: {
                    data.enforceInterface("com.bosch.myspin.serversdk.service.IMySpinServiceClient");
                    // Uses the same int encoding as setVisible.
                    boolean enabled = (0 != data.readInt());
                    setEnabled(enabled);
                    return true;
                }

                case 9: {
                    data.enforceInterface("com.bosch.myspin.serversdk.service.IMySpinServiceClient");
                    MotionEvent touch = null;
                    // Null marker as in code 3; when it is set, the MotionEvent is rebuilt through
                    // its CREATOR from the bytes that follow.
                    if (0 != data.readInt()) {
                        touch = MotionEvent.CREATOR.createFromParcel(data);
                    }
                    dispatchTouch(touch);
                    return true;
                }

            }

            // Unknown codes fall through to Binder, which returns false for them.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Proxy an instance of the MySpinServiceClient implementation.
         */
        static final class ClientProxy implements MySpinServiceClient {
            /**
             * Binder of the client in the other process; every method transacts on it.
             */
            private IBinder remote;

            ClientProxy(IBinder remote) {
                this.remote = remote;
            }

            /**
             * {@link com.bosch.myspin.serversdk.service.MySpinServiceClient#asBinder()}.
             */
            @Override
            public final IBinder asBinder() {
                // Returning the wrapped binder means that passing this proxy on again sends the
                // original client binder, not a new object.
                return remote;
            }

            /**
             * {@link com.bosch.myspin.serversdk.service.MySpinServiceClient#onConnected()}.
             */
            @Override
            public final void onConnected() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                // Wrapped in a try block so the pooled parcel is recycled even if transact throws.
                try {
                    parcel.writeInterfaceToken("com.bosch.myspin.serversdk.service.IMySpinServiceClient");
                    // FLAG_ONEWAY with a null reply means the call returns as soon as it is
                    // queued, one-way calls on the same binder are delivered in order, and
                    // exceptions thrown in the client are not reported back.
                    remote.transact(1, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            /**
             * {@link com.bosch.myspin.serversdk.service.MySpinServiceClient#setVisible(boolean)}.
             */
            @Override
            public final void setVisible(boolean visible) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.bosch.myspin.serversdk.service.IMySpinServiceClient");
                    // Encoded as 1 or 0 to suit the stub's nonzero check.
                    parcel.writeInt(visible ? 1 : 0);
                    remote.transact(2, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            /**
             * {@link com.bosch.myspin.serversdk.service.MySpinServiceClient#onDataReceived(android.os.Bundle)}.
             */
            @Override
            public final void onDataReceived(Bundle bundle) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.bosch.myspin.serversdk.service.IMySpinServiceClient");
                    // Example: onDataReceived(null) sends [token, 0] and the stub calls
                    // onDataReceived(null), while a non-null bundle sends [token, 1, bundle data].
                    if (bundle != null) {
                        parcel.writeInt(1);
                        // Flag 0 marks the bundle as an argument rather than a return value.
                        bundle.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    remote.transact(3, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            /**
             * {@link com.bosch.myspin.serversdk.service.MySpinServiceClient#updateLayout(int[], int[], int[], int[], int)}.
             */
            @Override
            public final void updateLayout(int[] position, int[] scaleRatio, int[] screenResolution, int[] offset, int displayDensity)
                throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.bosch.myspin.serversdk.service.IMySpinServiceClient");
                    // The order must stay position, scaleRatio, screenResolution, offset, then
                    // density to match the stub's reads; writeIntArray writes a length before the
                    // elements, or -1 for a null array.
                    parcel.writeIntArray(position);
                    parcel.writeIntArray(scaleRatio);
                    parcel.writeIntArray(screenResolution);
                    parcel.writeIntArray(offset);
                    parcel.writeInt(displayDensity);
                    // Code 4 pairs with the stub's updateLayout case.
                    remote.transact(4, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            /**
             * {@link com.bosch.myspin.serversdk.service.MySpinServiceClient#onDisconnected()}.
             */
            @Override
            public final void onDisconnected() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.bosch.myspin.serversdk.service.IMySpinServiceClient");
                    // Code 5 pairs with the stub's onDisconnected case.
                    remote.transact(5, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            /**
             * {@link com.bosch.myspin.serversdk.service.MySpinServiceClient#onReady()}.
             */
            @Override
            public final void onReady() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.bosch.myspin.serversdk.service.IMySpinServiceClient");
                    // Code 6 pairs with the stub's onReady case.
                    remote.transact(6, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            /**
             * {@link com.bosch.myspin.serversdk.service.MySpinServiceClient#setDisplayMode(int)}.
             */
            @Override
            public final void setDisplayMode(int displayMode) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.bosch.myspin.serversdk.service.IMySpinServiceClient");
                    // The int is sent as-is, with no range check.
                    parcel.writeInt(displayMode);
                    remote.transact(7, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            /**
             * {@link com.bosch.myspin.serversdk.service.MySpinServiceClient#setEnabled(boolean)}.
             */
            @Override
            public final void setEnabled(boolean enabled) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.bosch.myspin.serversdk.service.IMySpinServiceClient");
                    parcel.writeInt(enabled ? 1 : 0);
                    // Code 8 pairs with the stub's setEnabled case.
                    remote.transact(8, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            /**
             * {@link com.bosch.myspin.serversdk.service.MySpinServiceClient#dispatchTouch(android.view.MotionEvent)}.
             */
            @Override
            public final void dispatchTouch(MotionEvent touch) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.bosch.myspin.serversdk.service.IMySpinServiceClient");
                    if (touch != null) {
                        parcel.writeInt(1);
                        // The event is written after a flag of 1, and the stub rebuilds a new
                        // MotionEvent from these bytes instead of receiving this object.
                        touch.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Code 9 pairs with the stub's dispatchTouch case.
                    remote.transact(9, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }
        }

    }

    /**
     * Called when the client is connected.
     *
     * @throws android.os.RemoteException
     */
    void onConnected() throws RemoteException;

    /**
     * Sets the visibility state of the client.
     *
     * @param isVisible The new visibility state.
     * @throws android.os.RemoteException
     */
    void setVisible(boolean isVisible)
        throws RemoteException;

    /**
     * Receive data from the service.
     *
     * @param data The received data, might be null.
     * @throws android.os.RemoteException
     */
    void onDataReceived(Bundle data)
        throws RemoteException;

    /**
     * Update the layout parameters of the client.
     *
     * @param displayDensity The display density for the client.
     * @throws android.os.RemoteException
     */
    void updateLayout(int[] size, int[] widthOffset, int[] heightOffset, int[] scale, int displayDensity)
        throws RemoteException;

    /**
     * Called when the client is disconnected.
     *
     * @throws android.os.RemoteException
     */
    void onDisconnected() throws RemoteException;

    /**
     * Called when the client is ready.
     *
     * @throws android.os.RemoteException
     */
    void onReady() throws RemoteException;

    /**
     * Set the current display mode.
     *
     * @param displayMode The current display mode.
     * @throws android.os.RemoteException
     */
    void setDisplayMode(int displayMode)
        throws RemoteException;

    /**
     * Enabled state of the current client.
     *
     * @param enabled Information if client is enabled.
     * @throws android.os.RemoteException
     */
    void setEnabled(boolean enabled)
        throws RemoteException;

    /**
     * Dispatch a touch event to the client.
     *
     * @param event MotionEvent to be dispatched, might be null.
     * @throws android.os.RemoteException
     */
    void dispatchTouch(MotionEvent event)
        throws RemoteException;

}
