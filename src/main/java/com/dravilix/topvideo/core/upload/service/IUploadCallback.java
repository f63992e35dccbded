/*
 * Implements the Binder glue for the main event callback that the upload service broadcasts to:
 * burst list pages, progress, per-burst state changes, a per-burst success flag, and a query about
 * showing a notification. Stub unpacks each of the five transaction codes into the matching
 * abstract method, and Proxy2 packs the arguments in the same order on the sending side. A
 * nullable UploadBurstInfo argument is preceded by a 1 or 0 marker int, and booleans travel as 1
 * or 0 ints. isShowNotification is the only call whose reply parcel carries a result; the other
 * four reply with just the exception status.
 */
package com.dravilix.topvideo.core.upload.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;

import java.util.List;

public interface IUploadCallback extends IInterface
{

    public static abstract class Stub extends Binder
        implements IUploadCallback
    {

        /**
         * These codes are shared by Stub.onTransact and Proxy2. Each number must stay paired with
         * the same method on both sides, or a call reaches the wrong handler and misreads its
         * arguments.
         */
        static final int TRANSACTION_onBurstList = 1;
        static final int TRANSACTION_onProgress = 2;
        static final int TRANSACTION_onStateChanged = 3;
        static final int TRANSACTION_onBurstFlag = 4;
        static final int TRANSACTION_isShowNotification = 5;
        private static final String DESCRIPTOR = "com.dravilix.topvideo.core.upload.service.IUploadCallback";

        public Stub()
        {
            attachInterface(this, "com.dravilix.topvideo.core.upload.service.IUploadCallback");
        }

        /**
         * Returns null for a null binder and the local implementation when the binder is in this
         * process. Otherwise it wraps the binder in a new Proxy2, so every method call becomes a
         * transaction.
         */
        public static IUploadCallback asInterface(IBinder android_os_IBinder)
        {
            Object obj;
            if(android_os_IBinder == null)
            {
                obj = null;
            } else
            {
                IInterface iin = android_os_IBinder.queryLocalInterface("com.dravilix.topvideo.core.upload.service.IUploadCallback");
                if(iin != null && (iin instanceof IUploadCallback))
                    obj = (IUploadCallback)iin;
                else
                    obj = new Proxy2(android_os_IBinder);
            }
            return ((IUploadCallback) (obj));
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

            // Replies with the descriptor string so a caller can check which interface this binder
            // implements.
            case 1598968902: 
                reply.writeString("com.dravilix.topvideo.core.upload.service.IUploadCallback");
                flag = true;
                break;

            case 1: // '\001'
                data.enforceInterface("com.dravilix.topvideo.core.upload.service.IUploadCallback");
                // Booleans travel as ints, and any value other than 0 counts as true. The read
                // order of page, hasNext and infos must match the write order in Proxy2.onBurstList.
                onBurstList(data.readInt(), data.readInt() != 0, data.createTypedArrayList(UploadBurstInfo.CREATOR));
                reply.writeNoException();
                flag = true;
                break;

            case 2: // '\002'
                data.enforceInterface("com.dravilix.topvideo.core.upload.service.IUploadCallback");
                // Reads state first and progress second, matching the write order in
                // Proxy2.onProgress.
                onProgress(data.readInt(), data.readInt());
                reply.writeNoException();
                flag = true;
                break;

            case 3: // '\003'
                data.enforceInterface("com.dravilix.topvideo.core.upload.service.IUploadCallback");
                UploadBurstInfo _arg0;
                // A 0 marker means the sender passed null, so no burst data follows and the
                // callback receives null. A nonzero marker means the UploadBurstInfo fields come
                // next.
                if(data.readInt() != 0)
                    _arg0 = UploadBurstInfo.CREATOR.createFromParcel(data);
                else
                    _arg0 = null;
                onStateChanged(_arg0);
                reply.writeNoException();
                flag = true;
                break;

            case 4: // '\004'
                data.enforceInterface("com.dravilix.topvideo.core.upload.service.IUploadCallback");
                UploadBurstInfo uploadburstinfo1;
                if(data.readInt() != 0)
                    uploadburstinfo1 = UploadBurstInfo.CREATOR.createFromParcel(data);
                else
                    uploadburstinfo1 = null;
                // The flag is read only after the optional burst data, because the proxy writes it
                // last. For example, a null burst with success true arrives as ints 0 then 1.
                onBurstFlag(uploadburstinfo1, data.readInt() != 0);
                reply.writeNoException();
                flag = true;
                break;

            case 5: // '\005'
                data.enforceInterface("com.dravilix.topvideo.core.upload.service.IUploadCallback");
                boolean _result = isShowNotification();
                reply.writeNoException();
                // The result is written after the exception status, which is the order
                // Proxy2.isShowNotification reads it back in.
                reply.writeInt(_result ? 1 : 0);
                flag = true;
                break;
            }
            return flag;
        }

