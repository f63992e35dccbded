package com.dravilix.topvideo.core.upload.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;

import java.util.List;

/**
 * Binder interface the service uses to push upload events to clients. The transaction codes 1 to 5
 * are shared by Stub and Proxy2, so reordering or renumbering them breaks clients built against
 * the other numbering.
 */
public interface IUploadCallback extends IInterface
{

    public static abstract class Stub extends Binder
        implements IUploadCallback
    {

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
         * A same-process binder returns the local implementation, so calls skip parcelling and
         * objects are passed by reference. A remote binder gets Proxy2.
         */
        public static IUploadCallback asInterface(IBinder android_os_IBinder)
        {
            Object obj;
            if(android_os_IBinder == null)
            {
                obj = null;
            } else
            {
                IInterface iinterface = android_os_IBinder.queryLocalInterface("com.dravilix.topvideo.core.upload.service.IUploadCallback");
                if(iinterface != null && (iinterface instanceof IUploadCallback))
                    obj = (IUploadCallback)iinterface;
                else
                    obj = new Proxy2(android_os_IBinder);
            }
            return ((IUploadCallback) (obj));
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
                parcel1.writeString("com.dravilix.topvideo.core.upload.service.IUploadCallback");
                flag = true;
                break;

            case 1: // '\001'
                parcel.enforceInterface("com.dravilix.topvideo.core.upload.service.IUploadCallback");
                // Booleans travel as ints, and any value other than 0 counts as true. The read
                // order of type, flag and list must match the write order in Proxy2.onBurstList.
                onBurstList(parcel.readInt(), parcel.readInt() != 0, parcel.createTypedArrayList(UploadBurstInfo.CREATOR));
                parcel1.writeNoException();
                flag = true;
                break;

            case 2: // '\002'
                parcel.enforceInterface("com.dravilix.topvideo.core.upload.service.IUploadCallback");
                onProgress(parcel.readInt(), parcel.readInt());
                parcel1.writeNoException();
                flag = true;
                break;

            case 3: // '\003'
                parcel.enforceInterface("com.dravilix.topvideo.core.upload.service.IUploadCallback");
                // A leading int marks presence. 0 means null, and any other value means an
                // UploadBurstInfo follows, so onStateChanged can receive null.
                UploadBurstInfo uploadburstinfo;
                if(parcel.readInt() != 0)
                    uploadburstinfo = UploadBurstInfo.CREATOR.createFromParcel(parcel);
                else
                    uploadburstinfo = null;
                onStateChanged(uploadburstinfo);
                parcel1.writeNoException();
                flag = true;
                break;

            case 4: // '\004'
                parcel.enforceInterface("com.dravilix.topvideo.core.upload.service.IUploadCallback");
                UploadBurstInfo uploadburstinfo1;
                if(parcel.readInt() != 0)
                    uploadburstinfo1 = UploadBurstInfo.CREATOR.createFromParcel(parcel);
                else
                    uploadburstinfo1 = null;
                // The burst presence marker and the burst are read before the boolean, matching
                // the write order in Proxy2.onBurstFlag.
                onBurstFlag(uploadburstinfo1, parcel.readInt() != 0);
                parcel1.writeNoException();
                flag = true;
                break;

            case 5: // '\005'
                parcel.enforceInterface("com.dravilix.topvideo.core.upload.service.IUploadCallback");
                // This is the only transaction with a result. writeNoException must precede the
                // value, because the proxy reads the exception header first.
                boolean flag1 = isShowNotification();
                parcel1.writeNoException();
                parcel1.writeInt(flag1 ? 1 : 0);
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

            /**
             * The list is written after the two ints. A null list is written so that the receiving
             * side rebuilds it as null.
             */
            public void onBurstList(int i, boolean flag, List<UploadBurstInfo> list)
                throws RemoteException
            {
                Parcel parcel;
                Parcel parcel1;
                parcel = Parcel.obtain();
                parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.dravilix.topvideo.core.upload.service.IUploadCallback");
                    parcel.writeInt(i);
                    int j;
                    if(flag)
                        j = 1;
                    else
                        j = 0;
                    parcel.writeInt(j);
                    parcel.writeTypedList(list);
                    remote.transact(1, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
                
                return;
            }

            public void onProgress(int i, int j)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.dravilix.topvideo.core.upload.service.IUploadCallback");
                    parcel.writeInt(i);
                    parcel.writeInt(j);
                    remote.transact(2, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
                
                return;
            }

            /**
             * A null info is sent as a single 0 int rather than failing. The receiver then sees
             * null.
             */
            public void onStateChanged(UploadBurstInfo uploadburstinfo)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.dravilix.topvideo.core.upload.service.IUploadCallback");
                    if(uploadburstinfo != null)
                    {
                        parcel.writeInt(1);
                        uploadburstinfo.writeToParcel(parcel, 0);
                    } else
                    {
                        parcel.writeInt(0);
                    }
                    remote.transact(3, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
                
                return;
                
            }

            /**
             * The burst is followed by the success flag as 1 or 0. Any error code is not part of
             * this call.
             */
            public void onBurstFlag(UploadBurstInfo uploadburstinfo, boolean flag)
                throws RemoteException
            {
                Parcel parcel;
                Parcel parcel1;
                parcel = Parcel.obtain();
                parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.dravilix.topvideo.core.upload.service.IUploadCallback");
                    if(uploadburstinfo != null)
                    {
                        parcel.writeInt(1);
                        uploadburstinfo.writeToParcel(parcel, 0);
                    } else
                    {
                        parcel.writeInt(0);
                    }
                    // The flag is written as an int, with 1 for true and 0 for false.
                    parcel.writeInt(!flag ? 0 : 1);
                    remote.transact(4, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
                
                return;
                
            }

            /**
             * The proxy blocks for the reply and rethrows any exception reported before reading
             * the result int. If transact fails, the exception propagates after the parcels are
             * recycled.
             */
            public boolean isShowNotification()
                throws RemoteException
            {
                boolean flag;
                Parcel parcel;
                Parcel parcel1;
                parcel = Parcel.obtain();
                parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.dravilix.topvideo.core.upload.service.IUploadCallback");
                    remote.transact(5, parcel, parcel1, 0);
                    parcel1.readException();
                    // Any nonzero reply counts as showing.
                    if(parcel1.readInt() != 0)
                        flag = true;
                    else
                        flag = false;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
                
                return flag;
            }

            private IBinder remote;

            Proxy2(IBinder android_os_IBinder)
            {
                remote = android_os_IBinder;
            }
        }


    }


    public abstract void onBurstList(int i, boolean flag, List<UploadBurstInfo> list)
        throws RemoteException;

    public abstract void onProgress(int i, int j)
        throws RemoteException;

    public abstract void onStateChanged(UploadBurstInfo uploadburstinfo)
        throws RemoteException;

    public abstract void onBurstFlag(UploadBurstInfo uploadburstinfo, boolean flag)
        throws RemoteException;

    public abstract boolean isShowNotification()
        throws RemoteException;
}
