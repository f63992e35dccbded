/*
 * Binder contract between download clients and the download service, built in three layers: the
 * abstract method list at the end, Stub for the service process to extend, and Proxy for clients
 * in other processes. A client call on Proxy writes the interface token and the arguments into a
 * Parcel and blocks on transact. In the service, Stub.onTransact checks the token, reads the
 * arguments in the same order, calls the matching method and writes the reply. Query methods
 * return nothing and take a callback binder instead, as do the auto-task and download event
 * registrations.
 */
package com.dravilix.topvideo.core.download.service;

/**
 * Binder interface of TaskDownloadService: task queries, task and auto-task actions and settings.
 * TaskDownloadService forwards each call to its DownloadManager method.
 */
public interface ITaskDownloadService extends android.os.IInterface
{
    public static abstract class Stub extends android.os.Binder implements com.dravilix.topvideo.core.download.service.ITaskDownloadService
    {
        private static final java.lang.String DESCRIPTOR = "com.dravilix.topvideo.core.download.service.ITaskDownloadService";
        /**
         * Codes are fixed by position from FIRST_CALL_TRANSACTION, 0 to 20. A client's Proxy and
         * the service's Stub must come from the same method order, because inserting one method
         * shifts every later code and a call would then run a different method.
         */
        static final int TRANSACTION_queryDownloadingTasks = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_queryCompletedTasks = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_queryTasks = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_queryAutoTasks = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_registerAutoTaskCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_deleteTasks = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_createTask = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_changeTaskStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_reDownloadTask = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_resumeTasks = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_pauseTasks = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_registerDownloadCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_setAutoStart = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_isAutoDownloadEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_setNetworkCondition = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_getNetworkCondition = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_getVersion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_isNetworkEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_startPlayAutoTask = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_deleteAutoTask = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_retainAutoTask = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);

