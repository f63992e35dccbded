/*
 * Carries upload-task commands across processes over Binder. A client gets the interface from
 * asInterface. Each call on the resulting Proxy writes the token and its arguments into a Parcel
 * and transacts with a fixed code. In the service process Stub.onTransact checks the token, reads
 * the arguments back in the same order, calls the service's implementation and writes a status
 * header that the Proxy reads. Every method returns void and every call is synchronous, so the
 * caller waits for the service method to finish, and any answer comes back through the callback
 * binders passed in.
 */
package com.dravilix.topvideo.core.upload.service;

/**
 * Binder interface of the upload service (as aidl generates it): clients add, remove and query
 * upload tasks, control the queue and register an IUploadCallback for progress and results.
 */
public interface IUploadService extends android.os.IInterface
{
    /**
     * Base class the service extends: the service implements the interface methods, and this class
     * turns incoming transactions into calls on them.
     */
    public static abstract class Stub extends android.os.Binder implements com.dravilix.topvideo.core.upload.service.IUploadService
    {
        /**
         * Written first into every request and checked by enforceInterface on arrival; a request
         * carrying another token is rejected with a SecurityException, so both sides must use
         * exactly this string.
         */
        private static final java.lang.String DESCRIPTOR = "com.dravilix.topvideo.core.upload.service.IUploadService";
        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION, and the Proxy sends and
         * onTransact matches by these numbers. Both processes must therefore be built from the
         * same list, and adding a method anywhere but the end shifts every later code.
         */
        static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_addBurst = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_removeBurst = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_deleteBurst = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_queryByMd = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_start = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_pause = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_removeFinishCache = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_restartTask = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_loadBurstList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_queryInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_querySize = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);

