/*
 * Implements the Binder glue for a callback that reports two counts, named upload and finish, back
 * to a client, as the upload service's querySize does. Proxy2 writes the descriptor token and the
 * two ints and sends transaction code 1. Stub.onTransact checks the token and unpacks the ints
 * into onSizeResult. asInterface chooses between the local object and a proxy, so callers use the
 * same interface whether or not the receiver is in their process.
 */
package com.dravilix.topvideo.core.upload.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IQuerySizeCallback extends IInterface
{

    public static abstract class Stub extends Binder
        implements IQuerySizeCallback
    {

        /**
         * Code 1 is the only transaction, and it must equal the value Proxy2.onSizeResult passes
         * to transact.
         */
        static final int TRANSACTION_onSizeResult = 1;
        private static final String DESCRIPTOR = "com.dravilix.topvideo.core.upload.service.IQuerySizeCallback";

        public Stub()
        {
            attachInterface(this, "com.dravilix.topvideo.core.upload.service.IQuerySizeCallback");
        }

        /**
         * A null binder yields null. A binder in this process yields its own implementation, and
         * any other binder yields a new proxy that parcels each call.
         */
        public static IQuerySizeCallback asInterface(IBinder android_os_IBinder)
        {
            Object obj;
            if(android_os_IBinder == null)
            {
                obj = null;
            } else
            {
                IInterface iin = android_os_IBinder.queryLocalInterface("com.dravilix.topvideo.core.upload.service.IQuerySizeCallback");
                if(iin != null && (iin instanceof IQuerySizeCallback))
                    obj = (IQuerySizeCallback)iin;
                else
                    obj = new Proxy2(android_os_IBinder);
            }
            return ((IQuerySizeCallback) (obj));
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            boolean flag;
            switch(code)
            {
            default:
                flag = super.onTransact(code, data, reply, flags);
                break;

            // Answers with the descriptor string so a caller can confirm which interface this
            // binder implements.
            case 1598968902: 
                reply.writeString("com.dravilix.topvideo.core.upload.service.IQuerySizeCallback");
                flag = true;
                break;

            case 1: // '\001'
                // Throws if the token the proxy wrote does not match, so no ints are read from a
                // parcel meant for another interface.
                data.enforceInterface("com.dravilix.topvideo.core.upload.service.IQuerySizeCallback");
                // Java evaluates arguments left to right, so the first int read is upload and the
                // second is finish, the same order in which the proxy writes them.
                onSizeResult(data.readInt(), data.readInt());
                reply.writeNoException();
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
             * Writes the token, then upload, then finish, which is the order Stub.onTransact reads
             * them back.
             */
            public void onSizeResult(int upload, int finish)
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dravilix.topvideo.core.upload.service.IQuerySizeCallback");
                    _data.writeInt(upload);
                    _data.writeInt(finish);
                    // Blocks until the receiver's onSizeResult has run. readException rethrows any
                    // exception reported in the reply.
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycling happens in finally, so the pooled parcels are returned even when
                    // the call fails.
                    _reply.recycle();
                    _data.recycle();
                }
                
                return;
                
            }

            private IBinder remote;

            Proxy2(IBinder remote)
            {
                this.remote = remote;
            }
        }


    }


    public abstract void onSizeResult(int upload, int finish)
        throws RemoteException;
}
