/*
 * Binder interface through which a remote side pushes status changes, text messages and byte
 * arrays to a callback object, written in the shape of AIDL-generated code. A Stub subclass
 * receives: onTransact reads each transaction's arguments in the order the Proxy wrote them and
 * calls the matching method. asInterface hands back the local object when the binder lives in this
 * process; otherwise it wraps the binder in a Proxy that packs each call into a Parcel and calls
 * transact. Both sides must use the same descriptor and transaction codes.
 */
package elvonex.net.zenvotro.wincrm.component.ws.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceCallback extends IInterface {

    public void onStatusChanged(int status) throws RemoteException;
    
    public void onTextMsg(String message) throws RemoteException;
    
    public void onBinaryMsg(byte[] message) throws RemoteException;

    public static abstract class Stub extends Binder implements IServiceCallback {
        /**
         * 类描述符
         */
        private static final String DESCRIPTOR = "elvonex.net.zenvotro.wincrm.component.ws.service.IServiceCallback";

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it directly instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IServiceCallback asInterface(IBinder ibinder) {
            if (ibinder == null) {
                return null;
            }
            IInterface iinterface = ibinder.queryLocalInterface(DESCRIPTOR);
            // A null result means the binder lives in another process, so calls must go through a
            // Proxy.
            if (iinterface == null || !(iinterface instanceof IServiceCallback)) {
                return new Proxy(ibinder);
            } else {
                return (IServiceCallback) iinterface;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            
            // Answers the framework's descriptor query for this binder.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
                
            case TRANSACTION_onStatusChanged:
                // Throws SecurityException when the caller's interface token differs from
                // DESCRIPTOR, so a parcel meant for another interface is rejected before any
                // argument is read.
                data.enforceInterface(DESCRIPTOR);
                int status = data.readInt();
                this.onStatusChanged(status);
                // The Proxy's readException consumes this header, so it must be written before any
                // other reply data.
                reply.writeNoException();
                return true;
                
            case TRANSACTION_onTextMsg:
                data.enforceInterface(DESCRIPTOR);
                String message = data.readString();
                this.onTextMsg(message);
                reply.writeNoException();
                return true;

            case TRANSACTION_onBinaryMsg:
                data.enforceInterface(DESCRIPTOR);
                
                // The array crosses the boundary with its contents; a null array stays null.
                // Its contents are then written back in the reply.
                byte[] buffer = data.createByteArray();

                this.onBinaryMsg(buffer);
                
                reply.writeNoException();
                // Follows the no-exception header, matching the Proxy, which reads the header
                // first and then the array.
                reply.writeByteArray(buffer);
                
                return true;

            default:
                // Other codes, such as the framework's dump request, go to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IServiceCallback {

            private IBinder mRemote;

            Proxy(IBinder ibinder) {
                mRemote = ibinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onStatusChanged(int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    // Flags 0 makes the call synchronous: the caller blocks until the receiver's
                    // onTransact returns.
                    mRemote.transact(TRANSACTION_onStatusChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public void onTextMsg(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(message);
                    mRemote.transact(TRANSACTION_onTextMsg, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public void onBinaryMsg(byte[] message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    
                    data.writeByteArray(message);
                    
                    mRemote.transact(TRANSACTION_onBinaryMsg, data, reply, 0);
                    // Rethrows any exception the receiver recorded in the reply header before the
                    // array is read.
                    reply.readException();
                    
                    if (message != null) {
                        // Overwrites the caller's array in place with the receiver's copy.
                        // Parcel.readByteArray needs the returned length to match, so a 16-byte
                        // array expects 16 bytes back.
                        reply.readByteArray(message);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION, and must be the same in
         * the Stub and the Proxy.
         */
        static final int TRANSACTION_onStatusChanged = 1;
        static final int TRANSACTION_onTextMsg = 2;
        static final int TRANSACTION_onBinaryMsg = 3;
    }
}