        public Stub()
        {
            // Registers this object under DESCRIPTOR so queryLocalInterface returns the object
            // itself, which is how asInterface detects a call from the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a binder received by a client into the interface, choosing a direct or a
         * marshalled path.
         */
        public static com.dravilix.topvideo.core.upload.service.IUploadService asInterface(android.os.IBinder obj)
        {
            // A null binder gives a null interface, so callers must check the result before use.
            if ((obj == null))
            {
                return null;
            }
            android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
            // Same process: the Stub is returned as it is, and calls run directly on the caller's
            // thread with no Parcel.
            if (((iin != null) && (iin instanceof com.dravilix.topvideo.core.upload.service.IUploadService)))
            {
                return ((com.dravilix.topvideo.core.upload.service.IUploadService)iin);
            }
            // Remote binder: a new Proxy marshals every call.
            return new Proxy(obj);
        }

        public android.os.IBinder asBinder()
        {
            // The Stub is its own binder.
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            // Each case reads exactly what the matching Proxy method wrote, in the same order; any
            // mismatch misreads the Parcel.
            switch (code)
            {
                // Answers the standard descriptor query without checking a token, because that
                // request carries none.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback:
                {
                    // The token check must come before any argument is read, because it consumes
                    // the token at the front of the Parcel.
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a binder and is wrapped back into IUploadCallback; a
                    // null written by the client reads back as null and is passed on as null.
                    com.dravilix.topvideo.core.upload.service.IUploadCallback _arg0 = com.dravilix.topvideo.core.upload.service.IUploadCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    // Writes the status header that the Proxy's readException consumes; it is
                    // written only after the implementation returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    com.dravilix.topvideo.core.upload.service.IUploadCallback _arg0 = com.dravilix.topvideo.core.upload.service.IUploadCallback.Stub.asInterface(data.readStrongBinder());
                    // asInterface wraps the binder in a fresh Proxy here. An implementation that
                    // looks up the registered callback to remove therefore has to compare
                    // asBinder() results, not the wrapper objects.
                    this.unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addBurst:
                {
                    data.enforceInterface(DESCRIPTOR);
                    com.dravilix.topvideo.core.upload.data.UploadBurstInfo _arg0;
                    // A leading int tells whether an UploadBurstInfo follows: 0 means the client
                    // passed null, and any other value means its fields come next.
                    if ((0 != data.readInt()))
                    {
                        // createFromParcel reads the fields in the order
                        // UploadBurstInfo.writeToParcel wrote them on the client side, giving the
                        // service a new object.
                        _arg0 = com.dravilix.topvideo.core.upload.data.UploadBurstInfo.CREATOR.createFromParcel(data);
                    }
                    else
                    {
                        _arg0 = null;
                    }
                    this.addBurst(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // removeBurst and deleteBurst decode their argument exactly like addBurst; only
                // the code and the method called differ.
                case TRANSACTION_removeBurst:
                {
                    data.enforceInterface(DESCRIPTOR);
                    com.dravilix.topvideo.core.upload.data.UploadBurstInfo _arg0;
                    if ((0 != data.readInt()))
                    {
                        _arg0 = com.dravilix.topvideo.core.upload.data.UploadBurstInfo.CREATOR.createFromParcel(data);
                    }
                    else
                    {
                        _arg0 = null;
                    }
                    this.removeBurst(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteBurst:
                {
                    data.enforceInterface(DESCRIPTOR);
                    com.dravilix.topvideo.core.upload.data.UploadBurstInfo _arg0;
                    if ((0 != data.readInt()))
                    {
                        _arg0 = com.dravilix.topvideo.core.upload.data.UploadBurstInfo.CREATOR.createFromParcel(data);
                    }
                    else
                    {
                        _arg0 = null;
                    }
                    this.deleteBurst(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryByMd:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The md string may be null, because writeString accepts null on the client
                    // side.
                    java.lang.String _arg0 = data.readString();
                    this.queryByMd(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // start, pause and removeFinishCache carry nothing but the token.
                case TRANSACTION_start:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.start();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pause:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.pause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeFinishCache:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.removeFinishCache();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_restartTask:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // taskId is read before netMode, matching the write order in
                    // Proxy.restartTask.
                    java.lang.String _arg0 = data.readString();
                    java.lang.String _arg1 = data.readString();
                    this.restartTask(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_loadBurstList:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // page comes first, then pageSize; both are passed on without any check here.
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    this.loadBurstList(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryInfo:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // subjectId comes before the callback binder.
                    int _arg0 = data.readInt();
                    com.dravilix.topvideo.core.upload.service.IQueryInfoCallback _arg1 = com.dravilix.topvideo.core.upload.service.IQueryInfoCallback.Stub.asInterface(data.readStrongBinder());
                    this.queryInfo(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_querySize:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The size query has no input, so its answer can only come back through the
                    // callback.
                    com.dravilix.topvideo.core.upload.service.IQuerySizeCallback _arg0 = com.dravilix.topvideo.core.upload.service.IQuerySizeCallback.Stub.asInterface(data.readStrongBinder());
                    this.querySize(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder.onTransact, which handles the framework's own codes and
            // returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.dravilix.topvideo.core.upload.service.IUploadService
        {
            /**
             * The service's binder; calls through it throw RemoteException once the service's
             * process is gone.
             */
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote)
            {
                this.remote = remote;
            }

            public android.os.IBinder asBinder()
            {
                // Returns the remote binder, so handing this object to another process, or to
                // asInterface again, still refers to the same service.
                return remote;
            }

            public java.lang.String getInterfaceDescriptor()
            {
                // Not part of the interface; reports the token this proxy writes.
                return DESCRIPTOR;
            }

            @Override
            public void registerCallback(com.dravilix.topvideo.core.upload.service.IUploadCallback callback) throws android.os.RemoteException
            {
                // Parcels come from a pool and go back in the finally block, even when transact or
                // readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder and reaches the service as null.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Flags 0 make the call synchronous: the thread blocks until the service's
                    // registerCallback returns, so a call made from the main thread waits on the
                    // service.
                    remote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    // Rethrows an exception the service side recorded in the reply; when there is
                    // none it only consumes the status header.
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(com.dravilix.topvideo.core.upload.service.IUploadCallback callback) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    remote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addBurst(com.dravilix.topvideo.core.upload.data.UploadBurstInfo info) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag that onTransact checks: 1 followed by the object's
                    // fields, or 0 alone for null.
                    if ((info != null))
                    {
                        _data.writeInt(1);
                        // Flags 0 write the object as a plain argument, not as a return value.
                        info.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_addBurst, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeBurst(com.dravilix.topvideo.core.upload.data.UploadBurstInfo info) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((info != null))
                    {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_removeBurst, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteBurst(com.dravilix.topvideo.core.upload.data.UploadBurstInfo info) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((info != null))
                    {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_deleteBurst, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void queryByMd(java.lang.String md) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The md string is the only argument.
                    _data.writeString(md);
                    remote.transact(Stub.TRANSACTION_queryByMd, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void start() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_start, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pause() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_pause, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeFinishCache() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_removeFinishCache, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void restartTask(java.lang.String taskId, java.lang.String netMode) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The order taskId then netMode must match the reads in onTransact.
                    _data.writeString(taskId);
                    _data.writeString(netMode);
                    remote.transact(Stub.TRANSACTION_restartTask, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void loadBurstList(int page, int pageSize) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // page then pageSize, read back in this order.
                    _data.writeInt(page);
                    _data.writeInt(pageSize);
                    remote.transact(Stub.TRANSACTION_loadBurstList, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void queryInfo(int subjectId, com.dravilix.topvideo.core.upload.service.IQueryInfoCallback callback) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(subjectId);
                    // The callback goes as a binder after the int, so the service can call it
                    // later from its own process.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    remote.transact(Stub.TRANSACTION_queryInfo, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void querySize(com.dravilix.topvideo.core.upload.service.IQuerySizeCallback callback) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the callback is sent; the result comes back through it, not as a return
                    // value.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    remote.transact(Stub.TRANSACTION_querySize, _data, _reply, 0);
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

    /**
     * The service implements these through Stub; each can throw RemoteException when it is reached
     * through a Proxy.
     */
    public void registerCallback(com.dravilix.topvideo.core.upload.service.IUploadCallback callback) throws android.os.RemoteException;

    public void unregisterCallback(com.dravilix.topvideo.core.upload.service.IUploadCallback callback) throws android.os.RemoteException;

    /**
     * addBurst, removeBurst and deleteBurst each accept null, which crosses the process boundary
     * as the 0 flag.
     */
    public void addBurst(com.dravilix.topvideo.core.upload.data.UploadBurstInfo info) throws android.os.RemoteException;

    public void removeBurst(com.dravilix.topvideo.core.upload.data.UploadBurstInfo info) throws android.os.RemoteException;

    public void deleteBurst(com.dravilix.topvideo.core.upload.data.UploadBurstInfo info) throws android.os.RemoteException;

    public void queryByMd(java.lang.String md) throws android.os.RemoteException;

    public void start() throws android.os.RemoteException;

    public void pause() throws android.os.RemoteException;

    public void removeFinishCache() throws android.os.RemoteException;

    public void restartTask(java.lang.String taskId, java.lang.String netMode) throws android.os.RemoteException;

    public void loadBurstList(int page, int pageSize) throws android.os.RemoteException;

    /**
     * queryInfo and querySize report their answers only through the callback passed in, since
     * every method here returns void.
     */
    public void queryInfo(int subjectId, com.dravilix.topvideo.core.upload.service.IQueryInfoCallback callback) throws android.os.RemoteException;

    public void querySize(com.dravilix.topvideo.core.upload.service.IQuerySizeCallback callback) throws android.os.RemoteException;

}
