/*
 * Defines a one-method Binder interface through which the update service reports whether an update
 * ended successfully. A client implements Stub, and the service obtains an IUpdateCallBack for it
 * from asInterface and calls onUpdateFinished. Across processes, Proxy2 packs that call into a
 * parcel and sends it as a transaction, and Stub.onTransact unpacks it back into a call on the
 * client's implementation. The descriptor string must be identical on both sides, because the
 * interface token of each call is checked against it.
 */
package com.dravilix.topvideo.core.update;

public interface IUpdateCallBack extends android.os.IInterface
{
    public static abstract class Stub extends android.os.Binder implements com.dravilix.topvideo.core.update.IUpdateCallBack
    {
        private static final java.lang.String DESCRIPTOR = "com.dravilix.topvideo.core.update.IUpdateCallBack";
        static final int TRANSACTION_onUpdateFinished = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object itself when the binder lives in this
         * process. Any other binder is wrapped in a Proxy2, which forwards calls across processes.
         */
        public static com.dravilix.topvideo.core.update.IUpdateCallBack asInterface(android.os.IBinder obj)
        {
            if ((obj == null))
            {
                return null;
            }
            android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.dravilix.topvideo.core.update.IUpdateCallBack)))
            {
                return ((com.dravilix.topvideo.core.update.IUpdateCallBack)iin);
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
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onUpdateFinished:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // The boolean travels as an int. The proxy writes 1 for true and 0 for false,
                    // and any non-zero value reads back as true.
                    _arg0 = (0 != data.readInt());
                    this.onUpdateFinished(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements com.dravilix.topvideo.core.update.IUpdateCallBack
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
            public void onUpdateFinished(boolean isSuccess) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((isSuccess) ? (1) : (0)));
                    // Flags 0 make this a two-way call that blocks until the other side's
                    // onTransact returns; readException then rethrows here any exception the other
                    // side reported in the reply.
                    remote.transact(Stub.TRANSACTION_onUpdateFinished, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    // Both parcels are taken from a pool by obtain and are handed back in finally,
                    // even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public void onUpdateFinished(boolean isSuccess) throws android.os.RemoteException;
}
