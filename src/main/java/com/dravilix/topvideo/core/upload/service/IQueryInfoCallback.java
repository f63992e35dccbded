/*
 * Implements the Binder glue for a one-method callback that delivers a list of UploadBurstInfo to
 * a client, as the upload service's queryInfo does. Stub is the receiving side: a subclass
 * implements onInfosReady, and onTransact unpacks incoming calls into it. asInterface gives the
 * caller either the local object, when the binder is in the same process, or a Proxy2 that packs
 * the call into a Parcel and sends it across. Both sides tag the parcel with the same descriptor
 * string and use transaction code 1, so they must stay in step.
 */
package com.dravilix.topvideo.core.upload.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;

import java.util.List;

public interface IQueryInfoCallback extends IInterface{
    public static abstract class Stub extends Binder implements IQueryInfoCallback
    {
        private static final String DESCRIPTOR = "com.dravilix.topvideo.core.upload.service.IQueryInfoCallback";
        static final int TRANSACTION_onInfosReady = 1;

        public Stub()
        {
            attachInterface(this, "com.dravilix.topvideo.core.upload.service.IQueryInfoCallback");
        }

        /**
         * Returns null for a null binder. When queryLocalInterface finds the implementation in
         * this process, it returns that object so calls skip parceling; otherwise it returns a new
         * proxy wrapping the binder.
         */
        public static IQueryInfoCallback asInterface(IBinder android_os_IBinder)
        {
            Object obj;
            if(android_os_IBinder == null)
            {
                obj = null;
            } else
            {
                IInterface iin = android_os_IBinder.queryLocalInterface("com.dravilix.topvideo.core.upload.service.IQueryInfoCallback");
                if(iin != null && (iin instanceof IQueryInfoCallback))
                    obj = (IQueryInfoCallback)iin;
                else
                    obj = new Proxy2(android_os_IBinder);
            }
            return ((IQueryInfoCallback) (obj));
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

            // Replies with the descriptor string, so a caller can check which interface this
            // binder implements.
            case 1598968902: 
                reply.writeString("com.dravilix.topvideo.core.upload.service.IQueryInfoCallback");
                flag = true;
                break;

            case 1: // '\001'
                // enforceInterface checks the token that Proxy2 writes first and throws if it
                // differs, before any argument is read.
                data.enforceInterface("com.dravilix.topvideo.core.upload.service.IQueryInfoCallback");
                // createTypedArrayList rebuilds the list written by writeTypedList, and a null
                // list sent by the proxy arrives here as null.
                onInfosReady(data.createTypedArrayList(UploadBurstInfo.CREATOR));
                reply.writeNoException();
                flag = true;
                break;
            }
            return flag;
        }

        private static class Proxy2 implements IQueryInfoCallback
        {

            public IBinder asBinder()
            {
                return remote;
            }

            public String getInterfaceDescriptor()
            {
                return "com.dravilix.topvideo.core.upload.service.IQueryInfoCallback";
            }

            public void onInfosReady(List<UploadBurstInfo> infos)
                throws RemoteException
            {
                Parcel _data;
                Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dravilix.topvideo.core.upload.service.IQueryInfoCallback");
                    _data.writeTypedList(infos);
                    // Flags of 0 make this a blocking call: the thread waits until the receiver's
                    // onInfosReady returns. readException then rethrows any exception the other
                    // side reported.
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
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


    public abstract void onInfosReady(List<UploadBurstInfo> infos)
        throws RemoteException;
}