        /**
         * Attaching under DESCRIPTOR is what lets asInterface, in the service's own process,
         * return this Stub itself instead of a Proxy.
         */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the Stub itself when it lives in this process, and
         * otherwise a new Proxy around the binder; a new Proxy object is made on every call.
         */
        public static com.dravilix.topvideo.core.download.service.ITaskDownloadService asInterface(android.os.IBinder obj)
        {
            if ((obj == null))
            {
                return null;
            }
            android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check guards against a local object registered under the same
            // descriptor but of another type.
            if (((iin != null) && (iin instanceof com.dravilix.topvideo.core.download.service.ITaskDownloadService)))
            {
                return ((com.dravilix.topvideo.core.download.service.ITaskDownloadService)iin);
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
            // Each case follows the same steps: check the token, read the arguments in the order
            // Proxy wrote them, call the method on this Stub, then write the no-exception marker
            // and any result.
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    // Answers the interface query with DESCRIPTOR so a remote side can confirm
                    // which interface this binder serves.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_queryDownloadingTasks:
                {
                    // enforceInterface throws SecurityException when the caller wrote a different
                    // token, so a parcel meant for another interface never reaches a method.
                    data.enforceInterface(DESCRIPTOR);
                    com.dravilix.topvideo.core.download.service.ITaskQueryCallback _arg0;
                    // The callback arrives as a binder and is wrapped by
                    // ITaskQueryCallback.Stub.asInterface; a null binder gives a null callback,
                    // which queryDownloadingTasks receives as is.
                    _arg0 = com.dravilix.topvideo.core.download.service.ITaskQueryCallback.Stub.asInterface(data.readStrongBinder());
                    this.queryDownloadingTasks(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryCompletedTasks:
                {
                    // queryCompletedTasks and queryTasks unpack their callback the same way; only
                    // the method invoked differs.
                    data.enforceInterface(DESCRIPTOR);
                    com.dravilix.topvideo.core.download.service.ITaskQueryCallback _arg0;
                    _arg0 = com.dravilix.topvideo.core.download.service.ITaskQueryCallback.Stub.asInterface(data.readStrongBinder());
                    this.queryCompletedTasks(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryTasks:
                {
                    data.enforceInterface(DESCRIPTOR);
                    com.dravilix.topvideo.core.download.service.ITaskQueryCallback _arg0;
                    _arg0 = com.dravilix.topvideo.core.download.service.ITaskQueryCallback.Stub.asInterface(data.readStrongBinder());
                    this.queryTasks(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryAutoTasks:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // There are no arguments and nothing is written after the marker, so this call
                    // returns no tasks in its reply.
                    this.queryAutoTasks();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerAutoTaskCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    com.dravilix.topvideo.core.download.service.IAutoTaskCallback _arg0;
                    // Wrapping the binder gives the service a callback it can call later across
                    // processes; those calls throw RemoteException once the client process has
                    // died.
                    _arg0 = com.dravilix.topvideo.core.download.service.IAutoTaskCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerAutoTaskCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteTasks:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<java.lang.String> _arg0;
                    // A list written as null by Proxy is read back as null, and an empty list as
                    // an empty list.
                    _arg0 = data.createStringArrayList();
                    this.deleteTasks(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_createTask:
                {
                    data.enforceInterface(DESCRIPTOR);
                    com.dravilix.download.core.task.TaskBuilder _arg0;
                    // Reads the presence flag that Proxy writes before the builder: 0 means null
                    // was sent and nothing follows, and any other value means the builder's fields
                    // follow.
                    if ((0 != data.readInt()))
                    {
                        // TaskBuilder.CREATOR must read the fields in the order
                        // TaskBuilder.writeToParcel wrote them.
                        _arg0 = com.dravilix.download.core.task.TaskBuilder.CREATOR.createFromParcel(data);
                    }
                    else
                    {
                        _arg0 = null;
                    }
                    // createTask is called even when the builder decoded to null, so the
                    // implementation receives a null builder in that case.
                    this.createTask(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_changeTaskStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Only the refUrl is sent; no target status travels with it.
                    _arg0 = data.readString();
                    this.changeTaskStatus(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reDownloadTask:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.reDownloadTask(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resumeTasks:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<java.lang.String> _arg0;
                    // resumeTasks and pauseTasks take the same string list of refUrls, so several
                    // tasks change in one transaction.
                    _arg0 = data.createStringArrayList();
                    this.resumeTasks(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pauseTasks:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<java.lang.String> _arg0;
                    _arg0 = data.createStringArrayList();
                    this.pauseTasks(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerDownloadCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    com.dravilix.topvideo.core.download.service.ITaskDownloadCallback _arg0;
                    // On the service side this yields an ITaskDownloadCallback Proxy, so every
                    // event sent through it later is a blocking call into the client.
                    _arg0 = com.dravilix.topvideo.core.download.service.ITaskDownloadCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerDownloadCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAutoStart:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // Booleans arrive as an int, and any non-zero value is true.
                    _arg0 = (0 != data.readInt());
                    this.setAutoStart(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isAutoDownloadEnabled:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The method runs before writeNoException, so if it throws, neither the marker
                    // nor the result is written.
                    boolean _result = this.isAutoDownloadEnabled();
                    reply.writeNoException();
                    // The marker is written before the result because Proxy calls readException
                    // before readInt.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_setNetworkCondition:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // The condition is passed as a plain int, and this interface defines no values
                    // for it.
                    _arg0 = data.readInt();
                    this.setNetworkCondition(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getNetworkCondition:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The int result follows the marker, in the order Proxy's getNetworkCondition
                    // reads it.
                    int _result = this.getNetworkCondition();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getVersion:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // A null version string is written and read back as null.
                    java.lang.String _result = this.getVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_isNetworkEnabled:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isNetworkEnabled();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_startPlayAutoTask:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    // refUrl may be null here, because readString gives null for a null written by
                    // Proxy.
                    this.startPlayAutoTask(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteAutoTask:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    // deleteAutoTask reads one refUrl only, so clearing several auto tasks takes
                    // one transaction each.
                    this.deleteAutoTask(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_retainAutoTask:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.retainAutoTask(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any code not matched above goes to Binder.onTransact, which returns false when it
            // does not handle the code.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation used when the service is in another process; it keeps only
         * the remote binder and sends each call as one transaction.
         */
        private static class Proxy implements com.dravilix.topvideo.core.download.service.ITaskDownloadService
        {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote)
            {
                this.remote = remote;
            }

            public android.os.IBinder asBinder()
            {
                // Returns the remote binder, not this Proxy, so passing it on hands over the
                // service itself.
                return remote;
            }

            public java.lang.String getInterfaceDescriptor()
            {
                // Returns the same DESCRIPTOR that the Stub checks, so both sides name the
                // interface identically.
                return DESCRIPTOR;
            }

            @Override
            public void queryDownloadingTasks(com.dravilix.topvideo.core.download.service.ITaskQueryCallback callback) throws android.os.RemoteException
            {
                // Both parcels come from the platform's pool and must be recycled once the reply
                // has been read.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder; otherwise the callback's own
                    // binder is sent so the service can call back into this process.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Flags 0 makes the call two-way: the calling thread waits until the service's
                    // onTransact returns, and RemoteException is thrown if the service process has
                    // died.
                    remote.transact(Stub.TRANSACTION_queryDownloadingTasks, _data, _reply, 0);
                    // Reads the marker written by writeNoException, or rethrows on this thread an
                    // exception the service reported.
                    _reply.readException();
                }
                finally
                {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void queryCompletedTasks(com.dravilix.topvideo.core.download.service.ITaskQueryCallback callback) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    remote.transact(Stub.TRANSACTION_queryCompletedTasks, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void queryTasks(com.dravilix.topvideo.core.download.service.ITaskQueryCallback callback) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    remote.transact(Stub.TRANSACTION_queryTasks, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void queryAutoTasks() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is written, matching the Stub case that reads no arguments.
                    remote.transact(Stub.TRANSACTION_queryAutoTasks, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerAutoTaskCallback(com.dravilix.topvideo.core.download.service.IAutoTaskCallback callback) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sending this binder gives the service a way to push auto-task lists into
                    // this process until it drops the reference or this process dies.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    remote.transact(Stub.TRANSACTION_registerAutoTaskCallback, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteTasks(java.util.List<java.lang.String> refUrls) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeStringList writes the size first, or -1 for a null list, which
                    // createStringArrayList on the Stub turns back into null.
                    _data.writeStringList(refUrls);
                    remote.transact(Stub.TRANSACTION_deleteTasks, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void createTask(com.dravilix.download.core.task.TaskBuilder builder) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The leading int tells the Stub whether a builder follows: 1 and then the
                    // builder's fields, or 0 alone for null.
                    if ((builder != null))
                    {
                        _data.writeInt(1);
                        // Flag 0 is used rather than PARCELABLE_WRITE_RETURN_VALUE, because the
                        // builder is an argument and not a returned value.
                        builder.writeToParcel(_data, 0);
                    }
                    else
                    {
                        // Only the zero is written, so the Stub reads nothing more and passes
                        // null.
                        _data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_createTask, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void changeTaskStatus(java.lang.String refUrl) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(refUrl);
                    remote.transact(Stub.TRANSACTION_changeTaskStatus, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reDownloadTask(java.lang.String refUrl) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(refUrl);
                    remote.transact(Stub.TRANSACTION_reDownloadTask, _data, _reply, 0);
                    // Nothing is read from the reply after readException, so reDownloadTask gives
                    // the caller no result.
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resumeTasks(java.util.List<java.lang.String> refUrls) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(refUrls);
                    remote.transact(Stub.TRANSACTION_resumeTasks, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pauseTasks(java.util.List<java.lang.String> refUrls) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(refUrls);
                    remote.transact(Stub.TRANSACTION_pauseTasks, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerDownloadCallback(com.dravilix.topvideo.core.download.service.ITaskDownloadCallback callback) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // As with registerAutoTaskCallback, the callback's binder is sent, and a Stub
                    // made in this process arrives at the service as a Proxy back to it.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    remote.transact(Stub.TRANSACTION_registerDownloadCallback, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setAutoStart(boolean auto) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // true goes as 1 and false as 0; the Stub treats any non-zero value as true.
                    _data.writeInt(((auto) ? (1) : (0)));
                    remote.transact(Stub.TRANSACTION_setAutoStart, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isAutoDownloadEnabled() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                // Declared outside try so it can be returned after finally; if transact or
                // readException throws, the exception leaves before the return is reached.
                boolean _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No argument follows the token, and the answer comes only from the reply.
                    remote.transact(Stub.TRANSACTION_isAutoDownloadEnabled, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException, because the Stub writes the marker first and
                    // the boolean after it.
                    _result = (0 != _reply.readInt());
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setNetworkCondition(int condition) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The int goes unchecked on this side.
                    _data.writeInt(condition);
                    remote.transact(Stub.TRANSACTION_setNetworkCondition, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getNetworkCondition() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getNetworkCondition, _data, _reply, 0);
                    _reply.readException();
                    // The int is returned as the service wrote it, and no range is checked on
                    // either side.
                    _result = _reply.readInt();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.lang.String getVersion() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getVersion, _data, _reply, 0);
                    _reply.readException();
                    // readString returns null if the service wrote a null version.
                    _result = _reply.readString();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isNetworkEnabled() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_isNetworkEnabled, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int reads as true; the Stub writes 1 or 0.
                    _result = (0 != _reply.readInt());
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void startPlayAutoTask(java.lang.String refUrl) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null refUrl is written and read back as null, and the Stub does not check
                    // it.
                    _data.writeString(refUrl);
                    remote.transact(Stub.TRANSACTION_startPlayAutoTask, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteAutoTask(java.lang.String refUrl) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // deleteAutoTask and retainAutoTask each send one refUrl, so one auto task is
                    // handled per transaction.
                    _data.writeString(refUrl);
                    remote.transact(Stub.TRANSACTION_deleteAutoTask, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void retainAutoTask(java.lang.String refUrl) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(refUrl);
                    remote.transact(Stub.TRANSACTION_retainAutoTask, _data, _reply, 0);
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
     * The three query methods return nothing, so the callback passed in is the only channel for
     * their results.
     */
    public void queryDownloadingTasks(com.dravilix.topvideo.core.download.service.ITaskQueryCallback callback) throws android.os.RemoteException;

    public void queryCompletedTasks(com.dravilix.topvideo.core.download.service.ITaskQueryCallback callback) throws android.os.RemoteException;

    public void queryTasks(com.dravilix.topvideo.core.download.service.ITaskQueryCallback callback) throws android.os.RemoteException;

    /**
     * Takes no callback; within this interface, only an IAutoTaskCallback registered through
     * registerAutoTaskCallback can carry the task list back.
     */
    public void queryAutoTasks() throws android.os.RemoteException;

    public void registerAutoTaskCallback(com.dravilix.topvideo.core.download.service.IAutoTaskCallback callback) throws android.os.RemoteException;

    /**
     * Tasks are picked by refUrl here, the same key that DownloadChecker looks up.
     */
    public void deleteTasks(java.util.List<java.lang.String> refUrls) throws android.os.RemoteException;

    /**
     * builder may be null, because Proxy and Stub carry null through the presence flag.
     */
    public void createTask(com.dravilix.download.core.task.TaskBuilder builder) throws android.os.RemoteException;

    public void changeTaskStatus(java.lang.String refUrl) throws android.os.RemoteException;

    public void reDownloadTask(java.lang.String refUrl) throws android.os.RemoteException;

    public void resumeTasks(java.util.List<java.lang.String> refUrls) throws android.os.RemoteException;

    public void pauseTasks(java.util.List<java.lang.String> refUrls) throws android.os.RemoteException;

    /**
     * The callback registered here receives completion, error and network events from the service.
     */
    public void registerDownloadCallback(com.dravilix.topvideo.core.download.service.ITaskDownloadCallback callback) throws android.os.RemoteException;

    /**
     * The reply carries only the no-exception marker, so the caller gets no value that confirms
     * the new setting.
     */
    public void setAutoStart(boolean auto) throws android.os.RemoteException;

    /**
     * Each getter is a blocking round trip to the service process.
     */
    public boolean isAutoDownloadEnabled() throws android.os.RemoteException;

    public void setNetworkCondition(int condition) throws android.os.RemoteException;

    public int getNetworkCondition() throws android.os.RemoteException;

    public java.lang.String getVersion() throws android.os.RemoteException;

    public boolean isNetworkEnabled() throws android.os.RemoteException;

    /**
     * startPlayAutoTask, deleteAutoTask and retainAutoTask each act on one auto task named by
     * refUrl.
     */
    public void startPlayAutoTask(java.lang.String refUrl) throws android.os.RemoteException;

    public void deleteAutoTask(java.lang.String refUrl) throws android.os.RemoteException;

    public void retainAutoTask(java.lang.String refUrl) throws android.os.RemoteException;

}