        private static class Proxy2 implements IUploadCallback
        {

            public IBinder asBinder()
            {
                return remote;
            }

            public String getInterfaceDescriptor()
            {
                return "com.dravilix.topvideo.core.upload.service.IUploadCallback";
            }

            public void onBurstList(int page, boolean hasNext, List<UploadBurstInfo> infos)
                throws RemoteException
            {
                Parcel _data;
                Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dravilix.topvideo.core.upload.service.IUploadCallback");
                    // Writes page, then hasNext as 1 or 0, then the list. For example, page 2 with
                    // hasNext true writes ints 2 and 1 before the list.
                    _data.writeInt(page);
                    int j;
                    if(hasNext)
                        j = 1;
                    else
                        j = 0;
                    _data.writeInt(j);
                    _data.writeTypedList(infos);
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                
                return;
            }

            public void onProgress(int state, int progress)
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dravilix.topvideo.core.upload.service.IUploadCallback");
                    _data.writeInt(state);
                    _data.writeInt(progress);
                    // Code 2 selects onProgress in Stub.onTransact, and the caller blocks until
                    // that method returns.
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                
                return;
            }

            public void onStateChanged(UploadBurstInfo info)
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dravilix.topvideo.core.upload.service.IUploadCallback");
                    // The marker lets the receiver tell a null burst from a present one before
                    // reading any fields.
                    if(info != null)
                    {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else
                    {
                        _data.writeInt(0);
                    }
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                
                return;
                
            }

            public void onBurstFlag(UploadBurstInfo info, boolean success)
                throws RemoteException
            {
                Parcel _data;
                Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dravilix.topvideo.core.upload.service.IUploadCallback");
                    if(info != null)
                    {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else
                    {
                        _data.writeInt(0);
                    }
                    // true is sent as 1 and false as 0, the encoding Stub.onTransact expects after
                    // the burst.
                    _data.writeInt(!success ? 0 : 1);
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                
                return;
                
            }

            public boolean isShowNotification()
                throws RemoteException
            {
                boolean _result;
                Parcel _data;
                Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dravilix.topvideo.core.upload.service.IUploadCallback");
                    // Blocks until the receiver answers. The boolean is read only after
                    // readException has checked the reply for a remote exception.
                    remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero reply counts as showing.
                    if(_reply.readInt() != 0)
                        _result = true;
                    else
                        _result = false;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                
                return _result;
            }

            private IBinder remote;

            Proxy2(IBinder remote)
            {
                this.remote = remote;
            }
        }


    }


    public abstract void onBurstList(int page, boolean hasNext, List<UploadBurstInfo> infos)
        throws RemoteException;

    public abstract void onProgress(int state, int progress)
        throws RemoteException;

    public abstract void onStateChanged(UploadBurstInfo info)
        throws RemoteException;

    public abstract void onBurstFlag(UploadBurstInfo info, boolean success)
        throws RemoteException;

    /**
     * Unlike the other four methods, this one returns a value, so a remote receiver's answer
     * travels back in the reply parcel.
     */
    public abstract boolean isShowNotification()
        throws RemoteException;
}
