package com.dravilix.topvideo.core.upload.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for reporting a size result as two ints. Their meaning is set by the caller of
 * querySize.
 */
public interface IQuerySizeCallback extends IInterface
{

    public static abstract class Stub extends Binder
        implements IQuerySizeCallback
    {

        static final int TRANSACTION_onSizeResult = 1;
        private static final String DESCRIPTOR = "com.dravilix.topvideo.core.upload.service.IQuerySizeCallback";

        public Stub()
        {
            attachInterface(this, "com.dravilix.topvideo.core.upload.service.IQuerySizeCallback");
        }

        /**
         * A local binder is used directly. A remote one is wrapped in a proxy, and null gives
         * null.
         */
        public static IQuerySizeCallback asInterface(IBinder android_os_IBinder)
        {
            Object obj;
            if(android_os_IBinder == null)
            {
                obj = null;
            } else
            {
                IInterface iinterface = android_os_IBinder.queryLocalInterface("com.dravilix.topvideo.core.upload.service.IQuerySizeCallback");
                if(iinterface != null && (iinterface instanceof IQuerySizeCallback))
                    obj = (IQuerySizeCallback)iinterface;
                else
                    obj = new Proxy2(android_os_IBinder);
            }
            return ((IQuerySizeCallback) (obj));
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
            throws RemoteException
        {
            boolean flag;
            switch(i)
            {
            default:
                flag = super.onTransact(i, parcel, parcel1, j);
                break;

            // This is IBinder.INTERFACE_TRANSACTION, which returns the descriptor.
            case 1598968902: 
                parcel1.writeString("com.dravilix.topvideo.core.upload.service.IQuerySizeCallback");
                flag = true;
                break;

            case 1: // '\001'
                parcel.enforceInterface("com.dravilix.topvideo.core.upload.service.IQuerySizeCallback");
                // Java evaluates arguments left to right, so the first int read is i and the
                // second is j, the same order in which the proxy writes them.
                onSizeResult(parcel.readInt(), parcel.readInt());
                parcel1.writeNoException();
                flag = true;
                break;
            }
            return flag;
        }

        private static class Proxy2 implements IQuerySizeCallback
        {

            public IBinder asBinder()
            {
                return remote;
            }

            public String getInterfaceDescriptor()
            {
                return "com.dravilix.topvideo.core.upload.service.IQuerySizeCallback";
            }

            /**
             * This call blocks until the remote side replies, because flag 0 makes it synchronous.
             * The parcels are recycled in finally, even when the call fails.
             */
            public void onSizeResult(int i, int j)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.dravilix.topvideo.core.upload.service.IQuerySizeCallback");
                    parcel.writeInt(i);
                    parcel.writeInt(j);
                    remote.transact(1, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
                
                return;
                
            }

            private IBinder remote;

            Proxy2(IBinder android_os_IBinder)
            {
                remote = android_os_IBinder;
            }
        }


    }


    public abstract void onSizeResult(int i, int j)
        throws RemoteException;
}
