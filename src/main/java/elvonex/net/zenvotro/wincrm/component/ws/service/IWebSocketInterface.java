/*
 * Binder interface to a service that reports whether its connection is valid, sends typed text
 * updates, and keeps IServiceCallback registrations keyed by type; it is written in the same shape
 * as AIDL-generated code. The service subclasses Stub and implements the four methods. A client
 * calls asInterface on the IBinder it receives when binding and uses the result: the Stub itself
 * in the same process, or a Proxy that marshals each call into Parcels. Callbacks cross as
 * binders, so the service can call back into the client's process through them.
 */
package elvonex.net.zenvotro.wincrm.component.ws.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWebSocketInterface extends IInterface {

    public boolean isValid() throws RemoteException;
    
    public void sendUpdate(int type, String info) throws RemoteException;
    
    public void setCallback(int type, IServiceCallback cb) throws RemoteException;
    
    public void removeCallback(int type, IServiceCallback cb) throws RemoteException;
    
    public static abstract class Stub extends Binder implements IWebSocketInterface {

        /**
         * 类描述符
         */
        private static final String DESCRIPTOR = "elvonex.net.zenvotro.wincrm.component.ws.service.IWebSocketInterface";

        public Stub() {
            // Lets asInterface in the same process find this object and skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IWebSocketInterface asInterface(IBinder ibinder) {
            if (ibinder == null) {
                return null;
            }
            IInterface iinterface = ibinder.queryLocalInterface(DESCRIPTOR);
            // No local object for this descriptor means the binder lives in another process, so a
            // Proxy forwards the calls.
            if (iinterface == null || !(iinterface instanceof IWebSocketInterface)) {
                return new Proxy(ibinder);
            } else {
                return (IWebSocketInterface) iinterface;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            
            case INTERFACE_TRANSACTION:
                // Reply to the framework's request for this binder's interface name.
                reply.writeString(DESCRIPTOR);
                return true;
                
            case TRANSACTION_isValid:
                // Rejects, with SecurityException, any parcel whose interface token is not
                // DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                boolean valid = this.isValid();
                reply.writeNoException();
                // Booleans travel as an int, 1 for true and 0 for false. The Proxy treats any
                // nonzero value as true.
                reply.writeInt(valid ? 1 : 0);
                return true;
                
            case TRANSACTION_sendUpdate:
                data.enforceInterface(DESCRIPTOR);
                // Fields are read in the order the Proxy writes them: type first, then info.
                int type0 = data.readInt();
                String info = data.readString();
                this.sendUpdate(type0, info);
                reply.writeNoException();
                return true;
                
            case TRANSACTION_setCallback:
                data.enforceInterface(DESCRIPTOR);
                int type1 = data.readInt();
                // The callback arrives as a binder. A null binder gives a null callback, and an
                // in-process binder gives back the original Stub object.
                IServiceCallback cb1 = IServiceCallback.Stub.asInterface(data.readStrongBinder());
                this.setCallback(type1, cb1);
                reply.writeNoException();
                return true;
                
            case TRANSACTION_removeCallback:
                data.enforceInterface(DESCRIPTOR);
                int type2 = data.readInt();
                // For a remote callback this builds a new Proxy on each call, so the object passed
                // here is not the one given to setCallback. Only its asBinder() refers to the same
                // binder.
                IServiceCallback cb2 = IServiceCallback.Stub.asInterface(data.readStrongBinder());
                this.removeCallback(type2, cb2);
                reply.writeNoException();
                return true;
                
            default:
                // Unknown codes fall through to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IWebSocketInterface {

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
            public boolean isValid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Synchronous call that blocks until the service's onTransact has filled the
                    // reply.
                    mRemote.transact(TRANSACTION_isValid, data, reply, 0);
                    reply.readException();
                    // Read only after readException has consumed the no-exception header the Stub
                    // writes first.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public void sendUpdate(int type, String info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    // writeString accepts null, and the Stub reads it back as null.
                    data.writeString(info);
                    mRemote.transact(TRANSACTION_sendUpdate, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public void setCallback(int type, IServiceCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    // Only the callback's binder is sent; a null callback is sent as a null
                    // binder, which the Stub turns back into null.
                    data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_setCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public void removeCallback(int type, IServiceCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    // Sends the same binder that setCallback sent, which lets the service match
                    // this removal to the earlier registration.
                    data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_removeCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * These must match the codes the Stub switches on. Changing one on only one side would
         * send calls to the wrong method or to Binder's default handling.
         */
        static final int TRANSACTION_isValid = 1;
        static final int TRANSACTION_sendUpdate = 2;
        static final int TRANSACTION_setCallback = 3;
        static final int TRANSACTION_removeCallback = 4;
    }
    
}
