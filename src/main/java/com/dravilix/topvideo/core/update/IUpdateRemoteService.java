/*
 * Defines the Binder interface a client uses to register and unregister an IUpdateCallBack with
 * the update service. Proxy2 writes the callback into a parcel as a strong binder reference.
 * Stub.onTransact turns that binder back into an IUpdateCallBack with
 * IUpdateCallBack.Stub.asInterface, then calls register or unregister on the service's
 * implementation. Both sides share the same descriptor, and every transaction is checked against
 * it before its argument is read.
 */
package com.dravilix.topvideo.core.update;

public interface IUpdateRemoteService extends android.os.IInterface
{
    public static abstract class Stub extends android.os.Binder implements com.dravilix.topvideo.core.update.IUpdateRemoteService
    {
        private static final java.lang.String DESCRIPTOR = "com.dravilix.topvideo.core.update.IUpdateRemoteService";
        /**
         * The transaction code alone selects which method runs: register is FIRST_CALL_TRANSACTION
         * + 0 and unregister is + 1. Stub and Proxy2 both read these constants, so renumbering one
         * changes where an incoming call lands.
         */
        static final int TRANSACTION_register = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregister = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the object itself when it is local to this process.
         * Otherwise it returns a Proxy2 that sends each call as a transaction.
         */
        public static com.dravilix.topvideo.core.update.IUpdateRemoteService asInterface(android.os.IBinder obj)
        {
            if ((obj == null))
            {
                return null;
            }
            android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.dravilix.topvideo.core.update.IUpdateRemoteService)))
            {
                return ((com.dravilix.topvideo.core.update.IUpdateRemoteService)iin);
            }
            return new Proxy2(obj);
        }

        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                // A caller asking which interface this binder implements gets the descriptor
                // string as the reply.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_register:
                {
                    // enforceInterface compares the token written by writeInterfaceToken with this
                    // descriptor, so a parcel meant for another interface is rejected before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    com.dravilix.topvideo.core.update.IUpdateCallBack _arg0;
                    // A null binder in the parcel yields a null callback here, and that null is
                    // passed on to register as it is.
                    _arg0 = IUpdateCallBack.Stub.asInterface(data.readStrongBinder());
                    this.register(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregister:
                {
                    data.enforceInterface(DESCRIPTOR);
                    com.dravilix.topvideo.core.update.IUpdateCallBack _arg0;
                    _arg0 = IUpdateCallBack.Stub.asInterface(data.readStrongBinder());
                    this.unregister(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than the ones handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements com.dravilix.topvideo.core.update.IUpdateRemoteService
        {
            private android.os.IBinder remote;

            Proxy2(android.os.IBinder remote)
            {
                this.remote = remote;
            }

            public android.os.IBinder asBinder()
            {
                return remote;
            }

            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void register(com.dravilix.topvideo.core.update.IUpdateCallBack callback) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder instead of failing on the sending
                    // side.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    remote.transact(Stub.TRANSACTION_register, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregister(com.dravilix.topvideo.core.update.IUpdateCallBack callback) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    remote.transact(Stub.TRANSACTION_unregister, _data, _reply, 0);
                    // Any exception thrown by the service's unregister is reported in the reply
                    // and rethrown here.
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public void register(com.dravilix.topvideo.core.update.IUpdateCallBack callback) throws android.os.RemoteException;

    public void unregister(com.dravilix.topvideo.core.update.IUpdateCallBack callback) throws android.os.RemoteException;
}
