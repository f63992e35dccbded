/*
 * Defines the three events the download service reports to a client, plus the Binder Stub and
 * Proxy that carry them between processes. A client extends Stub and hands it over through
 * ITaskDownloadService.registerDownloadCallback, and the service side then holds a Proxy. Each
 * event call becomes one blocking transaction whose arguments are written and read back in the
 * same order.
 */
package com.dravilix.topvideo.core.download.service;

/**
 * Binder callback of the download service: a download completed or failed, or downloading became
 * allowed or not.
 */
public interface ITaskDownloadCallback extends android.os.IInterface
{
    public static abstract class Stub extends android.os.Binder implements com.dravilix.topvideo.core.download.service.ITaskDownloadCallback
    {
        private static final java.lang.String DESCRIPTOR = "com.dravilix.topvideo.core.download.service.ITaskDownloadCallback";
        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's position, so reordering the
         * methods on one side only would route calls to the wrong handler.
         */
        static final int TRANSACTION_onDownloadComplete = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onTaskError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onNetworkEnable = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub()
        {
            // Attaching under DESCRIPTOR lets asInterface hand back this object itself to callers
            // in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.dravilix.topvideo.core.download.service.ITaskDownloadCallback asInterface(android.os.IBinder obj)
        {
            if ((obj == null))
            {
                return null;
            }
            // Looks for a local object registered under DESCRIPTOR; a binder from another process
            // yields null here.
            android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.dravilix.topvideo.core.download.service.ITaskDownloadCallback)))
            {
                return ((com.dravilix.topvideo.core.download.service.ITaskDownloadCallback)iin);
            }
            return new Proxy(obj);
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
                case TRANSACTION_onDownloadComplete:
                {
                    // A parcel whose interface token is not DESCRIPTOR is rejected with
                    // SecurityException before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // The refUrl names the finished task and is null if the sender passed null.
                    _arg0 = data.readString();
                    this.onDownloadComplete(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTaskError:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Arguments are read as refUrl, errorCode, errorDescribe, the exact order in
                    // which Proxy's onTaskError writes them; swapping two writes would shift every
                    // later read.
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    this.onTaskError(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onNetworkEnable:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // Booleans travel as an int: any non-zero value reads as true, and Proxy
                    // writes 1 or 0.
                    _arg0 = (0 != data.readInt());
                    this.onNetworkEnable(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above go to Binder.onTransact, which returns false for codes it
            // does not know.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Used when the callback lives in another process; it holds only the remote binder.
         */
        private static class Proxy implements com.dravilix.topvideo.core.download.service.ITaskDownloadCallback
        {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote)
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
            public void onDownloadComplete(java.lang.String refUrl) throws android.os.RemoteException
            {
                // Parcels are taken from the platform pool and recycled in finally, so a thrown
                // RemoteException does not leak them.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(refUrl);
                    // Flags 0 makes this a two-way call, so the service thread that reports
                    // completion waits until the client's Stub has run onDownloadComplete.
                    remote.transact(Stub.TRANSACTION_onDownloadComplete, _data, _reply, 0);
                    // Rethrows here any exception the client wrote into the reply in place of the
                    // no-exception marker.
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onTaskError(java.lang.String refUrl, int errorCode, java.lang.String errorDescribe) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(refUrl);
                    // errorCode is carried as a plain int, and this interface defines no codes for
                    // it.
                    _data.writeInt(errorCode);
                    _data.writeString(errorDescribe);
                    remote.transact(Stub.TRANSACTION_onTaskError, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onNetworkEnable(boolean enabled) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // true is sent as 1 and false as 0, matching the non-zero test in onTransact.
                    _data.writeInt(((enabled) ? (1) : (0)));
                    remote.transact(Stub.TRANSACTION_onNetworkEnable, _data, _reply, 0);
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

    public void onDownloadComplete(java.lang.String refUrl) throws android.os.RemoteException;

    public void onTaskError(java.lang.String refUrl, int errorCode, java.lang.String errorDescribe) throws android.os.RemoteException;

    public void onNetworkEnable(boolean enabled) throws android.os.RemoteException;

}
